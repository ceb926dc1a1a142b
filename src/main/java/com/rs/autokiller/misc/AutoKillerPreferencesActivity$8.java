/*
 * Click handler for the home row: it opens the home page with a view intent built from an
 * AppConstants link.
 */
package com.rs.autokiller.misc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.Log;

import com.rs.ads.AppConstants;

final class AutoKillerPreferencesActivity$8 implements Preference.OnPreferenceClickListener {
	final Activity activity;
	AutoKillerPreferencesActivity$8(Activity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try {
			// The activity only serves as the context that starts the intent.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.HOME_URL)));
		} catch (ActivityNotFoundException e) {
			// If no app can show the page, only a log line is written.
			Log.e(AppConstants.LOG_TAG, "No browser installed", e);
		}
		// False keeps the framework's default click handling.
		return false;
	}
}
