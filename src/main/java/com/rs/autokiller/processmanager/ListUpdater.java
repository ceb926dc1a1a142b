package com.rs.autokiller.processmanager;

import android.view.View;

import com.rs.autokiller.processmanager.info.ProcessEntry;

/**
 * UI part of a load: puts the collected processes into the list, hides the spinner, shows the list
 * and ends a pull.
 */
final class ListUpdater implements Runnable {
	private final ProcessListFragmentAbstract fragment;

	ListUpdater(ProcessListFragmentAbstract fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (!fragment.isAdded()) {
			return;
		}
		fragment.adapter.clear();
		synchronized (fragment.processes) {
			for (Object entry : fragment.processes) {
				fragment.adapter.add((ProcessEntry) entry);
			}
		}
		fragment.adapter.notifyDataSetChanged();
		fragment.loadPending = false;
		fragment.loadingView.setVisibility(View.GONE);
		fragment.listView.setVisibility(View.VISIBLE);
		fragment.pullList.onRefreshComplete();
	}
}
