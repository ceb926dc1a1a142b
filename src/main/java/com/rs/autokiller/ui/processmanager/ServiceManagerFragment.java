/*
 * Shows running services in a list page built on the shared process-list fragment, with a
 * quick-action popup and a long-press context menu whose items kill the selected entry or open a
 * details dialog. onCreate switches the inherited loading flags to services, onCreateView builds
 * the popup, and updateRow fills each row from a ProcessEntry. Both menus lead to removeProcess or
 * showDetails; showDetails writes its text, icon and title into MainActivity's static dialog
 * fields and then asks the activity for dialog 8.
 */
package com.rs.autokiller.ui.processmanager;

import android.app.ActivityManager;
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

import o.ActionMenuListener;
import o.IconClickListener;
import o.ReflectionUtil;

import quickaction.ActionItem;
import quickaction.ActionMenu;

public class ServiceManagerFragment extends ProcessListFragmentAbstract {

	/**
	 * Shared by every instance and returned as the page title; this class never assigns it.
	 */
	public static String fragmentName;
	/**
	 * Quick-action popup created in onCreateView, so it stays null until the view exists.
	 */
	private ActionMenu actionMenu;
	/** Group of this page's context items, apart from the process page's group. */
	private static final int MENU_GROUP = 2;

	/**
	 * Byte deltas read by decodeString; its 19 entries give one step for each character after the
	 * first of the 20 it builds.
	 */
	private static final byte[] encodedNames = new byte[]{ 35, -3, -19, -4, 5,
			-9, 0, -13, -16, -74, 74, -4, -9, -18, -4, 8, -6, -63, -32};

	/**
	 * Static accessors that hand the private popup and details dialog to code outside this class.
	 */
	public static ActionMenu getActionMenu(ServiceManagerFragment spff) {
		return spff.actionMenu;
	}

	public static void openDetails(ServiceManagerFragment spff, ProcessEntry item) {
		spff.showDetails(item);
	}

	public static ServiceManagerFragment newInstance() {
		ServiceManagerFragment fragment = new ServiceManagerFragment();
		return fragment;
	}

	// {{{ onCreateView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// A new popup is built on each view creation; kill is added first, then more info, and the
		// listener is bound to this fragment.
		actionMenu = new ActionMenu(getActivity());
		ActionItem item = new ActionItem();

		item.title = getString(R.string.procman_cont_kill);
		item.icon = getResources().getDrawable(R.drawable.ic_qa_kill_process);

		ActionItem item2 = new ActionItem();
		item2.title = getString(R.string.procman_cont_more);
		item2.icon = getResources().getDrawable(R.drawable.ic_qa_more_info);

		actionMenu.addActionItem(item);
		actionMenu.addActionItem(item2);

		actionMenu.setOnActionItemClickListener(new ActionMenuListener(this));

		return view;

	}

	// }}}
	// {{{ onCreate

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns the inherited process flag off and the service flag on, after super.onCreate has
		// run.
		loadProcesses = false;
		loadServices = true;
	}

	// }}}
	// {{{ onResume

	@Override
	public void onResume() {
		super.onResume();
	}

	// }}}
	// {{{ bindViewHolder

	@Override
	protected final void updateRow(ProcessEntry item,
			ViewHolder viewHolder) {
		// Each view is null-checked before use; the icon's tag holds the row's entry, and each
		// icon gets a new IconClickListener bound to this fragment.
		if (viewHolder.iconView != null) {
			viewHolder.iconView.setImageDrawable(item.getAppIcon(packageManager,
					defaultIcon));
			viewHolder.iconView.setTag(item);
			viewHolder.iconView.setOnClickListener(new IconClickListener(this));
		}

		if (viewHolder.titleView != null) {
			viewHolder.titleView.setText(item.processName);
			viewHolder.titleView.setSelected(true);
		}

		if (viewHolder.memView != null) {
			// An empty memory string leaves the field blank; "42" shows as "42 MB".
			viewHolder.memView.setText(item.memoryMb
					.equalsIgnoreCase("") ? "" : item.memoryMb + " MB");
		}

		if (viewHolder.statusView != null) {
			// With oomAdj 5 and pid 1234 this reads (oom: 5, pid: 1234); a null oomAdj drops the
			// oom part.
			viewHolder.statusView.setText("(" + (item.oomAdj != null ? 
						"oom: " + item.oomAdj + ", "
						: "")
						+ "pid: " + item.pid + ")");
		}

		if (viewHolder.detailsView != null) {

			// Stays -1, shown as Clients: -1, when the entry's info is not a RunningServiceInfo.
			int clientCount = -1;

			if (item.info instanceof ActivityManager.RunningServiceInfo) {
				clientCount = ((ActivityManager.RunningServiceInfo) item.info).clientCount;
			}

			viewHolder.detailsView.setText("Clients: " + clientCount);
		}

		viewHolder.rowLayout.setBackgroundResource(R.drawable.row_bg_brown);

	}

	// }}}
	// {{{ onCreateContextMenu

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.procman_cont_head);
		menu.add(MENU_GROUP, 0, 0, R.string.procman_cont_kill);
		menu.add(MENU_GROUP, 2, 0, R.string.procman_cont_more);

	}

	// }}}
	// {{{ onContextItemSelected

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);

		if (item.getGroupId() == MENU_GROUP) {

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			ProcessEntry ai;

			try {

				// The list position is reduced by one before the adapter lookup; a position with
				// no entry throws an index exception, caught below as the no-such-process toast.
				ai = adapter.getItem(info.position - 1);

				switch (item.getItemId()) {
					case 0 :
						removeProcess(ai);
						break;
					case 2 :
						showDetails(ai);
						break;
				}

			} catch (ArrayIndexOutOfBoundsException t) {
				// Both index catches show the same toast; the array exception is a subclass, so it
				// must be caught first.
				AppUtils.showShortToast(getString(R.string.pop_nosuchprocess),
						mContext);
			} catch (IndexOutOfBoundsException t) {
				AppUtils.showShortToast(getString(R.string.pop_nosuchprocess),
						mContext);
			} catch (Exception t) {
				// Any other failure is logged under the LOG_TAG constant read by reflection from
				// AppConstants; if that field cannot be read, the error is rethrown as an
				// IllegalStateException.
				try {
				Log.e((String) ReflectionUtil.loadClass("com.rs.ads.AppConstants")
						.getField("LOG_TAG").get(null), "Error at context item select item id:"
						+ item.getItemId(), t);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
			// Items of this group count as handled even after a failure; other groups return false
			// so other handlers can take them.
			return true;

		}

		return false;

	}

	// }}}
	// {{{ showDetails

	private void showDetails(ProcessEntry item) {

		// The dialog's icon, title and message go into MainActivity's static fields before dialog
		// 8 is requested at the end.
		MainActivity.dialogIcon = item.getAppIcon(packageManager,
				defaultIcon);
		MainActivity.dialogTitle = item.label + " "
				+ getString(R.string.dialog_details);

		StringBuilder details = new StringBuilder();
		details.append("Name: " + item.processName + "\n\n");
		details.append("Container: " + item.label + "\n");
		details.append("Pid: " + item.pid + "\n");
		details.append(!item.memoryMb
				.equalsIgnoreCase("")
				? "Memory: " + item.memoryMb + " MB\n"
				: "");

		if (item.oomAdj != null) {
			details.append("OOM: " + item.oomAdj + "\n");

			// An oomAdj of -17 adds (Ignored) after the group name from LowMemoryManager.
			String oomGroup = LowMemoryManager.describeAdj(item.getOomLevel())
					+ (item.oomAdj.intValue() == -17 ? " (Ignored)" : "");

			details.append("OOM group: " + oomGroup + "\n");
		}

		// Importance stays -1, passed as such to getImportanceName, unless info is a
		// RunningAppProcessInfo.
		int importance = -1;

		if (item.info instanceof ActivityManager.RunningAppProcessInfo) {
			importance = ((ActivityManager.RunningAppProcessInfo) item.info).importance;
		}

		details.append("Importance: "
				+ AutoKillerUtils.getImportanceName(importance) + "\n");

		ActivityManager.RunningServiceInfo sri = null;

		if (item.info instanceof ActivityManager.RunningServiceInfo) {
			sri = (ActivityManager.RunningServiceInfo) item.info;
		}

		if (sri != null) {
			details.append("Clients count: " + sri.clientCount + "\n");
			details.append("Crash count: " + sri.crashCount + "\n");
			// The label here comes from decodeString over the byte table, followed by the
			// foreground flag.
			details.append(decodeString(0, 0)
					+ sri.foreground + "\n");
			details.append("Started explicitly: " + sri.started + "\n");
		}

		MainActivity.dialogMessage = details.toString();
		getActivity().showDialog(8);
	}

	// }}}
	@Override
	public final String getTitle() {
		return fragmentName;
	}

	// Decodes a 20-character string from the encoded byte table
	private static String decodeString(int seed, int offset) {

		// The first byte is seed plus 70; each later byte is the previous one plus the next table
		// byte plus 6, cut to a byte, with offset choosing where reading starts.
		byte[] step1 = new byte[20];
		byte[] step2 = encodedNames;

		int value = seed + 70;
		int i = 0;

		if (step2 == null) {
			offset++;
			value = 26;
		}

		while (true) {

			step1[i] = (byte) value;

			if (++i >= step1.length) {
				// The String(byte[], int) constructor uses its second argument as the high byte,
				// so each byte becomes one character with a zero upper half.
				return new String(step1, 0);
			}

			value = value + step2[offset++] + 6;

		}

	}
}
