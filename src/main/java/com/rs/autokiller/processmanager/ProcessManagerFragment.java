/*
 * Shows running processes as list rows and offers six actions on each: kill, set the oom value to
 * -17, a details dialog, the system app-details screen, uninstall, and switch to the app. Row data
 * comes from a ProcessEntry per row, which bindRow writes into a RowViewHolder supplied by
 * ProcessListFragmentAbstract. Actions arrive in two ways: the long-press context menu, handled
 * here by item id 0 to 5, and a quick-action popup built in onCreateView and handled by
 * ProcessMenuClickListener. showDetails hands its text to the activity through static MainActivity
 * fields, so those fields must be set before the dialog is requested.
 */
package com.rs.autokiller.processmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItem;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import quickaction.ActionItem;
import quickaction.ActionMenu;

public class ProcessManagerFragment extends ProcessListFragmentAbstract {
	
	public static int menuMode = 2;
	/**
	 * Static, so every instance returns the same title from getTitle; it is assigned outside this
	 * class.
	 */
	public static String title;
	/**
	 * Quick-action popup built in onCreateView; it is null until the view has been created.
	 */
	ActionMenu contextMenu;
	
	public static ProcessManagerFragment createInstance() {
		ProcessManagerFragment frag = new ProcessManagerFragment();
		return frag;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// The popup is rebuilt on each onCreateView, so a recreated view gets a fresh menu bound
		// to this fragment.
		contextMenu = new ActionMenu(getActivity());

		ActionItem kill = new ActionItem();
		kill.setTitle(getString(R.string.procman_cont_kill));
		kill.setIcon(getResources().getDrawable(R.drawable.ic_qa_kill_process));
		
		ActionItem lowerOomValue = new ActionItem();
		lowerOomValue.setTitle(getString(R.string.procman_cont_oom));
		lowerOomValue.setIcon(getResources().getDrawable(R.drawable.ic_qa_lower_oom_value));
		
		ActionItem moreInfo = new ActionItem();
		moreInfo.setTitle(getString(R.string.procman_cont_more));
		moreInfo.setIcon(getResources().getDrawable(R.drawable.ic_qa_more_info));
		
		ActionItem appDetails = new ActionItem();
		appDetails.setTitle(getString(R.string.procman_cont_info));	
		appDetails.setIcon(getResources().getDrawable(R.drawable.ic_qa_app_details));
		
		ActionItem uninstall = new ActionItem();
		uninstall.setTitle(getString(R.string.procman_cont_uninstall));	
		uninstall.setIcon(getResources().getDrawable(R.drawable.ic_qa_uninstall_app));
		
		ActionItem switchTo = new ActionItem();
		switchTo.setTitle(getString(R.string.procman_cont_switchto));
		switchTo.setIcon(getResources().getDrawable(R.drawable.ic_qa_switch_to_app));
		
		// Items are added in the same order as context-menu ids 0 to 5 in onCreateContextMenu.
		contextMenu.addActionItem(kill);
		contextMenu.addActionItem(lowerOomValue);
		contextMenu.addActionItem(moreInfo);
		contextMenu.addActionItem(appDetails);
		contextMenu.addActionItem(uninstall);
		contextMenu.addActionItem(switchTo);
		
		// The listener is given this fragment so its clicks can reach the fragment.
		contextMenu.setOnActionItemClickListener(new ProcessMenuClickListener(this));		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public final String getTitle() {
		return title;
	}
		
	@Override	
	protected final void bindRow(ProcessEntry processEntry, RowViewHolder rowViewHolder) 
	{
		// Any holder view may be absent from the row layout, so each one is filled only when
		// present.
		if (rowViewHolder.icon != null) {
			// The generic app icon is passed as the fallback for entries without their own icon;
			// the entry is kept as the icon's tag.
			rowViewHolder.icon.setImageDrawable(processEntry.getAppIcon(packageManager, getResources().getDrawable(R.drawable.icon_apps)));
			rowViewHolder.icon.setTag(processEntry);
		}
		
		if (rowViewHolder.title != null) {
			rowViewHolder.title.setText(processEntry.label);
			rowViewHolder.title.setSelected(true);
		}
		
		if (rowViewHolder.memory != null) {
			// An empty memoryMb gives a blank field rather than a bare " MB"; for example "12"
			// shows as "12 MB".
			rowViewHolder.memory.setText(processEntry.memoryMb.equalsIgnoreCase("") ? "" : processEntry.memoryMb + " MB");
		}
		
		if (rowViewHolder.pid != null) {
			StringBuffer status = new StringBuffer();
			// Example: oomAdj 0 and pid 1234 give "(oom: 0, pid: 1234)"; with a null oomAdj the
			// text is "(pid: 1234)".
			status.append("(").append(processEntry.oomAdj != null ? "oom: "+processEntry.oomAdj+", " : "").append("pid: ").append(processEntry.pid).append(")");
			rowViewHolder.pid.setText(status.toString());
		}
		
		// The OOM group line is only shown when an oom value is known, since oomGroup and the -17
		// check need it; otherwise a recycled row's line is cleared.
		if (rowViewHolder.extra != null && processEntry.oomAdj != null) {			
			// an oom value of -17 means the process is ignored by the OOM killer
			String extra = LowMemoryManager.describeAdj(processEntry.getOomLevel()) + (processEntry.oomAdj.intValue() == -17 ? " (Ignored)" : "");
			rowViewHolder.extra.setText(extra);
		} else if (rowViewHolder.extra != null) {
			rowViewHolder.extra.setText("");
		}
		
		// A new click listener is attached on every bind, so a recycled row always points at this
		// fragment.
		rowViewHolder.icon.setOnClickListener(new ProcessRowClickListener(this));
		
		// The background is reset on each bind so recycled rows look the same.
		rowViewHolder.container.setBackgroundResource(R.drawable.row_bg_black);
	}	

	/**
	 * The ids 0 to 5 given here are the cases onContextItemSelected switches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu conextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(conextMenu, v, menuInfo);
		conextMenu.setHeaderTitle(R.string.procman_cont_head);
		conextMenu.add(0, 0, 0, R.string.procman_cont_kill);
		conextMenu.add(0, 1, 0, R.string.procman_cont_oom);
		conextMenu.add(0, 2, 0, R.string.procman_cont_more);
		conextMenu.add(0, 3, 0, R.string.procman_cont_info);
		conextMenu.add(0, 4, 0, R.string.procman_cont_uninstall);
		conextMenu.add(0, 5, 0, R.string.procman_cont_switchto);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();		
		try {
			// If the adapter throws for a stale or out-of-range index, the catch blocks below show
			// the no-such-process toast instead.
			ProcessEntry processEntry = (ProcessEntry) adapter.getItem(menuInfo.position-1); // adjust for header
			switch(item.getItemId()) {
			
				case 0:
					removeProcess(processEntry);
					break;
					
				case 1:
					// -17 is the value that bindRow and showDetails mark as "(Ignored)".
					setOomAdj(processEntry, Integer.valueOf(-17));
					break;
					
				case 2:
					showDetails(processEntry);
					break;
					
				case 3:
					// processName is used as the package name for both the details screen and the
					// uninstall request.
					startActivity(IntentUtils.getAppDetailsIntent(processEntry.processName));
					break;
				case 4:
					// ACTION_DELETE with a "package:" URI asks the system to uninstall that
					// package.
					startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + processEntry.processName)));
					break;
				case 5:
					startActivity(IntentUtils.getLaunchIntent(mContext, processEntry.processName));
					break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {			
			AppUtils.showToast(getString(R.string.pop_nosuchprocess), mContext, Toast.LENGTH_LONG);			
		} catch (IndexOutOfBoundsException e) {
			AppUtils.showToast(getString(R.string.pop_nosuchprocess), mContext, Toast.LENGTH_LONG);
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, "Error at context item select item id:" + item.getItemId() , e);
		}
		// The selection is reported as handled even when an exception was caught.
		return true;
	}
	
	/**
	 * Builds a plain-text summary of the entry, stores icon, title and text in MainActivity's
	 * static dialog fields, and then asks the activity to show dialog 8.
	 */
	final void showDetails(ProcessEntry pe) {
		MainActivity.dialogIcon = pe.getAppIcon(packageManager, getResources().getDrawable(R.drawable.icon_apps));
		MainActivity.dialogTitle = pe.label +" "+ getString(R.string.dialog_details);
		
		StringBuilder details = new StringBuilder();
		details.append("Name: ").append(pe.label).append("\n\n");
		details.append("Package: ").append(pe.processName).append("\n");
		details.append("Pid: ").append(pe.pid).append("\n");
		// The memory line is left out when memoryMb is empty, matching the blank memory field in
		// bindRow.
		if (!pe.memoryMb.equalsIgnoreCase(""))
			details.append("Memory: ").append(pe.memoryMb).append(" MB\n");
		// The OOM lines appear only when an oom value is known, since getOomLevel and the -17
		// check depend on it.
		if (pe.oomAdj != null) {
			details.append("OOM: ").append(pe.oomAdj).append("\n");
			String ignored = pe.oomAdj.intValue() == -17 ? " (Ignored)" : "";				
			details.append("OOM group: ").append(LowMemoryManager.describeAdj(pe.getOomLevel())+ignored).append("\n");
		}
		// Importance is always listed, translated to a name by AutoKillerUtils.
		details.append("Importance: ").append(AutoKillerUtils.getImportanceName(pe.getImportance())).append("\n");	
		MainActivity.dialogMessage = details.toString();
		getActivity().showDialog(8);
	}
}
