/*
 * Broadcast receiver that sends a non-empty install referrer extra to analytics as a system event
 * and logs it.
 */
package com.rs.autokiller.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.rs.ads.AppConstants;
import com.rs.ads.EventNames;
import com.rs.autokiller.MyApplication;

public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getExtras().getString("referrer");
		// A null or empty referrer sends nothing.
		if (referrer != null && !referrer.equalsIgnoreCase("")) {
			try {
				// The referrer string becomes the event label exactly as received.
				MyApplication.getTracker().send(
						new HitBuilders.EventBuilder().setCategory(EventNames.SYSTEM)
							.setAction(EventNames.REFERRER).setLabel(referrer).build());
				Log.v(AppConstants.LOG_TAG, "Referrer is: " + referrer);
			} catch (Exception e) {
				Log.e(AppConstants.LOG_TAG, "Problem in InstallReferrerReceiver", e);
			}
		}
	}
}
