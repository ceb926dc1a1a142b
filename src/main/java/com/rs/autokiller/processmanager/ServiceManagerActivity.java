/*
 * Lists running service processes and lets the user kill one or view its details. onCreate limits
 * the inherited list to services and builds a quick-action menu with a kill entry and a more
 * entry. bindRow fills each list row. The long-press context menu sends item ids 0 and 2 to
 * killProcess or showProcessDetails. showProcessDetails fills the shared dialogIcon, dialogTitle
 * and dialogMessage fields and then calls showDialog(1).
 */
package com.rs.autokiller.processmanager;

import android.app.ActivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;

import quickaction.ActionItem;
import quickaction.ActionMenu;

public class ServiceManagerActivity extends ProcessListAbstract {
    ActionMenu actionMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Limits the inherited process list to service processes.
        showAppProcesses = false;
        showServiceProcesses = true;

        actionMenu = new ActionMenu(this);

        // Both quick-action entries use the same icon and differ only in their title.
        ActionItem killItem = new ActionItem();
        killItem.setTitle(getString(R.string.procman_cont_kill));
        killItem.setIcon(getResources().getDrawable(R.drawable.ic_tab_kerek_on));

        ActionItem moreItem = new ActionItem();
        moreItem.setTitle(getString(R.string.procman_cont_more));
        moreItem.setIcon(getResources().getDrawable(R.drawable.ic_tab_kerek_on));

        actionMenu.addActionItem(killItem);
        actionMenu.addActionItem(moreItem);

        // One MoreItemListener, given this activity, receives clicks on either entry.
        actionMenu.setOnActionItemClickListener(new MoreItemListener(this));
    }

    /**
     * Fills one row holder from processInfo, writing each text view only when the holder has it.
     */
    @Override
    protected final void bindRow(ProcessEntry processInfo, ProcessRowHolder holder) {
        ImageView appIcon = holder.icon;
        TextView procNameTxt = holder.name;
        TextView userTxt = holder.details;
        TextView memTxt = holder.memory;
        TextView cpuTxt = holder.importance;

        if (appIcon != null) {
            appIcon.setImageDrawable(processInfo.getAppIcon(packageManager, getResources().getDrawable(R.drawable.ic_apps)));
            // Tagging the icon with its ProcessEntry ties that view to this row's process.
            appIcon.setTag(processInfo);
        }
        if (procNameTxt != null) {
            procNameTxt.setText(processInfo.processName);
            procNameTxt.setSelected(true);
        }
        if (memTxt != null) {
            // An empty memory string leaves the view blank; otherwise the unit is appended, so
            // "12" shows as "12 MB".
            memTxt.setText(processInfo.memoryMb.equalsIgnoreCase("") ? "" : processInfo.memoryMb + " MB");
        }
        if (userTxt != null) {
            // With oomAdj "5" and pid 123 the row reads "(oom: 5, pid: 123)"; with an empty oomAdj
            // it reads "(pid: 123)".
            String oomMsg = processInfo.oomAdj == null ? "" : "oom: " + processInfo.oomAdj + ", ";
            userTxt.setText("(" + oomMsg + "pid: " + processInfo.pid + ")");
        }
        // also set service clients count
        if (cpuTxt != null) {
            // The clients view shows the count from getClients, for example "Clients: 3".
            cpuTxt.setText("Clients: " + processInfo.getServiceInfo().clientCount);
        }
        appIcon.setOnClickListener(new IconClickListener(this));
        // Every service row gets the brown background.
        holder.row.setBackgroundResource(R.drawable.row_bg_brown);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Ids 0 and 2 here must match the cases in onContextItemSelected.
        menu.setHeaderTitle(R.string.procman_cont_head);
        menu.add(0, 0, 0, R.string.procman_cont_kill);
        menu.add(0, 2, 0, R.string.procman_cont_more);
    }

    /**
     * Id 0 kills the process and id 2 shows its details; other ids do nothing. A position missing
     * from the adapter shows a no-such-process toast, and any other exception is logged. The
     * method always returns true, so the selection counts as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        try {
            ProcessEntry process = (ProcessEntry) adapter.getItem(info.position);
            switch (item.getItemId()) {
                case 0: // kill
                    killProcess(process);
                    break;
                case 2: // more info
                    showProcessDetails(process);
                    break;
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
            AppUtils.showToast(getString(R.string.pop_nosuchprocess), mContext, Toast.LENGTH_LONG);
        } catch (IndexOutOfBoundsException iob) {
            AppUtils.showToast(getString(R.string.pop_nosuchprocess), mContext, Toast.LENGTH_LONG);
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "Error at context item select item id:" + item.getItemId(), e);
        }

        return true;
    }

    final void showProcessDetails(ProcessEntry pInfo) {
        dialogIcon = pInfo.getAppIcon(packageManager, getResources().getDrawable(R.drawable.ic_apps));
        dialogTitle = pInfo.processName + " " + getString(R.string.dialog_details);
        // The message is built line by line and is complete before the dialog is requested.
        dialogMessage = "Name: " + pInfo.processName + "\n\n";
        dialogMessage += "Container: " + pInfo.label + "\n";
        dialogMessage += "Pid: " + pInfo.pid + "\n";
        // The memory and OOM lines are left out when their strings are empty.
        dialogMessage += (pInfo.memoryMb.equalsIgnoreCase("") ? "" : "Memory: " + pInfo.memoryMb + " MB\n");
        dialogMessage += (pInfo.oomAdj == null ? "" : "OOM: " + pInfo.oomAdj + "\n");
        dialogMessage += "Importance: " + AutoKillerUtils.getImportanceName(pInfo.getImportance()) + "\n";

        // The service-specific counts and flags are appended only when a RunningServiceInfo is
        // present.
        ActivityManager.RunningServiceInfo serviceInfo = pInfo.getServiceInfo();
        if (serviceInfo != null) {
            dialogMessage += "Clients count: " + serviceInfo.clientCount + "\n";
            dialogMessage += "Crash count: " + serviceInfo.crashCount + "\n";
            dialogMessage += "Foreground process: " + serviceInfo.foreground + "\n";
            dialogMessage += "Started explicitly: " + serviceInfo.started + "\n";
        }

        // Called only after all three dialog fields are set for this process.
        showDialog(1);
    }
}
