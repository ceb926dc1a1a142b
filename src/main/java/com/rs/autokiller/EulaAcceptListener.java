/*
 * Accept-button handler for the EULA dialog: it stores true under "eula_accepted" in the given
 * preferences, the flag StartupTask checks before showing the EULA, then dismisses the dialog.
 */
package com.rs.autokiller;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAcceptListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final SharedPreferences preferences;

    EulaAcceptListener(MainActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        preferences.edit()
            .putBoolean("eula_accepted", true)
            .apply();
        dialog.dismiss();
    }

}
