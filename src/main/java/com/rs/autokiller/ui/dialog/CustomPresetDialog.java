/*
 * Lets the user pick a minfree preset from a list built from the saved presets plus the values
 * currently in effect. Choosing the entry for the current values stores them as the custom preset.
 * Any other choice applies that setting and tells the host's UI handler which index was picked.
 */
package com.rs.autokiller.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.core.PresetUtils;
import com.rs.autokiller.misc.Settings2;

public final class CustomPresetDialog extends DialogFragment {

    private Handler handler;
    private Context context;

    public static CustomPresetDialog newInstance() {
        return new CustomPresetDialog();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be MainActivity, because the dialog posts its result to that
        // activity's uiHandler.
        this.handler = ((MainActivity) activity).uiHandler;
        this.context = getActivity();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once when the dialog is built, so the menu and the click check both see the same
        // snapshot.
        final String current = LowMemoryManager.readMinfree();
        final PresetUtils.PresetMenu menu = PresetUtils.buildMenu(PresetUtils.loadPresets(context), current);

        AlertDialog.Builder b = new AlertDialog.Builder(context);

        b.setTitle(context.getString(R.string.dialog_pick_preset_title));

        b.setItems(menu.names,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // When the current minfree values could be read, the last menu entry holds
                        // them. Picking it saves them as the custom preset instead of applying a
                        // setting.
                        if (!current.equals("") && which == menu.values.length - 1) {
                            String setting = menu.values[which];

                            // save custom preset
                            SharedPreferences.Editor editor = Settings2.getInstance(context).prefs.edit();
                            editor.putString("customSetting", setting);
                            editor.apply();

                            // reload
                            Settings2.getInstance(context).load(context);
                            Log.i(AppConstants.LOG_TAG, "Custom preset: " + setting + " is set.");

                            AppUtils.showShortToast((CharSequence) ("Custom preset " + setting + " is set"), context);
                        } else {
                            // Applies the chosen values, then sends message code 9 with the picked
                            // index in arg1, so the host can react to the selection.
                            LowMemoryManager.applySetting(context, menu.values[which], handler);

                            Message m = new Message();
                            m.what = 9;
                            m.arg1 = which;

                            handler.sendMessage(m);
                        }

                        // Both branches end here, so the dialog closes after any pick.
                        CustomPresetDialog.this.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                CustomPresetDialog.this.dismiss();
            }
        });
        return b.create();
    }
}
