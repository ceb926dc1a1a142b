/*
 * Holds the app's preferences as public fields in one process-wide object, filled from the default
 * SharedPreferences. getInstance creates it lazily under the class lock, using the first context
 * passed in, and the constructor loads every field. Fields change only when load is called again
 * after a preference write, as KernelTweaks does after storing kernelSettingsApplied. Assigning a
 * field does not persist it.
 */
package com.rs.autokiller.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Settings2 
{
	// Static
	private static Settings2 instance;
	/**
	 * Later calls ignore their context argument; only the first call creates the object.
	 */
	public static synchronized Settings2 getInstance(Context context)
	{
		if (instance == null)
			instance = new Settings2(context);
		return instance;
	}
	
	private Settings2(Context context)
	{
		load(context);
	}
	
	// Class
	public boolean startDialog;
	public boolean advancedMode;
	public boolean forceEnglish;
	public String donator;
	public int startupCount;
	public String stockSetting;
	public boolean boot;
	public Boolean uploadSettings;
	public boolean cnmodeEnabled;
	public boolean clickKill;
	public boolean sortByImportance;
	public boolean kernelSettingsApplied;
	public int lastVersion;
	public boolean amusementShown;
	public boolean applistWarningAccepted;
	public boolean alternateEnabled;
	public boolean showAlternateNotifications;
	public String lastSetting;
	public String alternatePreset;
	public String customSetting;
	/**
	 * Created on the first load and reused, so later contexts never replace it; other classes edit
	 * preferences through it.
	 */
	public SharedPreferences prefs;
	public boolean kernBoot;
	public boolean kernBootAdd2Mins;
	public boolean kernSdread;
	public boolean kernCfq;
	public boolean kernRemount;
	public boolean kernMem;
	public boolean kernSched;
	public boolean kernBat;
	public boolean kernSleeper;
	public boolean kernUi;
	public boolean kernNetwork;
	public boolean kernWifi;
	public String mfePreset;
	public int mfeTimeInterval;
	public boolean readLogsGranted;
	/**
	 * Overwrites every field from the stored values, using the default given in each call when a
	 * key is absent, for example 120 for mfeTimeInterval and -1 for startupCount and lastVersion.
	 */
	public synchronized Settings2 load(Context context)
	{
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		startupCount = prefs.getInt("appStartups", -1);
		donator = prefs.getString("donator", "");
		// stockSetting, alternatePreset and lastSetting share the same six-value comma-separated
		// default.
		stockSetting = prefs.getString("stockSetting", "1536,2048,4096,5120,5632,6144");
		customSetting = prefs.getString("customSetting", "");
		alternateEnabled = prefs.getBoolean("alternateEnabled", false);
		alternatePreset = prefs.getString("alternatePreset", "1536,2048,4096,5120,5632,6144");
		showAlternateNotifications = prefs.getBoolean("showAlternateNotifications", true);
		lastSetting = prefs.getString("lastSetting", "1536,2048,4096,5120,5632,6144");
		forceEnglish = prefs.getBoolean("forceEnglish", false);
		uploadSettings = prefs.getBoolean("uploadSettings", false);
		advancedMode = prefs.getBoolean("advancedMode", false);
		startDialog = prefs.getBoolean("startDialog", true);
		cnmodeEnabled = prefs.getBoolean("cnmodeEnabled", false);
		clickKill = prefs.getBoolean("clickKill", true);
		sortByImportance = prefs.getBoolean("sortByImportance", false);
		boot = prefs.getBoolean("boot", true);
		kernelSettingsApplied = prefs.getBoolean("kernelSettingsApplied", false);
		// Read from a key whose name differs from the field's; keep that key if the field is
		// renamed, or stored values will be lost.
		amusementShown = prefs.getBoolean("szorakozott", false);
		lastVersion = prefs.getInt("lastVersion", -1);
		applistWarningAccepted = prefs.getBoolean("applistWarningAccepted", false);
		
		kernBoot = prefs.getBoolean("kern_boot", false);
		kernBootAdd2Mins = prefs.getBoolean("kern_boot_add2mins", true);
		kernSdread = prefs.getBoolean("kern_sdread", false);
		kernCfq = prefs.getBoolean("kern_cfq", false);
		kernRemount = prefs.getBoolean("kern_remount", false);
		kernMem = prefs.getBoolean("kern_mem", false);
		kernSched = prefs.getBoolean("kern_sched", false);
		kernBat = prefs.getBoolean("kern_bat", false);
		kernSleeper = prefs.getBoolean("kern_sleeper", false);
		kernUi = prefs.getBoolean("kern_ui", false);
		kernNetwork = prefs.getBoolean("kern_network", false);
		kernWifi = prefs.getBoolean("kern_wifi", false);
		mfePreset= prefs.getString("mfe_preset", "");
		mfeTimeInterval = prefs.getInt("mfe_time_interval", 120);
		readLogsGranted = prefs.getBoolean("readLogsGranted", false);
		
		// Returns the static singleton, not this; during the first construction it is still null,
		// and the constructor ignores the result.
		return instance;
	}
}
