package com.rs.autokiller;

import android.os.AsyncTask;
import android.util.Log;

import com.rs.ads.AppConstants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the remote config from the given URL off the UI thread; once it has been read the banner
 * is updated with a notice.
 */
final class ConfigFetchTask extends AsyncTask<String, Void, Boolean> {
	private final MainActivity_old activity;

	ConfigFetchTask(MainActivity_old activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				int total = 0;
				for (int n; (n = in.read(buffer)) > 0; ) {
					total += n;
				}
				Log.i(AppConstants.LOG_TAG, "config read: " + total + " bytes");
				return true;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, "config fetch failed", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean read) {
		if (read && !activity.isFinishing()) {
			MainActivity_old.updateBannerWithNotice(activity);
		}
	}
}
