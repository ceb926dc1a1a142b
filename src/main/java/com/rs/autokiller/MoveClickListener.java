package com.rs.autokiller;

import android.content.DialogInterface;
import android.util.Log;

import com.rs.ads.AppConstants;
import com.rs.ads.IntentUtils;

/**
 * "Move it" on the external-storage dialog: opens the app's details page, where it can be moved,
 * and closes the app.
 */
final class MoveClickListener implements DialogInterface.OnClickListener {
	private final MainActivity_old activity;

	MoveClickListener(MainActivity_old activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			activity.startActivity(IntentUtils.getAppDetailsIntent(activity.getPackageName()));
			activity.finish();
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, "Error while handling action", e);
		}
	}
}
