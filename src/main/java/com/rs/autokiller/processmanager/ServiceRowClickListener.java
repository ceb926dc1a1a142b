package com.rs.autokiller.processmanager;

import android.view.View;

import com.rs.autokiller.processmanager.info.ProcessEntry;

/**
 * Row icon click: selects the row's process (the icon's tag) and shows the quick actions at the
 * icon.
 */
final class ServiceRowClickListener implements View.OnClickListener {
	private final ServiceManagerFragment fragment;

	ServiceRowClickListener(ServiceManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.selected = (ProcessEntry) v.getTag();
		fragment.contextMenu.show(v);
	}
}
