/*
 * Shows the app's preference screen and keeps it in step with the donator unlock state and with
 * the user's changes. onCreate loads the XML screen, attaches click handlers to the action entries
 * and calls setupToggleStates, which gates three toggles on the pro state (LicenseChecker). While the
 * screen is in front it listens for preference changes. Depending on the key, it starts a donator
 * check, refreshes the kernel-at-boot summary or resets the kernel settings. onPause stops
 * listening and reloads Settings2.
 */
package com.rs.autokiller.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.rs.autokiller.R;
import com.rs.ads.AppUtils;
import com.rs.ads.LicenseChecker;
import com.rs.autokiller.core.PresetUtils;
import com.rs.commonlib.misc.CommonUtils;

import java.util.Map;
import java.util.TreeMap;

public class AutoKillerPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private Context mContext;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		if (Settings2.getInstance(mContext).prefs.getBoolean("themeEnabled", false))
			CommonUtils.applyTheme(mContext);

		// Every key looked up below with findPreference must exist in this XML; a missing key
		// gives null and the chained call throws.
		addPreferencesFromResource(R.xml.autokillerpreferences);

        this.findPreference("donate").setOnPreferenceClickListener
                (new DonateClickListener(this));

        this.findPreference("home").setOnPreferenceClickListener
                (new AutoKillerPreferencesActivity$8(this));

        this.findPreference("clear").setOnPreferenceClickListener
                (new ClearCustomPresetClickListener(this));

        this.findPreference("faq").setOnPreferenceClickListener
                (new AutoKillerPreferencesActivity$11(this));

        this.findPreference("other").setOnPreferenceClickListener
                (new AutoKillerPreferencesActivity$13(this));

        this.findPreference("beta").setOnPreferenceClickListener
                (new AutoKillerPreferencesActivity$14(this));

        // Must run after the XML is loaded because it looks up and casts the toggles by key; when
        // unlocked it also fills the alternate preset list, which onResume fills again.
        setupToggleStates();

        this.findPreference("kern_details").setOnPreferenceClickListener
                (new KernelDetailsClickListener(this));

	}
	
	/**
	 * Sets up the click listeners of the toggles that are only
	 * available when unlocked
	 */
	final void setupToggleStates() {
		// Alternate profiles
		if ((LicenseChecker.pro && LicenseChecker.isPro())) {
			// Unlocked: clearing the click listener leaves the checkbox with no gating handler, so
			// it toggles normally.
			CheckBoxPreference toggle = (CheckBoxPreference) findPreference("alternateEnabled");
			toggle.setOnPreferenceClickListener(null);
			loadAlternatePresets();
		} else {
			CheckBoxPreference toggle = (CheckBoxPreference) findPreference("alternateEnabled");
			// Locked: the listener is given the toggle itself so it can act on the checkbox when
			// clicked; with uncheckLocked set, any saved checked state is also cleared.
			toggle.setOnPreferenceClickListener
					(new LockedToggleListener(this, toggle));
			if (!LicenseChecker.pro) {
				toggle.setChecked(false);
			}
		}


		// CN mode
		if ((LicenseChecker.pro && LicenseChecker.isPro())) {
			CheckBoxPreference toggle = (CheckBoxPreference) findPreference("cnmodeEnabled");
			toggle.setOnPreferenceClickListener(null);
		} else {
			CheckBoxPreference toggle = (CheckBoxPreference) findPreference("cnmodeEnabled");
			toggle.setOnPreferenceClickListener
					(new LockedToggleListener(this, toggle));
			if (!LicenseChecker.pro) {
				toggle.setChecked(false);
			}
		}
		
		// Set kernel at startup
		if ((LicenseChecker.pro && LicenseChecker.isPro())) {
			// Same unlock gating as the two toggles above, applied to the kernel-at-startup
			// toggle.
			CheckBoxPreference toggle = (CheckBoxPreference) findPreference("kern_boot");
			toggle.setOnPreferenceClickListener(null);
		} else {
			CheckBoxPreference toggle = (CheckBoxPreference) findPreference("kern_boot");
			toggle.setOnPreferenceClickListener
					(new LockedToggleListener(this, toggle));
			if (!LicenseChecker.pro) {
				toggle.setChecked(false);
			}
		}
		
		// Set summary of the kernel set at startup toggle
		CheckBoxPreference toggle = (CheckBoxPreference) findPreference("kern_boot");
		// The summary mirrors the stored checked state; onSharedPreferenceChanged repeats this so
		// the text stays right after each toggle.
		if (toggle.isChecked())
			toggle.setSummary(getText(R.string.pref_kern_boot_sum_checked));
		else 
			toggle.setSummary(getText(R.string.pref_kern_boot_sum));

	}

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so changes are handled only while
        // this screen is in front.
        this.getPreferenceScreen().getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(this);
        
        if ((LicenseChecker.pro && LicenseChecker.isPro())) {
        	// Refilled on each resume while unlocked; on first start this follows the fill already
        	// done through setupToggleStates.
        	loadAlternatePresets();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.getPreferenceScreen().getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(this);
        // Persists the settings singleton each time the screen leaves the foreground.
        Settings2.getInstance(mContext).load(mContext);
    }

	private void loadAlternatePresets() {
		ListPreference pref = (ListPreference) findPreference("alternatePreset");
		
		// Copy into a TreeMap so the presets are listed sorted by key
		Map<Integer, PresetUtils.PresetEntry> sortedMap = new TreeMap<Integer, PresetUtils.PresetEntry>();
		sortedMap.putAll(PresetUtils.loadPresets(getApplicationContext()));
		
		// entries (shown names) and entryValues (stored values) are parallel, and index i of both
		// comes from the same PresetEntry in key order. For presets keyed 2 and 1, index 0
		// holds preset 1's name and value. An empty preset map gives empty arrays.
		String[] entries = new String[sortedMap.size()];
		String[] entryValues = new String[sortedMap.size()];
		
		int iterator = 0;
		for (PresetUtils.PresetEntry item : sortedMap.values()) {
			entries[iterator] = item.name;
			entryValues[iterator] = item.setting;
			iterator++;
		}
		pref.setEntries(entries);
		pref.setEntryValues(entryValues);
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
        String key) {
        // Check the newly entered donator code
		if (key.equalsIgnoreCase("donator")) {
			
			EditTextPreference donator = (EditTextPreference) findPreference("donator");
			// The code is checked only when online and non-blank after trimming; otherwise the new
			// value is stored with no check. Keys are compared case-insensitively throughout.
			if (AppUtils.isNetworkAvailable(getApplicationContext(), false)) {
				String donatorId = donator.getText().trim();
				if (!donatorId.equalsIgnoreCase("")) {
					try {
						LicenseChecker.checkProState(donatorId, false);
					} catch (LicenseChecker.LicenseException e) {
					}
				}
			}
		}
		
		// Check if the user checked the 'Set kernel at startup' pref
		if (key.equalsIgnoreCase("kern_boot")) {
			CheckBoxPreference toggle = (CheckBoxPreference) findPreference("kern_boot");
			if (toggle.isChecked())
				toggle.setSummary(getText(R.string.pref_kern_boot_sum_checked));
			else 
				toggle.setSummary(getText(R.string.pref_kern_boot_sum));
			
		}
		
		// A change to any of these kernel keys resets the kernel settings as a whole through
		// KernelTweaks.
		if (key.equalsIgnoreCase("kern_sdread") || key.equalsIgnoreCase("kern_cfq")
				|| key.equalsIgnoreCase("kern_remount") || key.equalsIgnoreCase("kern_mem")
				|| key.equalsIgnoreCase("kern_sched") || key.equalsIgnoreCase("kern_bat")
				|| key.equalsIgnoreCase("kern_sleeper") || key.equalsIgnoreCase("kern_ui")
				|| key.equalsIgnoreCase("kern_network") || key.equalsIgnoreCase("kern_wifi"))
			KernelTweaks.resetKernelSettings(getApplicationContext());
		
	}
}
