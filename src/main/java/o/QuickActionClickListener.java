/*
 * Runs one of six actions on the process page's selected process, chosen by quick-action position
 * 0 to 5; any other position does nothing. Every exception from an action is caught and logged
 * with its position, so none is thrown out of onItemClick.
 */
package o;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.rs.ads.AppConstants;
import com.rs.ads.IntentUtils;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.autokiller.ui.processmanager.ProcessManagerFragment;

import quickaction.ActionMenu;

/**
 * Quick actions of the process page, in the order of its context menu: kill, lower oom, details,
 * app info, uninstall, switch to; each acts on the selected process.
 */
public final class QuickActionClickListener implements ActionMenu.OnActionItemClickListener {
	private final ProcessManagerFragment fragment;

	public QuickActionClickListener(ProcessManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(int position) {
		ProcessEntry process = fragment.selectedProcess;
		if (process == null) {
			return;
		}
		try {
			switch (position) {
			case 0:
				fragment.removeProcess(process);
				break;
			case 1:
				fragment.setProcessPriority(process, -17);
				break;
			case 2:
				ProcessManagerFragment.showDetailsFor(fragment, process);
				break;
			case 3:
				// Cases 3 to 5 use processName as the package name, for the app details, the
				// package: delete URI and the launch intent.
				fragment.startActivity(IntentUtils.getAppDetailsIntent(process.processName));
				break;
			case 4:
				fragment.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + process.processName)));
				break;
			case 5:
				fragment.startActivity(IntentUtils.getLaunchIntent(fragment.mContext, process.processName));
				break;
			}
		} catch (Exception e) {
			// Failures of startActivity, such as no activity found for the intent, end up here.
			Log.e(AppConstants.LOG_TAG, "Error at quick action " + position, e);
		}
	}
}
