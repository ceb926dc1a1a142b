/*
 * Click handler for the recommended row: it sends an analytics click event, then starts the in-app
 * list of recommended apps with an explicit intent.
 */
package com.rs.autokiller.misc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.Preference;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.rs.ads.AppConstants;
import com.rs.ads.EventNames;
import com.rs.applist.ApplistActivity;
import com.rs.autokiller.MyApplication;

final class AutoKillerPreferencesActivity$9 implements Preference.OnPreferenceClickListener {
	/**
	 * Typed as the preferences activity, not a plain Activity, because the launch reads its
	 * context field.
	 */
	final AutoKillerPreferencesActivity activity;
	AutoKillerPreferencesActivity$9(AutoKillerPreferencesActivity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try {
			// The event is sent first, so it is recorded even if the launch below fails.
			MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory(EventNames.UI_ACTION).setAction(EventNames.CLICK).setLabel("recommended apps clicked").build());
			// activity.context is set at the start of onCreate, before this listener is
			// registered, so it is not null when a click arrives.
			activity.startActivity(new Intent(activity.context, ApplistActivity.class));
		} catch (ActivityNotFoundException e) {
			// A failed launch is only logged.
			Log.e(AppConstants.LOG_TAG, "couldn't start ApplistActivity", e);
		}
		return false;
	}
}
