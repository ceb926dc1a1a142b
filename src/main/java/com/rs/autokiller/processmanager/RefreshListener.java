package com.rs.autokiller.processmanager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A pull on the list reloads it without the loading spinner; the pull ends when the load does.
 */
final class RefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final ProcessListFragmentAbstract fragment;

	RefreshListener(ProcessListFragmentAbstract fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.loadProcesses(true, false);
	}
}
