package com.rs.autokiller.misc;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.rs.autokiller.R;
import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.ads.AppConstants;
import com.rs.ads.IntentUtils;

/**
 * DashClock extension that shows the free and total memory.
 */
public class AutoKillerDashClockExtension extends com.google.android.a.a.a.a_2 {

	@Override
	public final void a() {
		final int availableMemMb = MemoryReader.getAvailableMemoryMb(AutoKillerDashClockExtension.this);
		// Total memory is queried only once and stored in the shared static. After that,
		// MemoryReader.getTotalMemoryMb also returns this value.
		if (MemoryReader.cachedTotalMb == null) {
			final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
			// Converts bytes to MB, for example 2147483648 / 1048576 = 2048.
			MemoryReader.cachedTotalMb = (int) (info.totalMem / 1048576L);
		}

		final long totalMemMb = MemoryReader.cachedTotalMb.intValue();
		final com.google.android.a.a.a.b data = new com.google.android.a.a.a.b();
		data.a = true;
		data.b = R.drawable.icon;
		data.c = String.format(getString(R.string.dc_free_mb_status), availableMemMb);
		data.d = String.format(getString(R.string.dc_free_mb_available), availableMemMb);
		data.e = String.format(getString(R.string.dc_free_mb_total), availableMemMb, totalMemMb);
		data.f = IntentUtils.createLaunchIntent(AutoKillerDashClockExtension.this, AppConstants.LAUNCH_TARGET).putExtra("com.rs.autokiller.ProcessShortcuts", true);
		// If publishing fails with a RemoteException, the error is logged and this update is
		// dropped.
		try {
			a_4.a(data);
		} catch (final RemoteException e) {
			Log.e("DashClockExtension", "Couldn't publish updated extension data.", e);
		}
	}

}
