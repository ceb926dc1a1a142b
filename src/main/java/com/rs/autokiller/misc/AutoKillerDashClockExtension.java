/*
 * On each update, reads the available memory and fills the shared total-memory cache if it is
 * still empty. It then formats the status, title and body strings and publishes them. The click
 * intent opens the app's launch target with the ProcessShortcuts extra set.
 */
package com.rs.autokiller.misc;

import android.app.ActivityManager;
import android.content.Context;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.rs.autokiller.R;
import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.ads.AppConstants;
import com.rs.ads.IntentUtils;

/**
 * DashClock extension that shows the free and total memory.
 */
public class AutoKillerDashClockExtension extends DashClockExtension {

	@Override
	protected final void onUpdateData(int reason) {
		final int availableMemMb = MemoryReader.getAvailableMemoryMb(AutoKillerDashClockExtension.this);
		// MemoryReader.getTotalMemoryMb returns this shared cache in place of its meminfo value
		// once it is set. Bytes are divided by 1048576, so 2147483648 bytes becomes 2048 MB.
		if (MemoryReader.cachedTotalMb == null) {
			final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
			MemoryReader.cachedTotalMb = (int) (info.totalMem / 1048576L);
		}

		final long totalMemMb = MemoryReader.cachedTotalMb.intValue();
		final ExtensionData data = new ExtensionData();
		data.visible(true);
		data.icon(R.drawable.icon);
		data.status(String.format(getString(R.string.dc_free_mb_status), availableMemMb));
		data.expandedTitle(String.format(getString(R.string.dc_free_mb_available), availableMemMb));
		// The body format takes two values, available first and total second.
		data.expandedBody(String.format(getString(R.string.dc_free_mb_total), availableMemMb, totalMemMb));
		data.clickIntent(IntentUtils.getLaunchIntent(AutoKillerDashClockExtension.this, AppConstants.LAUNCH_TARGET).putExtra("com.rs.autokiller.ProcessShortcuts", true));
		publishUpdate(data);
	}

}
