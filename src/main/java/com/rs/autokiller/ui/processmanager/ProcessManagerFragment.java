package com.rs.autokiller.ui.processmanager;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;

import o.OomGroups;
import o.UiUtils;
import o.QuickActionClickListener;
import o.QuickActionItem;
import o.IconClickListener;
import o.IntentFactory;
import o.QuickActionMenu;
import o.AppUtils;
import o.u9ab9$ClassResolver;
import o.ProcessItem;

/**
 * Process list page with a quick-action menu and a context menu whose item ids 0 to 5 map to kill,
 * lower oom, details, app info, uninstall and switch-to, in the same order as the quick actions.
 */
public class ProcessManagerFragment extends ProcessListFragmentAbstract{

	public static String fragmentName;
    public static int pagePosition = 2;

    public static ProcessManagerFragment newInstance() {
		return new ProcessManagerFragment();
	}

    private QuickActionMenu menuAdapter;

    /**
     * Static accessors let the listener classes reach the private menu and dialog.
     */
    public static QuickActionMenu getMenuAdapter(ProcessManagerFragment fragment) {
        return fragment.menuAdapter;
    }

    public static void showDetailsFor(ProcessManagerFragment fragment, ProcessItem process) {
        fragment.showDetailsDialog(process);
    }

	@Override
	public final String getName() {
		return fragmentName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
        menuAdapter = new QuickActionMenu(getActivity());

        // The order of addItem calls defines the positions the click listener receives.
        QuickActionItem item1 = new QuickActionItem();
        item1.title = getString(R.string.procman_cont_kill);
        item1.icon = getResources().getDrawable(R.drawable.ic_qa_kill_process);
        QuickActionItem item2 = new QuickActionItem();
        item2.title = getString(R.string.procman_cont_oom);
        item2.icon = getResources().getDrawable(R.drawable.ic_qa_lower_oom_value);
        QuickActionItem item3 = new QuickActionItem();
        item3.title = getString(R.string.procman_cont_more);
        item3.icon = getResources().getDrawable(R.drawable.ic_qa_more_info);
        QuickActionItem item4 = new QuickActionItem();
        item4.title = getString(R.string.procman_cont_info);
        item4.icon = getResources().getDrawable(R.drawable.ic_qa_app_details);
        QuickActionItem item5 = new QuickActionItem();
        item5.title = getString(R.string.procman_cont_uninstall);
        item5.icon = getResources().getDrawable(R.drawable.ic_qa_uninstall_app);
        QuickActionItem item6 = new QuickActionItem();
        item6.title = getString(R.string.procman_cont_switchto);
        item6.icon = getResources().getDrawable(R.drawable.ic_qa_switch_to_app);

        menuAdapter.addItem(item1);
        menuAdapter.addItem(item2);
        menuAdapter.addItem(item3);
        menuAdapter.addItem(item4);
        menuAdapter.addItem(item5);
        menuAdapter.addItem(item6);

        menuAdapter.onItemClickListener = new QuickActionClickListener(this);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected final void bindItem(final ProcessItem item, final ViewHolder holder) {
		if (holder.icon != null) {
			holder.icon.setImageDrawable(item.loadIcon(packageManager, defaultIcon));
			holder.icon.setTag(item);
            holder.icon.setOnClickListener(new IconClickListener(this));
		}
		if (holder.name != null) {
			holder.name.setText(item.label);
            holder.name.setSelected(true);
		}

		if (holder.memory != null) {
			// An empty memory string is shown blank instead of " MB".
			holder.memory.setText(item.memory.equalsIgnoreCase("") ? "" : item.memory + " MB");
		}
		if (holder.details != null) {
			holder.details.setText("(" + (item.oomAdj != null ? "oom: " + item.oomAdj + ", " : "") + "pid: " + item.pid + ")");
		}
		if (holder.oomGroup != null) {
			if (item.oomAdj != null) {
				// An oom value of -17 is marked as ignored.
				holder.oomGroup.setText(OomGroups.getGroupName(item.getOomGroup()) + (item.oomAdj == -17 ? " (Ignored)" : ""));
			}
		}

		holder.row.setBackgroundResource(com.rs.autokiller.R.drawable.row_bg_black);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		menu.setHeaderTitle(R.string.procman_cont_head);
		menu.add(ProcessListFragmentAbstract.contextMenuGroup, 0, 0, R.string.procman_cont_kill);
		menu.add(ProcessListFragmentAbstract.contextMenuGroup, 1, 0, R.string.procman_cont_oom);
		menu.add(ProcessListFragmentAbstract.contextMenuGroup, 2, 0, R.string.procman_cont_more);
		menu.add(ProcessListFragmentAbstract.contextMenuGroup, 3, 0, R.string.procman_cont_info);
        menu.add(ProcessListFragmentAbstract.contextMenuGroup, 4, 0, R.string.procman_cont_uninstall);
        menu.add(ProcessListFragmentAbstract.contextMenuGroup, 5, 0, R.string.procman_cont_switchto);

	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		try {
			super.onContextItemSelected(item);
			if (item.getGroupId() == ProcessListFragmentAbstract.contextMenuGroup) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				try {
					// The list position is shifted by one, so the adapter is indexed as if a
					// header row occupies position 0; a stale position ends in the no-such-process
					// message.
					ProcessItem pName = processAdapter.getItem(info.position - 1);
					switch (item.getItemId()) {
					case 0:
						killProcess(pName);
						break;
					case 1:
						// Passes -17, the same value shown elsewhere as ignored.
						lowerOOM(pName, -17);
						break;
					case 2:
						showDetailsDialog(pName);
						break;
					case 3:
                        startActivity(IntentFactory.createAppDetailsIntent(pName.processName));
						break;

					case 4:
						startActivity(IntentFactory.createUninstallIntent(pName.processName));
						break;
					case 5:
						startActivity(IntentFactory.createSwitchToIntent(mContext, pName.processName));
						break;

					}
				} catch (ArrayIndexOutOfBoundsException e) {
					AppUtils.showMessage(getString(R.string.pop_nosuchprocess), mContext);
				} catch (IndexOutOfBoundsException e) {
					AppUtils.showMessage(getString(R.string.pop_nosuchprocess), mContext);
				} catch (Exception e) {
					// Other failures are logged and the item still counts as handled.
					Log.e((String) u9ab9$ClassResolver.forName("o.\ua034").getField("LOG_TAG").get(null),
							"Error at context item select item id:" + item.getItemId(), e);
				}
				// True only for this menu group; other groups return false to let other handlers
				// run.
				return true;
			}
			return false;
		} catch (Throwable error) {
			throw rethrow(error);
		}
	}

	private void showDetailsDialog(ProcessItem pName) {
		Drawable drawable = pName.loadIcon(packageManager,
                defaultIcon);
		// The dialog reads its icon, title and message from static fields, so they must be set
		// before showDialog(8).
		MainActivity.dialogIcon = drawable;
		MainActivity.dialogTitle = pName.label + " " + getString(R.string.dialog_details);

		StringBuilder text = new StringBuilder();
		text.append("Name: " + pName.label + "\n\n");
		text.append("Package: " + pName.processName + "\n");
		text.append("Pid: " + pName.pid + "\n");
		if (!pName.memory.equalsIgnoreCase(""))
			text.append("Memory: " + pName.memory + " MB\n");
		if (pName.oomAdj != null) {
			text.append("OOM: " + pName.oomAdj + "\n");
			text.append("OOM group: " + OomGroups.getGroupName(pName.getOomGroup())
					+ (pName.oomAdj == -17 ? " (Ignored)" : "") + "\n");
		}

		// Processes without running-app info report an importance of -1.
		int importance = pName.info instanceof ActivityManager.RunningAppProcessInfo ? ((ActivityManager.RunningAppProcessInfo) pName.info).importance : -1;

		text.append("Importance: " + UiUtils.importanceToString(importance) + "\n");

		MainActivity.dialogMessage = text.toString();
		getActivity().showDialog(8);
	}

	// Throws a checked throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
