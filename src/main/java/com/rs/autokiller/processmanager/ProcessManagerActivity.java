/*
 * Concrete process manager screen that adds a quick-action menu and a long-press context menu over
 * the process list, and formats each row's text. Both menus list the same six actions in the same
 * order. Context item ids 0 to 5 map to kill, set oom_adj to -17, show details, open app info,
 * uninstall and switch to the app. Details are shown by filling the base class's dialog fields and
 * showing dialog id 1.
 */
package com.rs.autokiller.processmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.IntentUtils;

import quickaction.ActionItem;
import quickaction.ActionMenu;

public class ProcessManagerActivity extends ProcessListAbstract {
	ActionMenu actionMenu;
	
	/**
	 * This is the method Android calls once the activity is starting.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Items are added in the same order as the context menu ids 0 to 5 in onCreateContextMenu,
        // and all six share one icon.
        actionMenu = new ActionMenu(this);
        
        ActionItem killItem = new ActionItem();
        killItem.setTitle(getString(R.string.procman_cont_kill));
        killItem.setIcon(getResources().getDrawable(R.drawable.ic_tab_kerek_on));
        
        ActionItem hideItem = new ActionItem();
        hideItem.setTitle(getString(R.string.procman_cont_oom));
        hideItem.setIcon(getResources().getDrawable(R.drawable.ic_tab_kerek_on));
        
        ActionItem detailsItem = new ActionItem();
        detailsItem.setTitle(getString(R.string.procman_cont_more));
        detailsItem.setIcon(getResources().getDrawable(R.drawable.ic_tab_kerek_on));
        
        ActionItem infoItem = new ActionItem();
        infoItem.setTitle(getString(R.string.procman_cont_info));
        infoItem.setIcon(getResources().getDrawable(R.drawable.ic_tab_kerek_on));
        
        ActionItem uninstallItem = new ActionItem();
        uninstallItem.setTitle(getString(R.string.procman_cont_uninstall));
        uninstallItem.setIcon(getResources().getDrawable(R.drawable.ic_tab_kerek_on));
        
        ActionItem switchToItem = new ActionItem();
        switchToItem.setTitle(getString(R.string.procman_cont_switchto));
        switchToItem.setIcon(getResources().getDrawable(R.drawable.ic_tab_kerek_on));
        
        actionMenu.addActionItem(killItem);
        actionMenu.addActionItem(hideItem);
        actionMenu.addActionItem(detailsItem);
        actionMenu.addActionItem(infoItem);
        actionMenu.addActionItem(uninstallItem);
        actionMenu.addActionItem(switchToItem);
        
        actionMenu.setOnActionItemClickListener(new ProcessMenuListener(this));
	}
	
	/**
	 * Fills one row, skipping views the holder lacks, but icon and row are used unconditionally at
	 * the end and must be present. Memory shows as "12.5 MB", or blank when empty. Details read
	 * "(oom: 5, pid: 123)", or "(pid: 123)" when oomAdj is unknown. Importance gets " (Ignored)"
	 * when oomAdj is -17, the value the hide action writes. The icon's tag holds the
	 * ProcessEntry, and a new click listener is attached on every bind.
	 */
	@Override
	protected final void bindRow(ProcessEntry info, ProcessRowHolder holder) {
		if (holder.icon != null) {
			holder.icon.setImageDrawable(info.getAppIcon(packageManager, getResources().getDrawable(R.drawable.ic_apps)));
			holder.icon.setTag(info);
		}
		if (holder.name != null) {
			holder.name.setText(info.label);
			holder.name.setSelected(true);
		}
		if (holder.memory != null)
			holder.memory.setText(info.memoryMb.equalsIgnoreCase("") ? "" : info.memoryMb + " MB");
		
		if (holder.details != null)
			holder.details.setText("(" + (info.oomAdj == null ? "" : "oom: " + info.oomAdj + ", ") + "pid: " + info.pid + ")");
		
		if (holder.importance != null)
			holder.importance.setText(AutoKillerUtils.getImportanceName(info.getImportance())
					+ (info.oomAdj != null && info.oomAdj == -17?" (Ignored)":""));
		
		holder.icon.setOnClickListener(new ProcessIconClickListener(this));
		
		holder.row.setBackgroundResource(R.drawable.row_bg_black);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The ids 0 to 5 added here are the cases handled in onContextItemSelected.
		menu.setHeaderTitle(R.string.procman_cont_head);
		menu.add(0, 0, 0, R.string.procman_cont_kill);
		menu.add(0, 1, 0, R.string.procman_cont_oom);
		menu.add(0, 2, 0, R.string.procman_cont_more);
		menu.add(0, 3, 0, R.string.procman_cont_info);
		menu.add(0, 4, 0, R.string.procman_cont_uninstall);
		menu.add(0, 5, 0, R.string.procman_cont_switchto);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		try {
			// The position may no longer exist if the list changed after the menu opened; the
			// index exceptions below cover that.
			final ProcessEntry processInfo = (ProcessEntry) adapter.getItem(info.position);

			
			switch(item.getItemId()) {
			case 0:
				// Kill process
				
				killProcess(processInfo);
				break;
			case 1:
				// Hide process
				setOomAdj(processInfo, -17);
				break;
			case 2:
				// Show process details
				showProcessDetails(processInfo);
				break;
			case 3:
				// Show app info
				startActivity(IntentUtils.getAppDetailsIntent(processInfo.processName));
				break;
			case 4:
				// Uninstall process
				startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + processInfo.processName)));
				break;
			case 5:
				// Switch to process
				startActivity(IntentUtils.getLaunchIntent(mContext, processInfo.processName));
				break;
			}
		} catch (final ArrayIndexOutOfBoundsException ae) {
			// Process has already been removed
			AppUtils.showToast(getString(R.string.pop_nosuchprocess), 
					mContext, Toast.LENGTH_LONG);
		} catch (final IndexOutOfBoundsException ie) {
			// Process has already been removed
			AppUtils.showToast(getString(R.string.pop_nosuchprocess), 
					mContext, Toast.LENGTH_LONG);
		} catch (final Exception e2) {
			Log.e(AppConstants.LOG_TAG, "Error at context item select item id:" + item.getItemId(), e2);
		}
		
		// Always reports the item as handled, even after an error.
		return true;
	}	
	
	/**
	 * Retrieve and display additional, detailed process properties
	 * @param info ProcessEntry object for which details are displayed
	 */
	final void showProcessDetails(final ProcessEntry info) {
		// Sets the fields that onCreateDialog and onPrepareDialog read for dialog id 1, then shows
		// it; the memory and OOM lines are left out when those values are empty.
		dialogIcon = info.getAppIcon(packageManager, getResources().getDrawable(R.drawable.ic_apps));
		dialogTitle = info.label + " " + getString(R.string.dialog_details);
		dialogMessage = "Name: " + info.label + "\n\n";
		dialogMessage = dialogMessage + "Package: " + info.processName + "\n";
		dialogMessage = dialogMessage + "Pid: " + info.pid + "\n";
		dialogMessage = dialogMessage + (info.memoryMb.equalsIgnoreCase("")?"":"Memory: " + info.memoryMb + " MB\n");
		dialogMessage = dialogMessage + (info.oomAdj == null?"":"OOM: " + info.oomAdj + "\n");
		dialogMessage = dialogMessage + "Importance: " + AutoKillerUtils.getImportanceName(info.getImportance()) + "\n";
		showDialog(1);
	}
}
