/*
 * Tab screen for the kernel lowmemorykiller minfree list. It reads six comma-separated values from
 * the minfree parameter file through a shell, shows them in six fields, and writes edited values
 * back with LowMemoryManager.setMinfree. The fields hold either the file's values or values
 * converted by AutoKillerUtils.formatPagesAsMb, and pageMode records which. collectSettings
 * converts them back with formatPagesAsMb(..., true) before reading. Status codes 0, 1 and 2 go to
 * the parent MainActivity_old's handler, so this activity must run inside that tab host. Help,
 * preset, start and default-value dialogs are built in onCreateDialog, and pageMode is persisted
 * on stop.
 */
package com.rs.autokiller.autokiller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rs.autokiller.MainActivity_old;
import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerPreferences;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.core.PresetUtils;
import com.rs.autokiller.core.PresetUtils.PresetMenu;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.Settings2;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.RootUtils;
import com.rs.ads.ShellRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AutoKillerActivity extends Activity {

	Context mContext;
	Handler mainHandler;

	/**
	 * Raw TreeMap, so preset keys are kept in sorted order; filled once in onCreate.
	 */
	private final TreeMap presets = new TreeMap();

	private EditText fgaInput;
	private EditText vaInput;
	private EditText scsInput;
	private EditText haInput;
	private EditText cpInput;
	private EditText eaInput;

	/**
	 * Same order as the comma positions in the minfree file and in settingValues: index 0 is fga
	 * through index 5 ea.
	 */
	private ArrayList inputFields;

	/**
	 * True means the fields hold values converted with formatPagesAsMb(..., false); false means they
	 * hold the values as read from or written to the file.
	 */
	Boolean pageMode = true;
	/**
	 * Replaced by each load that yields exactly six parts and by each collectSettings call.
	 */
	private String[] settingValues;

	// Writes the given minfree values and reports the outcome
	static boolean applySettings(AutoKillerActivity activity, String values) {
		// Status 0 is posted before anything else; the success path ends with status 1 unless an
		// upload task is started instead.
		AppUtils.sendMessageWhat(activity.mainHandler, 0);
		Map eventParams = new HashMap();
		eventParams.put("values", values);
		AppUtils.showShortToast(activity.getString(R.string.pop_currentsettings) + ": " + values, activity.mContext);
		// The returned string is stored as an event parameter and also chooses which branch below
		// runs.
		String scriptOutput = LowMemoryManager.setMinfree(activity.mContext, values, true);
		eventParams.put("scriptOutput", scriptOutput);
		boolean applied;
		if (scriptOutput == "IOException") {
			AppUtils.createMessageDialog(activity.mContext, activity.getString(R.string.btn_close)).show();
			applied = false;
		} else if (scriptOutput == null || scriptOutput == "Exception") {
			AppUtils.showToast(activity.getString(R.string.pop_unknownerror), activity.mContext, Toast.LENGTH_LONG);
			applied = false;
		} else {
			// On success, upload happens only when enabled in settings and the isFlagSet check
			// passes; otherwise status 1 is posted directly here.
			eventParams.put("mUpload", Settings2.getInstance(activity.mContext).uploadSettings.toString());
			if (Settings2.getInstance(activity.mContext).uploadSettings
					&& AppUtils.isNetworkAvailable(activity.mContext, true)) {
				new AutoKillerUtils.SettingsSaveTask(activity.mContext, activity.mainHandler).execute(values);
			} else {
				AppUtils.sendMessageWhat(activity.mainHandler, 1);
			}
			com.flurry.android.FlurryAgent.logEvent("setConfig", eventParams);
			applied = true;
		}
		return applied;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;		
		setContentView(R.layout.autokiller);
		// Outside that tab host getParent() is not a MainActivity_old, and this line throws.
		mainHandler = ((MainActivity_old) getParent()).getHandler();

		presets.putAll(PresetUtils.loadPresets(mContext));

		fgaInput = (EditText) findViewById(R.id.fgaText);
		vaInput = (EditText) findViewById(R.id.vaText);
		scsInput = (EditText) findViewById(R.id.scsText);
		haInput = (EditText) findViewById(R.id.haText);
		cpInput = (EditText) findViewById(R.id.cpText);
		eaInput = (EditText) findViewById(R.id.eaText);

		inputFields = new ArrayList();
		inputFields.add(fgaInput);
		inputFields.add(vaInput);
		inputFields.add(scsInput);
		inputFields.add(haInput);
		inputFields.add(cpInput);
		inputFields.add(eaInput);

		if (Settings2.getInstance(mContext).prefs.getBoolean("rootCheck", true)) {
			RootUtils.isRooted();
		}

		Button changeMode = (Button) findViewById(R.id.changeBtn);
		changeMode.setOnClickListener(new ChangeClickListener(this));

		Button applyChanges = (Button) findViewById(R.id.applyBtn);
		applyChanges.setOnClickListener(new ApplyClickListener(this));

		// loadSettings(true) reads the file without a popup. When its raw text equals the stored
		// default and setAppFlag returns true, dialog 5 asks about the default value.
		if (Settings2.getInstance(mContext).stockSetting.equals(loadSettings(true)))
			if (RootUtils.isRooted())
				showDialog(5);

		// The start dialog can be queued in the same onCreate as dialog 5.
		if (Settings2.getInstance(mContext).startDialog) {
			showDialog(4);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.flurry.android.FlurryAgent.onStartSession(this, AppConstants.PACKAGE_NAME);
		com.flurry.android.FlurryAgent.logEvent("minfreeTabShown", null);
		// Advanced mode gates only the first three fields; ha, cp and ea keep whatever enabled
		// state the layout gives them.
		Boolean isAdvancedMode = Settings2.getInstance(mContext).advancedMode;
		com.flurry.android.FlurryAgent.logEvent("setToAdvancedMinfree", null);
		Settings2.getInstance(mContext).advancedMode = isAdvancedMode;
		fgaInput.setEnabled(isAdvancedMode);
		vaInput.setEnabled(isAdvancedMode);
		scsInput.setEnabled(isAdvancedMode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the file on every resume, so unapplied edits in the fields are replaced
		// when the tab comes back.
		loadSettings(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.flurry.android.FlurryAgent.onEndSession(this);

		// pageMode is committed straight to the shared preferences before the settings object is
		// saved.
		SharedPreferences.Editor editor = Settings2.getInstance(mContext).prefs.edit();
		editor.putBoolean("pageMode", pageMode);
		editor.commit();
		Settings2.getInstance(mContext).load(mContext);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alert = null;
		String flurryEvent = null;
		switch (id) {
		case 0: // help dialog
			builder.setView(AppUtils.createHtmlScrollView(AutoKillerUtils.akHelpText, AutoKillerActivity.this)).setCancelable(false)
					.setNeutralButton(getString(R.string.btn_close), new CloseClickListener(this));
			alert = builder.create();
			flurryEvent = "helpDialogMinfree";
			break;
		case 1: // preset dialog
			// collectSettings reads the current fields, so the preset is matched against what is
			// on screen. The platform keeps a dialog created through showDialog, so later openings
			// reuse this list unless the dialog is removed.
			PresetMenu presetMenu = PresetUtils.buildMenu(presets, collectSettings());
			builder.setTitle(getString(R.string.dialog_pick_preset_title));
			builder.setItems(presetMenu.names, new PresetSelectListener(this, presetMenu)).setOnCancelListener(new CancelListener(this));
			alert = builder.create();
			flurryEvent = "presetDialog";
			break;
		case 4: // start Dialog
			builder.setView(AppUtils.createHtmlScrollView(AutoKillerUtils.startupDialogText, AutoKillerActivity.this)).setCancelable(false)
					.setNeutralButton(getString(R.string.btn_close), new StartCloseListener(this));
			alert = builder.create();
			flurryEvent = "startDialog";
			break;
		case 5:
			builder.setMessage(getString(R.string.dialog_defaultvalue)).setCancelable(false).setPositiveButton(getString(R.string.btn_yes), new YesClickListener(this))
					.setNegativeButton(getString(R.string.btn_no), new NoClickListener(this));
			alert = builder.create();
			flurryEvent = "defaultValueDialog";
			break;
		}
		if (flurryEvent != null)
			com.flurry.android.FlurryAgent.logEvent(flurryEvent, null);
		return alert;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean success = super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.autokiller, menu);
		return success;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent;
		String flurryEvent = null;
		switch (item.getItemId()) {
		case R.id.m_ak_help:
			flurryEvent = "helpMenuMinfree";
			showDialog(0);
			break;
		case R.id.m_ak_refresh:
			flurryEvent = "refreshMenuMinfree";
			// false makes loadSettings show the values read in a popup.
			loadSettings(false);
			break;
		case R.id.m_ak_settings:
			flurryEvent = "settingsMenuMinfree";
			intent = new Intent(mContext, AutoKillerPreferences.class);
			startActivity(intent);
			break;
		case R.id.m_ak_donate:
			flurryEvent = "donateMenuMinfree";
			try {
				// ActivityNotFoundException is caught, so a device with no handler for the donate
				// intent only logs a warning.
				Intent donateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.DONATE_URL));
				startActivity(donateIntent);
			} catch (ActivityNotFoundException ex) {
				Log.w(AppConstants.LOG_TAG, "No browser installed");
			}
			break;
		case R.id.m_ak_presets:
			flurryEvent = "presetsMenuMinfree";
			showDialog(1);
			break;
		}
		com.flurry.android.FlurryAgent.logEvent(flurryEvent, null);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * true converts every field with formatPagesAsMb(..., false), even if pageMode is already true.
	 * false converts with formatPagesAsMb(..., true) only while pageMode is true, so switching to
	 * false when already false leaves the text alone. With updateFlags false, collectSettings can
	 * convert temporarily without changing pageMode.
	 */
	final void setPageMode(Boolean pageModeValue, Boolean updateFlags) {
		com.flurry.android.FlurryAgent.logEvent("setPageToMbMinfree", null);
		// A field that is not a whole number stops the switch before the label or any field changes.
		for (Object e : inputFields) {
			if (!((EditText) e).getText().toString().matches("\\d+")) {
				AppUtils.showShortToast(getString(R.string.pop_wrongnumber), mContext);
				return;
			}
		}
		((Button) findViewById(R.id.changeBtn)).setText(pageModeValue ? getString(R.string.btn_switch_to_pages) : getString(R.string.btn_switch_to_mb));
		try {
			if (pageModeValue) {
				Iterator it = inputFields.iterator();
				while (it.hasNext()) {
					EditText eText = (EditText) it.next();
					eText.setText(AutoKillerUtils.formatPagesAsMb(eText.getText().toString(), false));
				}
			} else if (pageMode) {
				Iterator it = inputFields.iterator();
				while (it.hasNext()) {
					EditText eText = (EditText) it.next();
					eText.setText(AutoKillerUtils.formatPagesAsMb(eText.getText().toString(), true));
				}
			}
		} catch (NumberFormatException e) {
			// A number too large to parse stops the loop, leaving earlier fields converted and
			// later ones as they were; pageMode is still updated below.
			AppUtils.showShortToast(getString(R.string.pop_wrongnumber), mContext);
			com.flurry.android.FlurryAgent.onError("NumberFormatException", "wrong setPageToMb", "number format exception");
		}
		if (updateFlags)
			pageMode = pageModeValue;
		com.flurry.android.FlurryAgent.logEvent("setPageToMb", null);
	}

	final String loadSettings(Boolean reportStatus) {
		AppUtils.sendMessageWhat(mainHandler, 2);
		// The output is expected as six comma-separated numbers, one per field in inputFields
		// order.
		String current_values = ShellRunner.getInstance().execute("cat /sys/module/lowmemorykiller/parameters/minfree", false);
		if (!reportStatus)
			AppUtils.showShortToast(getString(R.string.pop_currentsettings) + ": " + current_values, mContext);
		Log.i(AppConstants.LOG_TAG, "getConfig: " + current_values);

		String[] parts = current_values.split(",");
		Log.i(AppConstants.LOG_TAG, "populate: " + AppUtils.join(parts, ","));
		// Any other count, including an empty result, leaves the fields and settingValues
		// untouched and is only reported as an error event; the raw text is still returned.
		if (parts.length == 6) {
			settingValues = parts;
			fgaInput.setText(settingValues[0]);
			vaInput.setText(settingValues[1]);
			scsInput.setText(settingValues[2]);
			haInput.setText(settingValues[3]);
			cpInput.setText(settingValues[4]);
			eaInput.setText(settingValues[5]);
			// The file gives unconverted values, so when pageMode is true this converts them for
			// display.
			setPageMode(pageMode, true);
		} else {
			com.flurry.android.FlurryAgent.onError("populateError", "wrong parameter: " + AppUtils.join(parts, ","), "bad parameter");
		}
		return current_values;
	}

	final String collectSettings() {
		// Temporarily turns the fields back into the file's form without touching pageMode, so the
		// joined string is built from unconverted values; the second call converts them back for
		// display.
		if (pageMode)
			setPageMode(!pageMode, false);

		settingValues = new String[6];
		settingValues[0] = fgaInput.getText().toString();
		settingValues[1] = vaInput.getText().toString();
		settingValues[2] = scsInput.getText().toString();
		settingValues[3] = haInput.getText().toString();
		settingValues[4] = cpInput.getText().toString();
		settingValues[5] = eaInput.getText().toString();

		if (pageMode)
			setPageMode(pageMode, false);

		// Joined with commas in file order, e.g. fields 1536, 2048, 4096, 5120, 5632, 6144 give
		// "1536,2048,4096,5120,5632,6144".
		String settings = AppUtils.join(settingValues, ",");
		Log.i(AppConstants.LOG_TAG, "getSettings: " + settings);
		return settings;
	}
}
