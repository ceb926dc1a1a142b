/*
 * Maps quick-action positions of the service page to actions on fragment.selectedProcess: 0
 * removes the process, 1 opens its details, and any other position does nothing.
 */
package o;

import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.autokiller.ui.processmanager.ServiceManagerFragment;

import quickaction.ActionMenu;

/**
 * Quick actions of the service page: kill, then details, of the selected process.
 */
public final class ActionMenuListener implements ActionMenu.OnActionItemClickListener {
	private final ServiceManagerFragment fragment;

	public ActionMenuListener(ServiceManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(int position) {
		ProcessEntry process = fragment.selectedProcess;
		// A null selection makes the click a no-op.
		if (process == null) {
			return;
		}
		if (position == 0) {
			fragment.removeProcess(process);
		} else if (position == 1) {
			ServiceManagerFragment.openDetails(fragment, process);
		}
	}
}
