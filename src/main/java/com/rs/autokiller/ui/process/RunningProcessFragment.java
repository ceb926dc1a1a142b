/*
 * Shows running processes as list rows and acts on them through a per-row context menu. The base
 * class loads and sorts the entries; this class binds each entry to a row, builds the details text
 * and runs the chosen menu action. Tapping a row icon or choosing the details item fills static
 * fields on MainActivity and then asks the activity to show dialog 8. The context menu items use
 * the base class mode constants as their ids, and onContextItemSelected switches on those same
 * constants.
 */
package com.rs.autokiller.ui.process;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.IntentUtils;
import com.rs.ads.ShellRunner;

/**
 * A fragment class displaying running processes
 *
 */
public final class RunningProcessFragment extends ProcessListFragment {
	
	/**
	 * Static, so every instance returns the same value from getTitle; it is null unless assigned.
	 */
	public static String title;
	public static int position = 2;

	public static RunningProcessFragment newInstance() {
        RunningProcessFragment fragment = new RunningProcessFragment();
        return fragment;
    }
	
	/**
	 * Shows a modal dialog for the process
	 * @param entry
	 */
	private void showProcessDetails(final ProcessEntry entry) {
		// The three MainActivity static fields are read when dialog 8 is built, so they must all
		// be set before showDialog is called.
		MainActivity.dialogIcon = entry.getAppIcon(packageManager, defaultIcon);
		MainActivity.dialogMessage = entry.label + " " + getString(R.string.dialog_details);
		final StringBuilder sb = new StringBuilder();
		sb.append("Name: ").append(entry.label).append("\n\n");
		sb.append("Package: ").append(entry.processName).append("\n");
		sb.append("Pid: ").append(entry.pid).append("\n");
		// An empty memoryMb means no memory reading, so the Memory line is left out of the
		// details.
		if(!entry.memoryMb.equalsIgnoreCase(""))
			sb.append("Memory: ").append(entry.memoryMb).append(" MB").append("\n");
		if(entry.oomAdj != null) {
			sb.append("OOM: ").append(entry.oomAdj).append("\n");
			sb.append("OOM group: ").append(LowMemoryManager.describeAdj(entry.getOomLevel()));
			// An oomAdj of exactly -17 gets the " (Ignored)" suffix, both here and in the row's
			// details view.
			sb.append(entry.oomAdj==-17 ? " (Ignored)" : "").append("\n");
		}
		sb.append("Importance: ").append(AutoKillerUtils.getImportanceName(entry.getImportance())).append("\n");
		MainActivity.dialogTitle = sb.toString();
		getActivity().showDialog(8);
	}	

	@Override
	public final String getTitle() {
		return title;
	}

	@Override
	protected final void bindRow(final ProcessEntry entry,
			ProcessRowHolder holder) {
		if (holder.icon != null) {
			holder.icon.setImageDrawable(entry.getAppIcon(packageManager, defaultIcon));
			holder.icon.setTag(entry);
			// A new listener is set on every bind, so a recycled row's icon opens the details of
			// the entry bound now, not the one it showed before.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					showProcessDetails(entry);
				}
			});
		}
		
		if (holder.titleView != null) {
			holder.titleView.setText(entry.label);
			holder.titleView.setSelected(true);
		}

		if (holder.memoryView != null)
			holder.memoryView.setText(entry.memoryMb.equalsIgnoreCase("") ? "" : (entry.memoryMb.concat(" MB")));
		
		if (holder.statusView != null) {
			// With oomAdj 5 and pid 123 the text is "(oom: 5, pid: 123)"; with a null oomAdj it is
			// "(pid: 123)".
			StringBuilder sb = new StringBuilder();
			String oom = "";
			sb.append("(");
			if (entry.oomAdj != null)
				oom = "oom: " + entry.oomAdj + ", ";

			sb.append(oom);

			sb.append("pid: ").append(entry.pid).append(")");
			holder.statusView.setText(sb.toString());
		}
		if (holder.detailsView != null && entry.oomAdj != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(LowMemoryManager.describeAdj(entry.getOomLevel()));
			sb.append(entry.oomAdj==-17 ? " (Ignored)" : "");
			holder.detailsView.setText(sb.toString());
		}

		holder.rowLayout.setBackgroundResource(R.drawable.row_bg_black);
	}
	
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		// Items from another group return false, so menu dispatch can go on to other handlers.
		if (item.getGroupId() != contextMenuGroupId)
			return false;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		try {
			final ProcessEntry entry = adapter.getItem(info.position);
			String processName;
			switch (item.getItemId()) {
			case modeKill:
				removeProcess(entry);
				break;
			case modeOom:
				// Writes -17 to the process's oom_adj through an asynchronous shell command.
				// entry.oomAdj is changed at once, before the command finishes.
				// ProcessMessageHandler refreshes the list and shows a toast when the output
				// arrives.
				Integer newValue = -17;
				String command = String.format("echo \"%d\" > /proc/%s/oom_adj", newValue, entry.pid);
				ShellRunner.getInstance().executeAsync(command, new ProcessMessageHandler(this), true);
				entry.oomAdj = newValue;
				break;
			case modeMore:
				showProcessDetails(entry);
				break;
			case modeInfo:
				processName = entry.processName;
				startActivity(IntentUtils.getAppDetailsIntent(processName));
				break;
			case modeUninstall:
				processName = entry.processName;
				final Intent uninstallIntent = new Intent("android.intent.action.DELETE");
				uninstallIntent.setData(Uri.parse("package:" + processName));
				startActivity(uninstallIntent);
				break;
			case modeSwitchTo:
				final Intent launchIntent = IntentUtils.getLaunchIntent(context, entry.processName);
				startActivity(launchIntent);
				break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// An entry gone from info.position, for example after a reload while the menu was
			// open, shows a toast. Other errors are only logged, and true is returned in every
			// case.
			AppUtils.showToast(getString(R.string.pop_nosuchprocess), context, Toast.LENGTH_LONG);
		} catch (IndexOutOfBoundsException e) {
			AppUtils.showToast(getString(R.string.pop_nosuchprocess), context, Toast.LENGTH_LONG);
		} catch (Exception e) {
			Log.e(AppConstants.TAG, "Error at context item select item id:" + item.getItemId(), e);
		}
		return true;
	}
	
	/**
	 * The context menu for a process row
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.procman_cont_head);
		// All six items share contextMenuGroupId, which onContextItemSelected checks before
		// reading the id.
		menu.add(contextMenuGroupId, modeKill, 0, R.string.procman_cont_kill);
		menu.add(contextMenuGroupId, modeOom, 0, R.string.procman_cont_oom);
		menu.add(contextMenuGroupId, modeMore, 0, R.string.procman_cont_more);
		menu.add(contextMenuGroupId, modeInfo, 0, R.string.procman_cont_info);
		menu.add(contextMenuGroupId, modeUninstall, 0, R.string.procman_cont_uninstall);
		menu.add(contextMenuGroupId, modeSwitchTo, 0, R.string.procman_cont_switchto);
	}
}
