/*
 * Settings screen: it inflates the preference XML, gives each link row its own click listener and
 * gates the pro-only rows on the license state. applyPreferenceStates reconfigures those rows; pro
 * status requires both LicenseChecker.pro and isPro(). onCreate calls it once, and DonateHandler
 * calls it again on each LicenseChecker message. A shared-preference listener runs only between
 * onResume and onPause; it passes donor codes to LicenseChecker, and a change to a kernel tweak
 * flag resets kernel settings. onPause reloads Settings2 and warns when tweaks are on but not
 * applied at boot.
 */
package com.rs.autokiller.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.LicenseChecker;
import com.rs.autokiller.MyApplication;
import com.rs.autokiller.R;
import com.rs.autokiller.core.PresetUtils;

import java.lang.ref.WeakReference;
import java.util.TreeMap;

public class AutoKillerPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set to this activity at the start of onCreate; the anonymous listeners and the
	 * recommended-apps listener read it, so it must be set before any of them can run.
	 */
	Context context;
	/**
	 * Intent extra key: when the launching intent carries true under it, onCreate opens the
	 * advanced sub-screen at once.
	 */
	public static String startWithAdvExtra = "startWithAdv";

	/**
	 * Created with the default Handler constructor, so it delivers messages on the thread that
	 * builds the activity; onCreate registers it with LicenseChecker.
	 */
	private final DonateHandler handler = new DonateHandler(this);
	/**
	 * Ignores what each message contains: any message makes it toast the license result and re-run
	 * applyPreferenceStates. The weak reference lets a closed activity be garbage-collected while
	 * the handler is still referenced elsewhere.
	 */
	static final class DonateHandler extends Handler {
		private final WeakReference<AutoKillerPreferencesActivity> activityRef;
		public DonateHandler(AutoKillerPreferencesActivity activity) {
			this.activityRef = new WeakReference<AutoKillerPreferencesActivity>(activity);
		}
		@Override
		public final void handleMessage(Message m) {
			AutoKillerPreferencesActivity activity = activityRef.get();
			// Drops the message when the activity is gone or finishing, because the toast and
			// preference updates need a live screen.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// With both license checks passing, it thanks the donor by name; otherwise it shows
			// the pop_donate_nf message.
			if (LicenseChecker.pro && LicenseChecker.isPro()) {
				AppUtils.showShortToast(activity.getString(R.string.pop_donate_thank) + " " + LicenseChecker.donorName + ".", activity);
			} else {
				AppUtils.showShortToast(activity.getString(R.string.pop_donate_nf), activity);
			}
			activity.applyPreferenceStates();
		}
	};

	/**
	 * Works out pro status afresh for each of the four updates. Each update unlocks its row when
	 * the status is true and relocks it with a buy-pro click hook when it is false, so this can
	 * run any number of times.
	 */
	private void applyPreferenceStates() {
		/* update alternate enable checkbox */
		updateAlternateEnabled((LicenseChecker.pro && LicenseChecker.isPro()));
		/* update use of cnmode checkbox */
		updateCnmodeEnabled((LicenseChecker.pro && LicenseChecker.isPro()));
		/* update run kernel settings on boot checkbox */
		updateKernBoot((LicenseChecker.pro && LicenseChecker.isPro()));
		/* update pro preferences */
		updateProPreferences((LicenseChecker.pro && LicenseChecker.isPro()));
	}

	// on/off toggling
	private void updateProPreferences(boolean enabled) {
		// The pro row is disabled for licensed users; for other users, clicking it opens the pro
		// store page.
		Preference p = findPreference("pro");
		final CheckBoxPreference hidePro = (CheckBoxPreference) findPreference("hidePro");
		// For licensed users, hidePro is enabled and bound only once LicenseChecker.versionChecked
		// is true. Before that the method returns with the pro row disabled and hidePro left as it
		// was.
		if (enabled) {
			/* if user is a donor disable the pro preference */
			p.setEnabled(false);
			
			/* Start / Stop option. Pro version only. */
			if (!LicenseChecker.versionChecked)
				return;
			// get state (true = desired state -> Hide ; false = undesired state -> Show)
			hidePro.setEnabled(true);
			// The box shows true when the pro package's MainActivity component is disabled.
			hidePro.setChecked(!AppUtils.isComponentEnabled(context, AppConstants.PACKAGE_PREFIX + ".pro",
					AppConstants.PACKAGE_PREFIX + ".pro.MainActivity"));
			// The framework toggles the box before calling this, so isChecked already holds the
			// requested state. Example: the user ticks the box, isChecked is true and the
			// component is asked to be disabled; a result of false keeps the box ticked, while
			// true unticks it and shows the root-needed toast.
			hidePro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// get current state (true = undesired state -> Hide ; false
					// = desired state -> Show)
					boolean isChecked = hidePro.isChecked();
					// set navigate to opposite state (true = desired state ->
					// Hide ; false = undesired state -> Show)
					hidePro.setChecked(!AppUtils.setComponentEnabled(context, AppConstants.PACKAGE_PREFIX + ".pro",
							AppConstants.PACKAGE_PREFIX + ".pro.MainActivity", !isChecked));
					// if an error has occured during state change
					if (isChecked != hidePro.isChecked()) {
						AppUtils.showToast(getString(R.string.pop_rootneededforfeature), context,
								Toast.LENGTH_LONG);
					}
					// True keeps the click from reaching the screen's default handling.
					return true;
				}
			});

		} else {
			/* if user is not a donor change the click behavior to open the pro
			 * version store page */
			p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public final boolean onPreferenceClick(Preference preference) {
					AppUtils.openProVersionStore(context);
					// False lets the framework's remaining click handling run after the store page
					// opens.
					return false;
				}
			});
		}
	}

	/**
	 * Fills the alternate preset list from PresetUtils. The presets are copied into a TreeMap so
	 * the entries come out in ascending key order, and each name and its setting string share one
	 * index in the two arrays. Example: keys 5 and 2 give names in the order 2, 5. An empty map
	 * gives empty lists.
	 */
	private void populateAlternatePresets() {
		ListPreference p = (ListPreference) findPreference("alternatePreset");
		TreeMap<Integer, PresetUtils.PresetEntry> mTreeMap = new TreeMap<Integer, PresetUtils.PresetEntry>();
		mTreeMap.putAll(PresetUtils.loadPresets(this.getApplicationContext()));
		String[] nameArray = new String[mTreeMap.size()];
		String[] valueArray = new String[mTreeMap.size()];
		int i = 0;
		for (PresetUtils.PresetEntry e : mTreeMap.values()) {
			nameArray[i] = e.name;
			valueArray[i] = e.setting;
			i++;
		}
		p.setEntries(nameArray);
		p.setEntryValues(valueArray);
	}

	/**
	 * Pro users get the normal checkbox and a fresh preset list. Other users get a listener that
	 * opens the buy-pro screen and unticks the box the framework has just ticked.
	 */
	private void updateAlternateEnabled(boolean enabled) {
		final CheckBoxPreference c = (CheckBoxPreference) findPreference("alternateEnabled");
		if (enabled) {
			c.setOnPreferenceClickListener(null);
			populateAlternatePresets();

		} else {
			c.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public final boolean onPreferenceClick(Preference preference) {
					/* Open the buy Pro activity. */
					AutoKillerUtils.openBuyProActivity(context);
					/* Keep the checkbox unchecked. */
					c.setChecked(false);
					return true;
				}
			});

			// setChecked also stores false, so a true value saved earlier does not stay set for a
			// non-pro user.
			c.setChecked(false);
		}
	}

	/**
	 * Same gating as the alternate checkbox, for the cnmode checkbox, with no preset list.
	 */
	private void updateCnmodeEnabled(boolean enabled) {
		final CheckBoxPreference cd = (CheckBoxPreference) findPreference("cnmodeEnabled");
		if (enabled) {
			cd.setOnPreferenceClickListener(null);
		} else {
			cd.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public final boolean onPreferenceClick(Preference preference) {
					/* Open the buy Pro activity. */
					AutoKillerUtils.openBuyProActivity(context);
					/* Keep the checkbox unchecked. */
					cd.setChecked(false);
					return true;
				}
			});
			cd.setChecked(false);
		}
	}

	/**
	 * Same gating again, for the run-on-boot checkbox.
	 */
	private void updateKernBoot(boolean enabled) {
		final CheckBoxPreference cb = (CheckBoxPreference) findPreference("kern_boot");
		if (enabled) {
			cb.setOnPreferenceClickListener(null);
		} else {
			cb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public final boolean onPreferenceClick(Preference preference) {
					/* Open the buy Pro activity. */
					AutoKillerUtils.openBuyProActivity(context);
					/* Keep the checkbox unchecked. */
					cb.setChecked(false);
					return true;
				}
			});
			cb.setChecked(false);
		}
		// The summary is picked after any forced uncheck, so it matches the state the box shows.
		if (cb.isChecked()) {
			cb.setSummary(getText(R.string.pref_kern_boot_sum_checked));
		} else {
			cb.setSummary(getText(R.string.pref_kern_boot_sum));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first; Settings2, the listeners and the helpers below all read this field.
		context = this;
		LicenseChecker.addListener(handler);

		/* Handles settings change for forcing English. */
		if (Settings2.getInstance(context).forceEnglish) {
			// Runs before the preference XML is inflated below.
			AppUtils.setEnglishLocale(context);
		}

		addPreferencesFromResource(R.xml.autokillerpreferences);
		// The shared XML's Donate row is bound only by the older screen (AutoKillerPreferences).
		Preference donate = findPreference("donate");
		donate.getParent().removePreference(donate);
		// Clearing the custom preset also closes this screen.
		findPreference("clear").setOnPreferenceClickListener(new ClearCustomPresetClickListener(this));
		
		// Each link row gets its own listener; every one of them returns false, so any default
		// click handling for the row still runs.
		findPreference("home").setOnPreferenceClickListener(new AutoKillerPreferencesActivity$8(this));
		findPreference("faq").setOnPreferenceClickListener(new AutoKillerPreferencesActivity$11(this));
		findPreference("trouble").setOnPreferenceClickListener(new AutoKillerPreferencesActivity$12(this));
		findPreference("other").setOnPreferenceClickListener(new AutoKillerPreferencesActivity$13(this));
		findPreference("beta").setOnPreferenceClickListener(new AutoKillerPreferencesActivity$14(this));
		findPreference("recommended").setOnPreferenceClickListener(new AutoKillerPreferencesActivity$9(this));
		findPreference("privacy").setOnPreferenceClickListener(new AutoKillerPreferencesActivity$10(this));
		// Must come after inflation and the listener wiring, because it looks up the gated rows by
		// key and replaces their listeners.
		applyPreferenceStates();
		
		findPreference("kern_details").setOnPreferenceClickListener(new KernelDetailsClickListener(this));
		// Opens the advanced sub-screen by simulating a click on the root screen, using the
		// sub-screen's order value as the list position. Any failure is logged and reported as an
		// analytics exception, and the screen stays at the top level.
		if (getIntent().getBooleanExtra(startWithAdvExtra, false)) {
			try {
				PreferenceScreen ps = ((PreferenceScreen) findPreference("advanced_preferencescreen"));
				((PreferenceScreen) getPreferenceScreen()).onItemClick(null, null, ps.getOrder(), 0);
			} catch (Exception ex){
				Log.e(AppConstants.LOG_TAG, "could not start advanced tweak setting",ex);
				MyApplication.getTracker().send(new HitBuilders.ExceptionBuilder().setDescription("could not start advanced tweak setting").build());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		/* unregister the preference change listener */
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Reloads the Settings2 singleton so it holds the values edited on this screen.
		Settings2.getInstance(context).load(context);
		// This local refers to the same object as the field.
		Context context = this.context;
		// Warns only when at least one of the ten tweak flags is true and kern_boot is false; a
		// missing key counts as false.
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		/* warn when kernel tweaks are active but not applied on boot */
		if (p.getBoolean("kern_sdread", false) || 
				p.getBoolean("kern_cfq", false) ||
				p.getBoolean("kern_remount", false) ||
				p.getBoolean("kern_mem", false) ||
				p.getBoolean("kern_sched", false) || 
				p.getBoolean("kern_bat", false) ||
				p.getBoolean("kern_sleeper", false) ||
				p.getBoolean("kern_ui", false) || 
				p.getBoolean("kern_network", false) || 
				p.getBoolean("kern_wifi", false)) {
			
			if (!p.getBoolean("kern_boot", false)) {
				AppUtils.showToast(context.getString(R.string.tweak_alert_string), context, Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* register the preference change listener */
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		/* refresh the alternate preset list. */
		if ((LicenseChecker.pro && LicenseChecker.isPro()))
			populateAlternatePresets();

	}

	/**
	 * Keys are matched without regard to case.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// check if donate code
		if (key.equalsIgnoreCase("donator")) {
			EditTextPreference p = (EditTextPreference) findPreference("donator");
			// The donor code is trimmed and passed to LicenseChecker only when the network is
			// available; any LicenseException is ignored here.
			if (AppUtils.isNetworkAvailable(getApplicationContext(), Boolean.FALSE)) {
				String s = p.getText();
				// get rid of spaces
				s = s.trim();
				try {
					LicenseChecker.checkProState(s, false);
				} catch (LicenseChecker.LicenseException e) {
				}
			}
		}

		// Keeps the boot summary in line with the box, as updateKernBoot does.
		if (key.equalsIgnoreCase("kern_boot")) {
			CheckBoxPreference cb = (CheckBoxPreference) findPreference("kern_boot");
			if (cb.isChecked()) {
				cb.setSummary(getText(R.string.pref_kern_boot_sum_checked));
			} else {
				cb.setSummary(getText(R.string.pref_kern_boot_sum));
			}
		}
		if (key.equalsIgnoreCase("kern_sdread") || 
				key.equalsIgnoreCase("kern_cfq") ||
				key.equalsIgnoreCase("kern_remount") ||
				key.equalsIgnoreCase("kern_mem") ||
				key.equalsIgnoreCase("kern_sched") || 
				key.equalsIgnoreCase("kern_bat") ||
				key.equalsIgnoreCase("kern_sleeper") ||
				key.equalsIgnoreCase("kern_ui") || 
				key.equalsIgnoreCase("kern_network") || 
				key.equalsIgnoreCase("kern_wifi")) {
			// A change to any one of the ten tweak flags calls KernelTweaks.resetKernelSettings
			// with the application context.
			KernelTweaks.resetKernelSettings(getApplicationContext());
		}
	}

}
