/*
 * Reports root-related capabilities of the device through RootTools and shell commands, caching
 * the root, BusyBox and force-stop answers in static fields after the first call. isRooted and
 * isBusyboxPresent fill their caches under the class lock; canForceStop fills its cache without
 * it. grantReadLogs and canForceStop run their commands through ShellRunner.
 */
package com.rs.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.stericson.RootTools.RootTools;

public final class RootUtils {
	public static String SU_COMMAND = "su";
	/**
	 * The %s is filled with the target package name by String.format.
	 */
	public static String GRANT_READ_LOGS_COMMAND = "pm grant %s android.permission.READ_LOGS";

	private static Boolean cachedRooted, cachedBusybox, cachedForceStop;

	public static Boolean isRooted() {
		synchronized (RootUtils.class) {
			if (cachedRooted == null) {
				cachedRooted = RootTools.isRootAvailable();
				Log.i(AppConstants.TAG, String.format("[Capability] The device is %srooted", cachedRooted ? "" : "not "));
			}
			return cachedRooted;
		}
	}

	public static void openBusyboxPage(Context context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=stericson.busybox")));
		} catch (Exception e) {
			Log.e(AppConstants.TAG, "[Capability] Error while handling action", e);
		}
	}

	public static void grantReadLogs(String packageName) {
		// Runs only on API 16 and higher. executeAsync always uses the root shell, and with a null
		// handler the output is dropped.
		if (Build.VERSION.SDK_INT >= 16) {
			ShellRunner.getInstance().executeAsync(String.format(GRANT_READ_LOGS_COMMAND, packageName), null, false);
		}
	}

	/**
	 * Not cached, so each call asks RootTools again.
	 */
	public static boolean isSuAvailable() {
		return RootTools.isAccessGiven();
	}

	public static Boolean isBusyboxPresent() {
		synchronized (RootUtils.class) {
			if (cachedBusybox == null) {
				cachedBusybox = RootTools.isBusyboxAvailable();
				Log.i(AppConstants.TAG, String.format("[Capability] BusyBox %s is %s present", RootTools.getBusyBoxVersion(""), cachedBusybox ? "" : "not"));
			}
			return cachedBusybox;
		}
	}

    public static boolean canForceStop() {
        if (cachedForceStop == null) {
            // Removing " %s" leaves the force-stop command without its argument. The command is
            // run as root, and the expected usage error in its output is taken as proof that
            // force-stop exists.
            String output = ShellRunner.getInstance().execute(AppUtils.forceStopFormat.replace(" %s", ""), true);
            cachedForceStop = output.contains("Error: Argument expected after \"force-stop\"");
            Log.i(AppConstants.TAG, "[Capability] forceStop is possible: "+ cachedForceStop);
        }
        return cachedForceStop;
    }
}
