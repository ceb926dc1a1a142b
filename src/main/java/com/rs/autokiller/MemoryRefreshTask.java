package com.rs.autokiller;

import com.rs.ads.AppUtils;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and asks the activity's handler to read the free memory again.
 */
final class MemoryRefreshTask extends TimerTask {
	private final MainActivity_old activity;

	MemoryRefreshTask(MainActivity_old activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AppUtils.sendMessageWhat(activity.handler, 2);
	}
}
