/*
 * Shows the three minfree thresholds (hidden app, content provider, empty app) and the name of the
 * active preset, refreshing them from the system only on rooted devices. The overridden onResume() picks
 * one of three paths: show the current preset entry, reset the labels to "?" and read the live
 * config, or, without root, only reset. fetchConfig signals the activity's UI handler and starts
 * an asynchronous read whose output reaches ConfigHandler, which formats three values and passes
 * the whole list to the advanced fragment. The handler field comes from MainActivity in
 * onAttach, so that call must happen before any fetch.
 */
package com.rs.autokiller.ui.memory;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.RootUtils;
import com.rs.ads.ShellRunner;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R.id;
import com.rs.autokiller.R.layout;
import com.rs.autokiller.R.string;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.core.PresetUtils;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.ui.dialog.CustomPresetDialog;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public final class MinfreeFragment extends Fragment {
    /**
     * Static, so the expanded state is shared by every instance and outlives any one of them; the
     * advanced button toggles it and onResume() reads it to decide whether to fix the panel height.
     */
    private static boolean advancedExpanded;
    private View rootView;
    /**
     * Stays null until onAttach copies MainActivity.uiHandler into it, and fetchConfig depends
     * on that having happened.
     */
    private Handler handler;

    public MinfreeFragment() {
    }

    /**
     * Notifies the UI handler and reads the minfree configuration asynchronously.
     * The output will be handled by {@link com.rs.autokiller.ui.memory.MinfreeFragment.ConfigHandler}
     */
    private void fetchConfig() {
        // Signals the activity's UI handler with what code 2 before the read starts; the read's
        // result does not come back here but goes to ConfigHandler.
        AppUtils.sendMessageWhat(handler, 2);
        // ConfigHandler keeps only a weak reference, so a pending read does not hold the fragment
        // alive.
        LowMemoryManager.readMinfreeFrom(new MinfreeFragment.ConfigHandler(this));
    }


    /**
     * Resets the minfree display
     */
    private void resetDefaults() {
        // The "?" placeholders stay until ConfigHandler overwrites them; on unrooted devices
        // nothing overwrites them.
        TextView lbl = (TextView) rootView.findViewById(id.memory_label_preset_type);
        lbl.setText(getActivity().getString(string.lbl_minfree_system_default));
        setHiddenAppValue("?");
        setContentProviderValue("?");
        setEmptyAppValue("?");
    }


    /**
     * Sets the value of the minfree parameter for hidden app threshold
     */
    private void setHiddenAppValue(String val) {
        TextView lbl = (TextView) rootView.findViewById(id.memory_label_hidden_app_value);
        lbl.setText(val);
    }


    /**
     * Sets the value of the minfree parameter for content provider threshold
     */
    private void setContentProviderValue(String val) {
        TextView lbl = (TextView) rootView.findViewById(id.memory_label_content_provider_value);
        lbl.setText(val);
    }


    /**
     * Sets the value of the minfree parameter for empty app threshold
     */
    private void setEmptyAppValue(String val) {
        TextView lbl = (TextView) rootView.findViewById(id.memory_label_empty_app_value);
        lbl.setText(val);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        rootView = inflater.inflate(
                layout.frg_minfree,
                container, false);

        // Opens CustomPresetDialog under the tag "PRESET_FRAGMENT".
        rootView.findViewById(id.memory_btn_change).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomPresetDialog dlgCustomPreset = CustomPresetDialog.newInstance();
                dlgCustomPreset.show(getParentFragmentManager(), "PRESET_FRAGMENT");
            }
        });

        rootView.findViewById(id.memory_btn_advanced).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LinearLayout adv_container = (LinearLayout) getView().findViewById(id.adv_minfree_container);
                // Collapses the panel when the shared flag says expanded and expands it otherwise,
                // flipping the flag right after starting the slide animation.
                if (advancedExpanded) {
                    adv_container.startAnimation(AppUtils.createSlideAnimation(adv_container, false, true));
                    advancedExpanded = false;
                } else {
                    adv_container.startAnimation(AppUtils.createSlideAnimation(adv_container, true, false));
                    advancedExpanded = true;
                }
                // Hides any open soft keyboard, using the tapped button's window token.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        return rootView;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast assumes the host is MainActivity; any other host makes it throw
        // ClassCastException.
        this.handler = ((MainActivity) activity).uiHandler;
    }


    /**
     * Sets the type of minfree (preset) currently in use
     */
    public final void setPresetType(String type) {
        // Does nothing without root, so the labels keep whatever resetDefaults last wrote;
        // MemoryFragment.update calls this with the custom preset label, which also starts a fresh
        // read.
        if (RootUtils.isRooted()) {
            TextView lbl = (TextView) rootView.findViewById(id.memory_label_preset_type);
            lbl.setText(type);
            fetchConfig();
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
        if (RootUtils.isRooted()) {
            // A matching preset entry shows its name and reads the config; no match shows the
            // system default label with "?" values before reading.
            PresetUtils.PresetEntry entry = AutoKillerUtils.findCurrentEntry(getActivity());
            if (entry != null) {
                setPresetType(entry.name);
            } else {
                resetDefaults();
                fetchConfig();
            }
        } else {
            resetDefaults();
        }
        // Whenever the shared flag says expanded, AppUtils.fixViewHeight is applied to the
        // container again on each onResume().
        final LinearLayout adv_container = (LinearLayout) getView().findViewById(id.adv_minfree_container);
        if (advancedExpanded) {
            AppUtils.fixViewHeight(adv_container);
        }
    }


    /**
     * Custom handler to process the messages from {@link com.rs.autokiller.ui.memory.MinfreeFragment#fetchConfig()}
     * and update the UI accordingly
     */
    static final class ConfigHandler extends ShellRunner.OutputHandler {
        WeakReference<MinfreeFragment> fragmentRef;

        public ConfigHandler(MinfreeFragment fragment) {
            this.fragmentRef = new WeakReference<MinfreeFragment>(fragment);
        }

        @Override
        public final void handleMessage(Message message) {
            MinfreeFragment fragment = fragmentRef.get();


            // Drops the message if the fragment has been collected or its isAdded() check fails, so no
            // view is touched.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            // lastOutput, read next, is a field inherited from ShellRunner.OutputHandler; the
            // superclass handling runs before it is used.
            super.handleMessage(message);

            Log.i(AppConstants.TAG, "getConfig: " + lastOutput);
            lastOutput = LowMemoryManager.normalizeMinfree(lastOutput);

            // A null or empty normalized result ends handling, leaving the labels as they were,
            // for example "?".
            if (lastOutput == null || lastOutput.equalsIgnoreCase("")) return;

            // Pattern.quote keeps the comma literal. Indices 3 to 5 take the fourth to sixth
            // entries: "1536,2048,4096,8192,10240,12288" gives 8192, 10240 and 12288. A list with
            // fewer than six entries throws ArrayIndexOutOfBoundsException.
            String[] thresholds = lastOutput.split(Pattern.quote(","));
            String hiddenAppThreshold, contentProviderThreshold, emptyAppThreshold;
            hiddenAppThreshold = thresholds[3];
            contentProviderThreshold = thresholds[4];
            emptyAppThreshold = thresholds[5];

            fragment.setHiddenAppValue(AutoKillerUtils.formatPagesAsMb(hiddenAppThreshold, false));
            fragment.setContentProviderValue(AutoKillerUtils.formatPagesAsMb(contentProviderThreshold, false));
            fragment.setEmptyAppValue(AutoKillerUtils.formatPagesAsMb(emptyAppThreshold, false));

            // Root is checked again here; the advanced fragment, if found under frg_adv_minfree,
            // gets the full split array rather than only the three shown values.
            if (RootUtils.isRooted()) {
                MinfreeAdvancedFragment advFragment;

                // Populate the advanced minfree fragment
                advFragment = (MinfreeAdvancedFragment) fragment.getChildFragmentManager().findFragmentById(id.frg_adv_minfree);
                if (advFragment != null) {
                    advFragment.populate(thresholds);
                }

            }
        }
    }

}
