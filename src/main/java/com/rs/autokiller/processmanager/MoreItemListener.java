package com.rs.autokiller.processmanager;

import com.rs.autokiller.processmanager.info.ProcessEntry;

import quickaction.ActionMenu;

/**
 * Quick actions of the service screen: kill, then details, of the selected process.
 */
final class MoreItemListener implements ActionMenu.OnActionItemClickListener {
	private final ServiceManagerActivity activity;

	MoreItemListener(ServiceManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(int position) {
		ProcessEntry entry = activity.selectedProcess;
		if (entry == null) {
			return;
		}
		if (position == 0) {
			activity.killProcess(entry);
		} else if (position == 1) {
			activity.showProcessDetails(entry);
		}
	}
}
