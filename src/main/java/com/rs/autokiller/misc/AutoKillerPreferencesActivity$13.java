/*
 * Click handler for the "other" row: it opens the developer's page in the app store with a view
 * intent.
 */
package com.rs.autokiller.misc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.Log;

import com.rs.ads.AppConstants;

final class AutoKillerPreferencesActivity$13 implements Preference.OnPreferenceClickListener {
	final Activity activity;
	AutoKillerPreferencesActivity$13(Activity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try {
			// The link is fixed in code, unlike the other link rows, which read theirs from
			// AppConstants.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
		} catch (ActivityNotFoundException e) {
			// When no app can show the store page, the failure is only logged.
			Log.e(AppConstants.LOG_TAG, "No market installed", e);
		}
		// False keeps the framework's default click handling.
		return false;
	}
}
