/*
 * Shows running processes as list rows with icon, label, memory, OOM adjustment and pid, and
 * offers six actions on a process through a long-press context menu. The six actions are kill,
 * lower OOM priority, show details, open app settings, uninstall and switch to the app. A
 * quick-action popup with the same six items in the same order is also built; its clicks go to a
 * QuickActionClickListener, and row icon taps go to an IconClickListener. The details action fills
 * static fields on MainActivity and then asks the activity to show dialog 8.
 */
package com.rs.autokiller.ui.processmanager;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.ads.AppUtils;
import com.rs.ads.IntentUtils;

import o.QuickActionClickListener;
import o.IconClickListener;
import o.ReflectionUtil;

import quickaction.ActionItem;
import quickaction.ActionMenu;

public class ProcessManagerFragment extends ProcessListFragmentAbstract{

	/**
	 * Static, so every instance reports the same title through getTitle.
	 */
	public static String fragmentName;
    public static int pagePosition = 2;

    public static ProcessManagerFragment newInstance() {
		return new ProcessManagerFragment();
	}

    private ActionMenu menuAdapter;

    /**
     * Static accessor that lets other classes, such as the click listeners, reach the private
     * popup menu.
     */
    public static ActionMenu getMenuAdapter(ProcessManagerFragment fragment) {
        return fragment.menuAdapter;
    }

    /**
     * Static entry point to the private details dialog, so code outside this class can open it for
     * a given process.
     */
    public static void showDetailsFor(ProcessManagerFragment fragment, ProcessEntry process) {
        fragment.showDetailsDialog(process);
    }

	@Override
	public final String getTitle() {
		return fragmentName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
        // The popup menu is rebuilt each time the view is created, so it is tied to the current
        // activity.
        menuAdapter = new ActionMenu(getActivity());

        ActionItem item1 = new ActionItem();
        item1.title = getString(R.string.procman_cont_kill);
        item1.icon = getResources().getDrawable(R.drawable.ic_qa_kill_process);
        ActionItem item2 = new ActionItem();
        item2.title = getString(R.string.procman_cont_oom);
        item2.icon = getResources().getDrawable(R.drawable.ic_qa_lower_oom_value);
        ActionItem item3 = new ActionItem();
        item3.title = getString(R.string.procman_cont_more);
        item3.icon = getResources().getDrawable(R.drawable.ic_qa_more_info);
        ActionItem item4 = new ActionItem();
        item4.title = getString(R.string.procman_cont_info);
        item4.icon = getResources().getDrawable(R.drawable.ic_qa_app_details);
        ActionItem item5 = new ActionItem();
        item5.title = getString(R.string.procman_cont_uninstall);
        item5.icon = getResources().getDrawable(R.drawable.ic_qa_uninstall_app);
        ActionItem item6 = new ActionItem();
        item6.title = getString(R.string.procman_cont_switchto);
        item6.icon = getResources().getDrawable(R.drawable.ic_qa_switch_to_app);

        // The items are added in the same order as the context menu ids 0 to 5: kill, OOM, more,
        // info, uninstall, switch to.
        menuAdapter.addActionItem(item1);
        menuAdapter.addActionItem(item2);
        menuAdapter.addActionItem(item3);
        menuAdapter.addActionItem(item4);
        menuAdapter.addActionItem(item5);
        menuAdapter.addActionItem(item6);

        menuAdapter.setOnActionItemClickListener(new QuickActionClickListener(this));

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected final void updateRow(final ProcessEntry item, final ViewHolder holder) {
		if (holder.iconView != null) {
			holder.iconView.setImageDrawable(item.getAppIcon(packageManager, defaultIcon));
			holder.iconView.setTag(item);
            holder.iconView.setOnClickListener(new IconClickListener(this));
		}
		if (holder.titleView != null) {
			holder.titleView.setText(item.label);
            holder.titleView.setSelected(true);
		}

		if (holder.memView != null) {
			// An empty memory string leaves the cell blank; a value such as "42" is shown as "42
			// MB".
			holder.memView.setText(item.memoryMb.equalsIgnoreCase("") ? "" : item.memoryMb + " MB");
		}
		if (holder.statusView != null) {
			// With oomAdj 5 and pid 1234 this shows "(oom: 5, pid: 1234)"; with a null oomAdj it
			// shows only "(pid: 1234)".
			holder.statusView.setText("(" + (item.oomAdj != null ? "oom: " + item.oomAdj + ", " : "") + "pid: " + item.pid + ")");
		}
		if (holder.detailsView != null) {
			if (item.oomAdj != null) {
				// The value -17 is the one the OOM action assigns, and it is marked " (Ignored)".
				holder.detailsView.setText(LowMemoryManager.describeAdj(item.getOomLevel()) + (item.oomAdj == -17 ? " (Ignored)" : ""));
			}
		}

		holder.rowLayout.setBackgroundResource(com.rs.autokiller.R.drawable.row_bg_black);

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
					// The menu position minus one is used as the adapter index, so position 0 asks
					// for index -1. An index that is out of range ends in the catch clauses below
					// and shows the "no such process" toast.
					ProcessEntry pName = adapter.getItem(info.position - 1);
					switch (item.getItemId()) {
					case 0:
						removeProcess(pName);
						break;
					case 1:
						// Sets the process's OOM priority to -17, the value that rows and the
						// details dialog label as ignored.
						setProcessPriority(pName, -17);
						break;
					case 2:
						showDetailsDialog(pName);
						break;
					case 3:
                        startActivity(IntentUtils.getAppDetailsIntent(pName.processName));
						break;

					case 4:
						// The process name is used as the package name in a "package:" URI, so the
						// system uninstall screen opens for that package.
						startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pName.processName)));
						break;
					case 5:
						startActivity(IntentUtils.getLaunchIntent(mContext, pName.processName));
						break;

					}
				} catch (ArrayIndexOutOfBoundsException e) {
					// ArrayIndexOutOfBoundsException is a subclass of IndexOutOfBoundsException,
					// so both clauses react the same way.
					AppUtils.showShortToast(getString(R.string.pop_nosuchprocess), mContext);
				} catch (IndexOutOfBoundsException e) {
					AppUtils.showShortToast(getString(R.string.pop_nosuchprocess), mContext);
				} catch (Exception e) {
					// The log tag is read by reflection from a static LOG_TAG field. The lookup
					// can throw checked exceptions, and the outer catch passes them on through
					// rethrow.
					Log.e((String) ReflectionUtil.loadClass("com.rs.ads.AppConstants").getField("LOG_TAG").get(null),
							"Error at context item select item id:" + item.getItemId(), e);
				}
				// Items in this group report the event as handled even when the action failed;
				// items from other groups return false.
				return true;
			}
			return false;
		} catch (Throwable error) {
			// Lets checked exceptions from the reflective tag lookup leave this method, which
			// declares none.
			throw rethrow(error);
		}
	}

	private void showDetailsDialog(ProcessEntry pName) {
		Drawable drawable = pName.getAppIcon(packageManager,
                defaultIcon);
		// The icon, title and message are stored in static fields before showDialog, so they are
		// in place when the activity builds dialog 8.
		MainActivity.dialogIcon = drawable;
		MainActivity.dialogTitle = pName.label + " " + getString(R.string.dialog_details);

		StringBuilder text = new StringBuilder();
		text.append("Name: " + pName.label + "\n\n");
		text.append("Package: " + pName.processName + "\n");
		text.append("Pid: " + pName.pid + "\n");
		if (!pName.memoryMb.equalsIgnoreCase(""))
			text.append("Memory: " + pName.memoryMb + " MB\n");
		if (pName.oomAdj != null) {
			text.append("OOM: " + pName.oomAdj + "\n");
			text.append("OOM group: " + LowMemoryManager.describeAdj(pName.getOomLevel())
					+ (pName.oomAdj == -17 ? " (Ignored)" : "") + "\n");
		}

		// Importance is -1 when the process info is not a RunningAppProcessInfo; that value is
		// passed on to getImportanceName like any other.
		int importance = pName.info instanceof ActivityManager.RunningAppProcessInfo ? ((ActivityManager.RunningAppProcessInfo) pName.info).importance : -1;

		text.append("Importance: " + AutoKillerUtils.getImportanceName(importance) + "\n");

		MainActivity.dialogMessage = text.toString();
		getActivity().showDialog(8);
	}

	// Throws a checked throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
