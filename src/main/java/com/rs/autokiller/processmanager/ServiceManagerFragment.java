/*
 * Lists running services instead of app processes, using the same base list as the process manager
 * but with its show flags flipped in onCreate. Each row shows the service's process name, memory,
 * oom and pid, and its client count. Only two actions are offered, kill (id 0) and details (id 2),
 * through both a long-press context menu and a quick-action popup whose clicks go to
 * ServiceMenuClickListener. The details dialog adds RunningServiceInfo fields and is passed to the
 * activity through static MainActivity fields before the dialog is requested.
 */
package com.rs.autokiller.processmanager;

import android.app.ActivityManager;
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

public class ServiceManagerFragment extends ProcessListFragmentAbstract {	
	
	/**
	 * Static, so all instances share one title; it is assigned outside this class.
	 */
	public static String title;	
	/**
	 * Quick-action popup, null until onCreateView runs.
	 */
	ActionMenu contextMenu;	
	
	public static ServiceManagerFragment createInstance() {
		ServiceManagerFragment frag = new ServiceManagerFragment();
		return frag;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		
		contextMenu = new ActionMenu(getActivity());
		
		ActionItem kill = new ActionItem();
		kill.setTitle(getString(R.string.procman_cont_kill));
		kill.setIcon(getResources().getDrawable(R.drawable.ic_qa_kill_process));
		
		// Only kill and details are offered here, matching context-menu ids 0 and 2.
		ActionItem moreInfo = new ActionItem();
		moreInfo.setTitle(getString(R.string.procman_cont_more));
		moreInfo.setIcon(getResources().getDrawable(R.drawable.ic_qa_more_info));
		
		contextMenu.addActionItem(kill);
		contextMenu.addActionItem(moreInfo);					
		
		// The listener is given this fragment so popup clicks reach it.
		contextMenu.setOnActionItemClickListener(new ServiceMenuClickListener(this));		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so the flags are already set when the base class
		// builds its list.
		showApps = false;
		showServices = true;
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
		// Each holder view is optional, so it is filled only when the layout provides it.
		if (rowViewHolder.icon != null) {
			rowViewHolder.icon.setImageDrawable(processEntry.getAppIcon(packageManager, getResources().getDrawable(R.drawable.icon_apps)));
			rowViewHolder.icon.setTag(processEntry);
		}
		
		if (rowViewHolder.title != null) {
			// Rows are titled by process name; the label is shown as "Container" in showDetails.
			rowViewHolder.title.setText(processEntry.processName);
			rowViewHolder.title.setSelected(true);
		}
		
		if (rowViewHolder.memory != null) {
			// Example: memoryMb "8" shows "8 MB"; an empty value leaves the field blank.
			rowViewHolder.memory.setText(processEntry.memoryMb.equalsIgnoreCase("") ? "" : processEntry.memoryMb + " MB");
		}
		
		if (rowViewHolder.pid != null) {
			StringBuffer status = new StringBuffer();
			// Example: oomAdj 5 and pid 900 give "(oom: 5, pid: 900)"; a null oomAdj drops the oom
			// part.
			status.append("(").append(processEntry.oomAdj != null ? "oom: "+processEntry.oomAdj+", " : "").append("pid: ").append(processEntry.pid).append(")");
			rowViewHolder.pid.setText(status.toString());
		}
		
		// The extra line is written on every bind, so a recycled row never keeps another service's
		// count. Example: clientCount 3 gives "Clients: 3".
		if (rowViewHolder.extra != null) {
			StringBuffer services = new StringBuffer();
			services.append("Clients: ").append(processEntry.getServiceInfo().clientCount);
			rowViewHolder.extra.setText(services.toString());
		}
		
		// A new listener is attached on each bind; the brown background sets service rows apart
		// from process rows.
		rowViewHolder.icon.setOnClickListener(new ServiceRowClickListener(this));		
		rowViewHolder.container.setBackgroundResource(R.drawable.row_bg_brown);
	}	

	/**
	 * Ids 0 and 2 are kept the same as in the process manager, so the switch below uses the same
	 * numbers for kill and details.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu conextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(conextMenu, v, menuInfo);
		conextMenu.setHeaderTitle(R.string.procman_cont_head);
		conextMenu.add(0, 0, 0, R.string.procman_cont_kill);
		conextMenu.add(0, 2, 0, R.string.procman_cont_more);	
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();		
		try {
			// An index the adapter rejects lands in the catch blocks below and shows the
			// no-such-process toast.
			ProcessEntry processEntry = (ProcessEntry) adapter.getItem(menuInfo.position-1); // adjust for header
			// Any id other than 0 or 2 does nothing.
			switch(item.getItemId()) {
			
				case 0:
					removeProcess(processEntry);
					break;
					
				case 2:
					showDetails(processEntry);
					break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {			
			AppUtils.showToast(getString(R.string.pop_nosuchprocess), mContext, Toast.LENGTH_LONG);			
		} catch (IndexOutOfBoundsException e) {
			AppUtils.showToast(getString(R.string.pop_nosuchprocess), mContext, Toast.LENGTH_LONG);
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, "Error at context item select item id:" + item.getItemId() , e);
		}
		// The selection is always reported as handled, even after an error.
		return true;
	}	
	
	/**
	 * Builds the service summary, stores it in MainActivity's static dialog fields, then asks the
	 * activity to show dialog 8.
	 */
	final void showDetails(ProcessEntry pe) {
		MainActivity.dialogIcon = pe.getAppIcon(packageManager, getResources().getDrawable(R.drawable.icon_apps));
		// The dialog title uses the label, while the Name line below uses the process name.
		MainActivity.dialogTitle = pe.label +" "+ getString(R.string.dialog_details);
		
		StringBuilder details = new StringBuilder();
		details.append("Name: ").append(pe.processName).append("\n\n");
		details.append("Container: ").append(pe.label).append("\n");
		details.append("Pid: ").append(pe.pid).append("\n");
		// The memory line is skipped when memoryMb is empty.
		if (!pe.memoryMb.equalsIgnoreCase(""))
			details.append("Memory: ").append(pe.memoryMb).append(" MB\n");
		if (pe.oomAdj != null) {
			details.append("OOM: ").append(pe.oomAdj).append("\n");
			// an oom value of -17 means the process is ignored by the OOM killer
			String ignored = pe.oomAdj.intValue() == -17 ? " (Ignored)" : "";					
			details.append("OOM group: ").append(LowMemoryManager.describeAdj(pe.getOomLevel())+ignored).append("\n");
		}
		
		details.append("Importance: ").append(AutoKillerUtils.getImportanceName(pe.getImportance())).append("\n");
		// The service block is added only when the entry carries RunningServiceInfo.
		ActivityManager.RunningServiceInfo rs = pe.getServiceInfo();
		if (rs != null) { 
			details.append("Clients count: ").append(rs.clientCount).append("\n");
			details.append("Crash count: ").append(rs.crashCount).append("\n");
			// foreground and started are printed as "true" or "false".
			details.append("Foreground process: ").append(rs.foreground).append("\n");
			details.append("Started explicitly: ").append(rs.started).append("\n");			
		}
		MainActivity.dialogMessage = details.toString();
		getActivity().showDialog(8);
	}
}
