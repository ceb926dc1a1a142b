package com.rs.autokiller.processmanager;

import com.rs.autokiller.processmanager.info.ProcessEntry;

/**
 * UI part of a load: puts the collected processes into the list and closes the wait dialog.
 */
final class UpdateUiRunnable implements Runnable {
	private final ProcessListAbstract activity;

	UpdateUiRunnable(ProcessListAbstract activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.clear();
		synchronized (activity.processList) {
			for (Object entry : activity.processList) {
				activity.adapter.add((ProcessEntry) entry);
			}
		}
		activity.adapter.notifyDataSetChanged();
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}
}
