/*
 * Click handler for the clear row: it empties the stored custom preset, reloads Settings2 so it
 * picks up the empty value, confirms with a toast and closes the screen.
 */
package com.rs.autokiller.misc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.rs.ads.AppUtils;
import com.rs.autokiller.R;

final class ClearCustomPresetClickListener implements Preference.OnPreferenceClickListener {
	final Activity activity;
	ClearCustomPresetClickListener(Activity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Resets the custom preset.
		SharedPreferences p = Settings2.getInstance(
				activity.getApplicationContext()).prefs;
		SharedPreferences.Editor e = p.edit();
		e.putString("customSetting", "");
		// apply writes to disk in the background but updates the in-memory preferences at once, so
		// the load below already reads the empty string.
		e.apply();

		// Reinitializes the settings set.
		Settings2.getInstance(activity.getApplicationContext()).load(
				activity.getApplicationContext());

		AppUtils.showShortToast(
				activity.getString(R.string.pop_custompresetrestore),
				activity.getApplicationContext());
		// Finishes this activity.
		activity.finish();
		// Returns false; the activity is already finishing.
		return false;
	}
}
