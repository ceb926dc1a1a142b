package com.rs.autokiller.misc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.Log;

import com.rs.ads.AppConstants;

/**
 * Opens the donation page. If no app can handle the link, the failure is only logged.
 */
final class DonateClickListener implements Preference.OnPreferenceClickListener {
	private final AutoKillerPreferences activity;

	DonateClickListener(AutoKillerPreferences activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.DONATE_URL)));
		} catch (ActivityNotFoundException e) {
			Log.e(AppConstants.LOG_TAG, "No browser installed", e);
		}
		return false;
	}
}
