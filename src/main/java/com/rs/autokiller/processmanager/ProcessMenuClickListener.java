package com.rs.autokiller.processmanager;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.rs.ads.AppConstants;
import com.rs.ads.IntentUtils;
import com.rs.autokiller.processmanager.info.ProcessEntry;

import quickaction.ActionMenu;

/**
 * Quick actions of the process page, in the order of its context menu: kill, lower oom, details,
 * app info, uninstall, switch to; each acts on the selected process.
 */
final class ProcessMenuClickListener implements ActionMenu.OnActionItemClickListener {
	private final ProcessManagerFragment fragment;

	ProcessMenuClickListener(ProcessManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(int position) {
		ProcessEntry entry = fragment.selected;
		if (entry == null) {
			return;
		}
		try {
			switch (position) {
			case 0:
				fragment.removeProcess(entry);
				break;
			case 1:
				fragment.setOomAdj(entry, -17);
				break;
			case 2:
				fragment.showDetails(entry);
				break;
			case 3:
				fragment.startActivity(IntentUtils.getAppDetailsIntent(entry.processName));
				break;
			case 4:
				fragment.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + entry.processName)));
				break;
			case 5:
				fragment.startActivity(IntentUtils.getLaunchIntent(fragment.mContext, entry.processName));
				break;
			}
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, "Error at quick action " + position, e);
		}
	}
}
