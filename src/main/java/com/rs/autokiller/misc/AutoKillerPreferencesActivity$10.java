/*
 * Click handler for the privacy row: it opens the privacy page by sending a view intent for that
 * link to any app that can show it.
 */
package com.rs.autokiller.misc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.Log;

import com.rs.ads.AppConstants;

final class AutoKillerPreferencesActivity$10 implements Preference.OnPreferenceClickListener {
	final AutoKillerPreferencesActivity activity;
	AutoKillerPreferencesActivity$10(AutoKillerPreferencesActivity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try {
			// The activity field is used only as the context to start the view intent.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.PRIVACY_URL)));
		} catch (ActivityNotFoundException e) {
			// If no app can handle the link, the error is only logged and the user sees nothing.
			Log.e(AppConstants.LOG_TAG, "No browser installed", e);
		}
		// Returning false leaves the click unhandled, so the framework's remaining click handling
		// for the row still runs.
		return false;
	}
}
