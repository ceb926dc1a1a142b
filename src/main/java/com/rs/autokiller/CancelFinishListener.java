/*
 * Cancel listener for the EULA dialog that finishes the activity, so rejecting or backing out of
 * the EULA closes the screen.
 */
package com.rs.autokiller;

import android.content.DialogInterface;

final class CancelFinishListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    CancelFinishListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }

}
