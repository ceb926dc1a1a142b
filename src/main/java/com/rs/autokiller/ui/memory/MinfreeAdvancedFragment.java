/*
 * Displays six numeric settings read through LowMemoryManager.readMinfree, switches them between two
 * units through AutoKillerUtils.formatPagesAsMb, and joins them back into one comma-separated string. Both onResume and
 * setUserVisibleHint call loadConfig, which fills the fields only when the config splits into
 * exactly six parts. It then calls applyMode so the values appear in the current unit. getSettings
 * briefly converts page values back before reading them and then restores them. pageMode is state
 * held by each instance and saved to preferences in onStop, and the static accessors let outside
 * code reach the private members through a fragment reference.
 */
package com.rs.autokiller.ui.memory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.rs.ads.AppUtils;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.Settings2;

import java.util.ArrayList;
import java.util.regex.Pattern;

import o.ApplyButtonListener;
import o.ChangeButtonListener;

public class MinfreeAdvancedFragment extends Fragment {

	/**
	 * Static, so it is shared by every instance; getName returns it, and nothing in this class
	 * assigns it.
	 */
	public static String fragmentName;

	private Button changeButton;
	private Button applyButton;
	private EditText fgaField, vaField, scsField, cpField, haField, eaField;
	/**
	 * Filled in the order fga, va, scs, ha, cp, ea, which differs from the declaration order;
	 * applyMode converts every entry the same way, so the order matters only for iteration.
	 */
	private ArrayList<EditText> fieldList;
	/**
	 * Holds the six values most recently loaded by populate, or most recently read back by
	 * getSettings.
	 */
	private String[] settingsValues;

	private Handler handler;
	private Context mContext;
	/** The Apply button's listener; observers registered on it hear of each applied setting. */
	public ApplyButtonListener applied;

	/**
	 * True means the fields show page values; only applyMode with writeNewMode true changes it.
	 */
	private Boolean pageMode = true;	//start by default with pages

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View framento = inflater.inflate(R.layout.frg_autokiller, container, false);

		/**Set btn actions*/
		changeButton = (Button) framento.findViewById(R.id.changeBtn);
		// The listener receives this fragment and works through the static helpers at the bottom
		// of the class.
		changeButton.setOnClickListener(new ChangeButtonListener(this));

		applyButton = (Button) framento.findViewById(R.id.applyBtn);
		applyButton.setOnClickListener(applied = new ApplyButtonListener(this));

		/**Get fields**/
		fgaField = (EditText) framento.findViewById(R.id.fgaText);
		vaField  = (EditText) framento.findViewById(R.id.vaText);
		scsField = (EditText) framento.findViewById(R.id.scsText);
		haField = (EditText) framento.findViewById(R.id.haText);
		cpField = (EditText) framento.findViewById(R.id.cpText);
		eaField = (EditText) framento.findViewById(R.id.eaText);
		fieldList = new ArrayList<EditText>();
		fieldList.add(fgaField); fieldList.add(vaField);
		fieldList.add(scsField); fieldList.add(haField);
		fieldList.add(cpField);	fieldList.add(eaField);

		return framento;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = getActivity();
		// The calling activity must be the MainActivity.
		handler = ((MainActivity) getActivity()).uiHandler;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The first three fields follow the stored flag
		Boolean readOnly = Settings2.getInstance(mContext).advancedMode;
		Settings2.getInstance(mContext).advancedMode = readOnly;
		// Each of the first three fields is enabled exactly when the flag is true; the other three
		// keep the state the layout gave them.
		fgaField.setEnabled(readOnly);
		vaField.setEnabled(readOnly);
		scsField.setEnabled(readOnly);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isVisible is false until the view exists, so this check keeps loadConfig from touching
		// null fields when a pager sets the hint before onCreateView.
		if (isVisible() && isVisibleToUser) {
			loadConfig(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (isVisible()) {
			loadConfig(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The write is committed synchronously and the cache is then reloaded, so Settings2
		// reflects the saved pageMode.
		SharedPreferences.Editor editor = Settings2.getInstance(mContext).prefs.edit();
		editor.putBoolean("pageMode", pageMode);
		editor.commit();
		Settings2.getInstance(mContext).load(mContext);
	}

	/**
	 * Apply a set of actions to the fragment depending on the new mode value.
	 * @param isNewModePageMode
	 * 
	 * @param writeNewMode
	 * If we are clicking the 'Switch' button we are changing the mode
	 * and we have to change the internal mode value.
	 */
	private void applyMode(Boolean isNewModePageMode, Boolean writeNewMode) {
		// A field that is not a whole number stops the switch before the label or any field changes.
		for (EditText text:fieldList) {
			if (!text.getText().toString().matches("\\d+")) {
				AppUtils.showShortToast(getString(R.string.pop_wrongnumber), mContext);
				return;
			}
		}
		// The label is chosen from the target mode before any conversion happens.
		changeButton.setText(isNewModePageMode?getString(R.string.btn_switch_to_pages):getString(R.string.btn_switch_to_mb));
		try {
			// to page mode
			if (isNewModePageMode) {
				for (EditText text:fieldList) {
					text.setText(AutoKillerUtils.formatPagesAsMb(text.getText().toString(),false));
				}
			} else {
				// to mb mode
				// only change if previous mode was page mode.
				if (pageMode) {
					for (EditText text:fieldList) {
						text.setText(AutoKillerUtils.formatPagesAsMb(text.getText().toString(),true));
					}
				}
			}
		} catch (NumberFormatException e) {
			AppUtils.showShortToast(getString(R.string.pop_wrongnumber), mContext);
		}
		// Store new fragment's instance mode
		if (writeNewMode) {
			pageMode = isNewModePageMode;
		}
	}

	// Reads the current config and fills the fields with it
	private String loadConfig(Boolean toPreferences) {
		try {
			String readConfig;
			AppUtils.sendMessageWhat(handler, 2);

			readConfig = LowMemoryManager.readMinfree();

			// Show the current settings only when not called silently
			if(!toPreferences) {
				AppUtils.showShortToast(getString(R.string.pop_currentsettings) + ": " + readConfig, mContext);
			}

			// A null or empty config leaves the fields untouched.
			if (readConfig != null && !readConfig.equalsIgnoreCase("")) {
				// split drops trailing empty strings, so "1,2,3,4,5," gives five parts and
				// populate ignores it.
				populate(readConfig.split(Pattern.quote(",")));
			}

			return readConfig;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public void populate(String[] params) {
		// Only a complete set of six values is applied
		// Any other count leaves both the fields and settingsValues unchanged.
		if (params.length==6) {
			settingsValues = params;
			fgaField.setText(params[0]);
			vaField.setText(params[1]);
			scsField.setText(params[2]);
			haField.setText(params[3]);
			cpField.setText(params[4]);
			eaField.setText(params[5]);
			// The fields now hold the raw config values. With pageMode true they are converted
			// with convert(..., false); with pageMode false applyMode converts nothing and the raw
			// values stay.
			applyMode(pageMode, true);
		}
	}

	/**
	 * Get the values of the fields.
	 * @return The current settings as a comma-separated string.
	 */
	public final String getSettings() {
		try {
			// Example: with pageMode true, the fields are converted with convert(..., true), the
			// six values are read, and then convert(..., false) restores the page values, leaving
			// pageMode true throughout.
			if (pageMode) {
				// Send page valeus, we need to change them back to mb.
				applyMode(!pageMode, false );
			}

			// Creates a new array, replacing the one that populate stored.
			settingsValues = new String[6];
			settingsValues[0] = fgaField.getText().toString();
			settingsValues[1] = vaField.getText().toString();
			settingsValues[2] = scsField.getText().toString();
			settingsValues[3] = haField.getText().toString();
			settingsValues[4] = cpField.getText().toString();
			settingsValues[5] = eaField.getText().toString();

			if (pageMode) {
				applyMode(pageMode, false );
			}
	
			String settingsConcat = AppUtils.join(settingsValues, ",");
			return settingsConcat;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	// Methods from fragment
	public final String getName() {
		return fragmentName;
	}

	/** Applies the given mode to the fragment. */
	public static void setModeFor(MinfreeAdvancedFragment ak, Boolean isNewModePageMode, Boolean writeNewMode) {
		// The static helpers below give outside code access to the fragment's private state.
		ak.applyMode(isNewModePageMode, writeNewMode);
	}

	/** Returns the fragment's handler. */
	public static Handler getHandler(MinfreeAdvancedFragment ak) {
		return ak.handler;
	}

	/** Returns the fragment's context. */
	public static Context getContext(MinfreeAdvancedFragment ak) {
		return ak.mContext;
	}

	/** Returns the fragment's current mode. */
	public static Boolean isPageMode(MinfreeAdvancedFragment ak) {
		return ak.pageMode;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
