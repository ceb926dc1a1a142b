package o;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rs.autokiller.ui.processmanager.ProcessListFragmentAbstract;

/**
 * A pull on the list reloads it without the loading layout; the pull ends when the load does.
 */
public final class RefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final ProcessListFragmentAbstract fragment;

	public RefreshListener(ProcessListFragmentAbstract fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.refreshProcessInfo2(true, false);
	}
}
