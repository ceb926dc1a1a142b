/*
 * Lists running services through the shared process-list base class, which onCreate switches from
 * processes to services; this class adds its own row binding, details dialog and context menu. A
 * row's icon and the menu's details item both call showServiceDetails, which sets MainActivity's
 * static dialog fields and then asks the activity for dialog 8, so those fields must be set first.
 * The menu adds kill and details under serviceMenuGroupId, and onContextItemSelected acts only on
 * items of that group.
 */
package com.rs.autokiller.ui.process;

import android.app.ActivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;

/**
 * A fragment class displaying running services
 *
 */
public final class ProcessListFragment2 extends ProcessListFragment {

	/**
	 * Static, so every instance shares it; getTitle returns it, and nothing in this class assigns
	 * it.
	 */
	public static String tag;
	/**
	 * Context menu group of this tab. The process tab is alive at the same time and takes every
	 * item of contextMenuGroupId, so this tab uses another group.
	 */
	public static int serviceMenuGroupId = 1;

	/**
	 * Takes no arguments, so nothing is passed to the fragment through a bundle.
	 */
	public static ProcessListFragment2 newInstance() {
		ProcessListFragment2 fragment = new ProcessListFragment2();
		return fragment;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Switches the shared list base class from processes to services before the list is loaded.
		showProcesses = false;
		showServices = true;
	}

	/**
	 * Shows a modal dialog for the service
	 * @param entry
	 */
	private void showServiceDetails(final ProcessEntry entry) {
		// These fields are static on MainActivity, and dialog 8 is built from them, so all three
		// are set before showDialog at the end.
		MainActivity.dialogIcon = entry.getAppIcon(packageManager, defaultIcon);
		MainActivity.dialogMessage = entry.label + " " + getString(R.string.dialog_details);
		final StringBuilder sb = new StringBuilder();
		sb.append("Name: ").append(entry.processName).append("\n\n");
		sb.append("Container: ").append(entry.label).append("\n");
		sb.append("Pid: ").append(entry.pid).append("\n");
		// An empty memoryMb leaves the Memory line out; memoryMb must not be null, because
		// equalsIgnoreCase is called on it.
		if(!entry.memoryMb.equalsIgnoreCase(""))
			sb.append("Memory: ").append(entry.memoryMb).append(" MB").append("\n");
		// oomAdj is an object that can be null, and then both OOM lines are left out.
		if(entry.oomAdj != null) {
			sb.append("OOM: ").append(entry.oomAdj).append("\n");
			sb.append("OOM group: ").append(LowMemoryManager.describeAdj(entry.getOomLevel()));
			// Only the value -17 gets the suffix; for example oomAdj -17 gives "OOM group: " plus
			// the description, then " (Ignored)".
			sb.append(entry.oomAdj==-17 ? " (Ignored)" : "").append("\n");
		}
		// When getServiceInfo gives null, the four service lines are left out.
		final ActivityManager.RunningServiceInfo service = entry.getServiceInfo();
		if (service != null) {
			sb.append("Clients count: ").append(service.clientCount).append("\n");
			sb.append("Crash count: ").append(service.crashCount).append("\n");
			sb.append("Foreground process: ").append(service.foreground).append("\n");
			sb.append("Started explicitly: ").append(service.started).append("\n");
		}
		// The full detail text goes into dialogTitle, while dialogMessage holds the label plus the
		// details heading.
		MainActivity.dialogTitle = sb.toString();
		getActivity().showDialog(8);
	}

	@Override
	public final String getTitle() {
		return tag;
	}

	@Override
	protected final void bindRow(final ProcessEntry entry,
			ProcessRowHolder holder) {
		// Each view is checked for null before use, but rowLayout is not, so every holder must
		// have one.
		if (holder.icon != null) {
			holder.icon.setImageDrawable(entry.getAppIcon(packageManager, defaultIcon));
			// The entry is stored as the icon's tag and is also captured by the click listener.
			holder.icon.setTag(entry);
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					showServiceDetails(entry);
				}
			});
		}

		// Service rows show the process name as the title; the label is the "Container" in the details.
		if (holder.titleView != null) {
			holder.titleView.setText(entry.processName);
			holder.titleView.setSelected(true);
		}

		if (holder.memoryView != null)
			holder.memoryView.setText(entry.memoryMb.equalsIgnoreCase("") ? "" : (entry.memoryMb.concat(" MB")));

		if (holder.statusView != null)
			holder.statusView.setText("(" + (entry.oomAdj != null ? "oom: " + entry.oomAdj + ", " : "") + "pid: " + entry.pid + ")");

		final ActivityManager.RunningServiceInfo service = entry.getServiceInfo();
		// With no service info the details view is not set at all.
		if (holder.detailsView != null && service != null)
			holder.detailsView.setText("Clients: " + service.clientCount);

		holder.rowLayout.setBackgroundResource(R.drawable.row_bg_brown);
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		// Items of other groups return false here, after super has already seen them.
		if (item.getGroupId() != serviceMenuGroupId)
			return false;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		try {
			// info.position is used as the adapter index, so a list that shrank after the menu
			// opened ends in the nosuchprocess toast below.
			final ProcessEntry entry = adapter.getItem(info.position);
			switch (item.getItemId()) {
			case modeKill:
				removeProcess(entry);
				break;
			case modeMore:
				showServiceDetails(entry);
				break;
			}
		} catch (IndexOutOfBoundsException e) {
			AppUtils.showToast(getString(R.string.pop_nosuchprocess), context, Toast.LENGTH_LONG);
		} catch (Exception e) {
			// Any other failure is logged with the item id.
			Log.e(AppConstants.TAG, "Error at context item select item id:" + item.getItemId(), e);
		}
		// True is returned even after a caught failure, so the selection counts as handled.
		return true;
	}

	/**
	 * The context menu for a service row: only kill and details apply to services
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The header and the two items are added after super, which may add its own items first.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.procman_cont_head);
		menu.add(serviceMenuGroupId, modeKill, 0, R.string.procman_cont_kill);
		menu.add(serviceMenuGroupId, modeMore, 0, R.string.procman_cont_more);
	}
}
