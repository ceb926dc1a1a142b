package o;

import android.view.View;

import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.autokiller.ui.processmanager.ProcessListFragmentAbstract;
import com.rs.autokiller.ui.processmanager.ProcessManagerFragment;
import com.rs.autokiller.ui.processmanager.ServiceManagerFragment;

import quickaction.ActionMenu;

/**
 * Row icon click: selects the row's process (the icon's tag) and shows the page's quick actions
 * at the icon.
 */
public final class IconClickListener implements View.OnClickListener {
	private final ProcessListFragmentAbstract fragment;
	private final ActionMenu menu;

	public IconClickListener(ProcessManagerFragment fragment) {
		this.fragment = fragment;
		this.menu = ProcessManagerFragment.getMenuAdapter(fragment);
	}

	public IconClickListener(ServiceManagerFragment fragment) {
		this.fragment = fragment;
		this.menu = ServiceManagerFragment.getActionMenu(fragment);
	}

	@Override
	public void onClick(View v) {
		fragment.selectedProcess = (ProcessEntry) v.getTag();
		menu.show(v);
	}
}
