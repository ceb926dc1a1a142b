package com.rs.autokiller.processmanager;

import android.view.View;

import com.rs.autokiller.processmanager.info.ProcessEntry;

/**
 * Row icon click: selects the row's process (the icon's tag) and shows the quick actions at the
 * icon.
 */
final class IconClickListener implements View.OnClickListener {
	private final ServiceManagerActivity activity;

	IconClickListener(ServiceManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectedProcess = (ProcessEntry) v.getTag();
		activity.actionMenu.show(v);
	}
}
