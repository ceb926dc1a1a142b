/*
 * Offers a fixed list of check intervals in minutes. Picking one saves it under
 * "mfe_time_interval", reloads the settings and sends message code 7 to MainActivity's UI handler.
 * Intervals shorter than 31 minutes require the pro license; without it, the buy-pro screen opens
 * and nothing is saved.
 */
package com.rs.autokiller.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rs.ads.LicenseChecker;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.Settings2;

public final class IntervalPickerDialog extends DialogFragment {

    /**
     * Labels are built from this array in order, so a clicked index maps straight back to its
     * minute value.
     */
    private static final int[] MINUTE_OPTIONS = {5, 15, 30, 45, 60, 120};

    private Handler handler;

    public static IntervalPickerDialog newInstance() {
        return new IntervalPickerDialog();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        handler = ((MainActivity) activity).uiHandler;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

        b.setTitle(getActivity().getString(R.string.title_mfe_time_picker));

        String minutes_text = getString(R.string.minutes);
        String[] values = new String[MINUTE_OPTIONS.length];

        int i = 0;
        for (int minutes : MINUTE_OPTIONS) {
            values[i] = String.format("%d %s", minutes, minutes_text);
            i++;
        }

        b.setItems(values, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                int minutes = MINUTE_OPTIONS[which];

                // This covers 5, 15 and 30 minutes. Both the pro flag and isPro() must be true for
                // one of these to be accepted.
                if (minutes < 31) {
                    if (!LicenseChecker.pro || !LicenseChecker.isPro()) {
                        AutoKillerUtils.openBuyProActivity(getActivity());
                        IntervalPickerDialog.this.dismiss();
                        return;
                    }
                }

                // commit settings
                SharedPreferences.Editor editor = Settings2.getInstance(getActivity()).prefs.edit();
                editor.putInt("mfe_time_interval", minutes);
                editor.apply();

                // reload
                Settings2.getInstance(getActivity()).load(getActivity());

                Message m = new Message();
                m.what = 7;
                handler.sendMessage(m);

                IntervalPickerDialog.this.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                IntervalPickerDialog.this.dismiss();
            }
        });
        return b.create();
    }
}
