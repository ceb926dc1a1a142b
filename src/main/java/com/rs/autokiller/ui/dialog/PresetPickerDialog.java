/*
 * Lists every preset from PresetRepository and saves the one the user picks. The disable entry is
 * saved as an empty preset name. After saving, it sends message code 8 with the picked index to
 * MainActivity's UI handler and closes.
 */
package com.rs.autokiller.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.core.Preset;
import com.rs.autokiller.core.PresetRepository;

public final class PresetPickerDialog extends DialogFragment {

    private Context context;
    private Handler handler;

    public static PresetPickerDialog newInstance() {
        return new PresetPickerDialog();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
        this.handler = ((MainActivity) activity).uiHandler;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);

        b.setTitle(context.getString(R.string.dialog_pick_preset_title));

        int i = 0;
        PresetRepository presetRepository = PresetRepository.getInstance(context);

        // One label per preset, in repository order, so the clicked index selects the matching
        // preset.
        String[] dialog_options = new String[presetRepository.presets.size()];

        for (Preset p : presetRepository.presets) {
            // The first preset shows only its name. Each later one also shows its low, mid and
            // high targets, as in "Name (a,b,c)".
            if (i == 0) {
                dialog_options[i] = p.name;
            } else {
                dialog_options[i] = p.name + " (" + String.format("%s,%s,%s",
                        p.thresholds.lowTarget,
                        p.thresholds.midTarget,
                        p.thresholds.highTarget)
                        + ")";
            }
            i++;
        }

        b.setItems(dialog_options, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                String presetx = PresetRepository.getInstance(context).presets.get(which).name;
                // The entry whose name matches the disable string (ignoring case) is saved as an
                // empty name; any other entry is saved by its own name.
                Preset.savePreset(presetx.equalsIgnoreCase(context.getString(R.string.disable_minfreeemulator)) ? "" : presetx, context);

                Message m = new Message();
                // Code 8 with the index in arg1 lets the host update its display for the chosen
                // preset.
                m.what = 8;
                m.arg1 = which;

                handler.sendMessage(m);

                PresetPickerDialog.this.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                PresetPickerDialog.this.dismiss();
            }
        });
        return b.create();
    }
}
