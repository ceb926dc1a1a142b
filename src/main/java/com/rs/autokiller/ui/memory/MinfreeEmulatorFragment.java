/*
 * Controls the minfree emulator used on unrooted devices: it shows the chosen preset's thresholds
 * and the timer interval, and schedules or cancels EmulatorAlarm. During inflation the preset
 * named by Settings2.mfePreset is looked up in PresetRepository and applied through the public
 * setPreset. The interval text is reloaded from Settings2 at inflation and again in onResume().
 */
package com.rs.autokiller.ui.memory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rs.autokiller.R;
import com.rs.autokiller.R.id;
import com.rs.autokiller.R.layout;
import com.rs.autokiller.R.string;
import com.rs.autokiller.core.EmulatorAlarm;
import com.rs.autokiller.core.Preset;
import com.rs.autokiller.core.PresetRepository;
import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.ui.dialog.IntervalPickerDialog;
import com.rs.autokiller.ui.dialog.PresetPickerDialog;

public final class MinfreeEmulatorFragment extends Fragment {
    private View rootView;
    private TextView intervalValue;
    private Button timerButton;
    /**
     * Shown for every threshold when no preset is active.
     */
    private static String placeholder = "?";

    public static MinfreeEmulatorFragment newInstance() {
        return new MinfreeEmulatorFragment();
    }

    /**
     * Makes the values container visible and shows the thresholds as raw numbers through
     * String.valueOf, with no unit formatting.
     */
    private void showPreset(Preset newPreset) {
        rootView.findViewById(id.mfe_values_container).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(id.memory_label_minfree_emulator_preset_type)).setText(newPreset.name);
        setHiddenAppValue(String.valueOf(newPreset.thresholds.lowTarget));
        setContentProviderValue(String.valueOf(newPreset.thresholds.midTarget));
        setEmptyAppValue(String.valueOf(newPreset.thresholds.highTarget));
    }

    private void setHiddenAppValue(String val) {
        TextView lbl = (TextView) rootView.findViewById(id.memory_label_minfree_emulator_hidden_app_value);
        lbl.setText(val);
    }

    private void setContentProviderValue(String val) {
        TextView lbl = (TextView) rootView.findViewById(id.memory_label_minfree_emulator_content_provider_value);
        lbl.setText(val);
    }

    private void setEmptyAppValue(String val) {
        TextView lbl = (TextView) rootView.findViewById(id.memory_label_minfree_emulator_empty_app_value);
        lbl.setText(val);
    }

    /**
     * Settings are reloaded before mfeTimeInterval is read, so a freshly saved interval appears;
     * an interval of 30 shows as "30" followed by the minutes string.
     */
    public final void updateTimerText() {
        // Updating new interval
        Settings2.getInstance(getActivity()).load(getActivity());
        intervalValue.setText(String.format("%s %s",
                Settings2.getInstance(getActivity()).mfeTimeInterval,
                getActivity().getResources().getString(string.minutes)));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                layout.frg_minfree_emulator,
                container, false);
        timerButton = (Button) rootView.findViewById(id.btn_mfe_timer);
        intervalValue = (TextView) rootView.findViewById(id.interval_value);
        // Runs only after intervalValue is assigned on the line above; calling it earlier would
        // hit a null field.
        updateTimerText();
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntervalPickerDialog dlgIntervalPicker = IntervalPickerDialog.newInstance();
                dlgIntervalPicker.show(getParentFragmentManager(), "MFE_TIME_PICKER_DIALOG_FRAGMENT");
            }
        });

        PresetRepository presetRepository = PresetRepository.getInstance(getActivity());
        // findPreset may return null, and setPreset treats that as disabling the emulator.
        Preset preset = presetRepository.findPreset(Settings2.getInstance(getActivity()).mfePreset);
        setPreset(preset);

        rootView.findViewById(id.memory_btn_minfree_emulator_change).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PresetPickerDialog dlgPresetPickerDialog = PresetPickerDialog.newInstance();
                dlgPresetPickerDialog.show(getParentFragmentManager(), "MINFREE_EMULATOR_PRESET_FRAGMENT");
            }
        });

        return rootView;
    }

    public final void setPreset(Preset preset) {
        // A null preset, or one whose name equals the disable string, hides the values and cancels
        // the alarm. Any other preset is shown and the alarm is scheduled with the current
        // interval, which happens again on every inflation.
        if (preset == null || preset.name.equals(getString(string.disable_minfreeemulator))) {
            resetValues();
            EmulatorAlarm.cancelAlarm(getActivity());
        } else {
            showPreset(preset);
            EmulatorAlarm.scheduleAlarm(getActivity(), Settings2.getInstance(getActivity()).mfeTimeInterval);
        }
    }

    private void resetValues() {
        // Hides the values container and sets the preset label to "not defined", undoing
        // showPreset.
        rootView.findViewById(R.id.mfe_values_container).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(id.memory_label_minfree_emulator_preset_type)).setText(R.string.not_defined);
        setHiddenAppValue(placeholder);
        setContentProviderValue(placeholder);
        setEmptyAppValue(placeholder);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes the interval text each time onResume() runs, after the superclass call.
        updateTimerText();
    }
}
