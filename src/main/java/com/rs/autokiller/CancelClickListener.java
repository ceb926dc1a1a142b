/*
 * Reject-button handler for the EULA dialog built in StartupTask: it cancels rather than
 * dismisses, so the dialog's cancel listener runs.
 */
package com.rs.autokiller;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
