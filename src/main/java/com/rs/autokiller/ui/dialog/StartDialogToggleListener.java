/*
 * Handles the start dialog's button: it saves whether that dialog should appear again, based on
 * the check box, reloads the settings and closes the dialog.
 */
package com.rs.autokiller.ui.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.rs.autokiller.misc.Settings2;

public final class StartDialogToggleListener implements DialogInterface.OnClickListener {

    final PresetRowHolder holder;
    final CheckBox checkBox;

    public StartDialogToggleListener(PresetRowHolder holder, CheckBox checkBox) {
        this.holder = holder;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = Settings2.getInstance(holder.context).prefs.edit();
        // Stores the inverse of the box, so a checked box saves false and the start dialog stays
        // hidden.
        editor.putBoolean("startDialog", !checkBox.isChecked());
        editor.apply();
        // reload
        Settings2.getInstance(holder.context).load(holder.context);
        // dismiss
        dialog.dismiss();
    }
}
