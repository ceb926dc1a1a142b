/*
 * Click handler for the beta row: it records an analytics click event and then opens the app's
 * testing page in the store with a view intent.
 */
package com.rs.autokiller.misc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.rs.ads.AppConstants;
import com.rs.ads.EventNames;
import com.rs.autokiller.MyApplication;

final class AutoKillerPreferencesActivity$14 implements Preference.OnPreferenceClickListener {
	final Activity activity;
	AutoKillerPreferencesActivity$14(Activity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try {
			// The event is sent before the launch, so a click is counted even when no app can open
			// the page.
			MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory(EventNames.UI_ACTION).setAction(EventNames.CLICK).setLabel("betaLinkClicked").build());
			// The package name is appended to the testing path to form the full link.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/apps/testing/"+"com.rs.autokiller")));
		} catch (ActivityNotFoundException e) {
			// Only ActivityNotFoundException is caught; the user gets no message, only a log line.
			Log.e(AppConstants.LOG_TAG, "No browser installed", e);
		}
		// False keeps the framework's default click handling.
		return false;
	}
}
