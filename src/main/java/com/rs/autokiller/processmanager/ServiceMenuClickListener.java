package com.rs.autokiller.processmanager;

import com.rs.autokiller.processmanager.info.ProcessEntry;

import quickaction.ActionMenu;

/**
 * Quick actions of the service page: kill, then details, of the selected process.
 */
final class ServiceMenuClickListener implements ActionMenu.OnActionItemClickListener {
	private final ServiceManagerFragment fragment;

	ServiceMenuClickListener(ServiceManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(int position) {
		ProcessEntry entry = fragment.selected;
		if (entry == null) {
			return;
		}
		if (position == 0) {
			fragment.removeProcess(entry);
		} else if (position == 1) {
			fragment.showDetails(entry);
		}
	}
}
