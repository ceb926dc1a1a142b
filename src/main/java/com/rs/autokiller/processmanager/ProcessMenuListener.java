package com.rs.autokiller.processmanager;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.rs.ads.AppConstants;
import com.rs.ads.IntentUtils;
import com.rs.autokiller.processmanager.info.ProcessEntry;

import quickaction.ActionMenu;

/**
 * Quick actions of the process screen, in the order of its context menu: kill, lower oom, details,
 * app info, uninstall, switch to; each acts on the selected process.
 */
final class ProcessMenuListener implements ActionMenu.OnActionItemClickListener {
	private final ProcessManagerActivity activity;

	ProcessMenuListener(ProcessManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(int position) {
		ProcessEntry entry = activity.selectedProcess;
		if (entry == null) {
			return;
		}
		try {
			switch (position) {
			case 0:
				activity.killProcess(entry);
				break;
			case 1:
				activity.setOomAdj(entry, -17);
				break;
			case 2:
				activity.showProcessDetails(entry);
				break;
			case 3:
				activity.startActivity(IntentUtils.getAppDetailsIntent(entry.processName));
				break;
			case 4:
				activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + entry.processName)));
				break;
			case 5:
				activity.startActivity(IntentUtils.getLaunchIntent(activity, entry.processName));
				break;
			}
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, "Error at quick action " + position, e);
		}
	}
}
