package com.rs.autokiller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Status codes the tabs post: 0 a job started (progress shown), 1 it ended (progress hidden),
 * 2 the free memory is read again.
 */
final class MainHandler extends Handler {
	private final MainActivity_old activity;

	MainHandler(MainActivity_old activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 0:
			activity.progressBar.setVisibility(View.VISIBLE);
			break;
		case 1:
			activity.progressBar.setVisibility(View.INVISIBLE);
			break;
		case 2:
			MainActivity_old.refreshFreeMemory(activity);
			break;
		}
	}
}
