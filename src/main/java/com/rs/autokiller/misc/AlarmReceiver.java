/*
 * Dispatches broadcasts by action, compared case-insensitively. The periodic alarm refreshes the
 * widgets with the current available memory and, if the alternate setting is on, also starts the
 * service. The timed alarm either applies kernel tweaks or reschedules the emulator alarm and
 * starts the service. The prompt alarm cleans background processes, and boot completion starts the
 * service. Each service start passes a Bundle holding one true flag that names its trigger.
 */
package com.rs.autokiller.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.autokiller.core.EmulatorAlarm;
import com.rs.ads.AppConstants;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (!AppConstants.LOGGING_DISABLED) {
			Log.v(AppConstants.TAG, "=======" + action + " intent received=======");
		}

		// Without this return, calling equalsIgnoreCase on a null action would throw.
		if (action == null) {
			return;
		}

		if (action.equalsIgnoreCase("com.rs.autokiller.PeriodicAlarm")) {
			final int freeMemory = MemoryReader.getAvailableMemoryMb(context);
			AutoKillerUtils.refreshWidgets(context, freeMemory);

			if (!AppConstants.LOGGING_DISABLED) {
				Log.v(AppConstants.TAG, "======= memory refreshed - " + freeMemory + "=======");
			}

			if (Settings2.getInstance(context).alternateEnabled) {
				final Bundle bundle = new Bundle();
				bundle.putBoolean("screen_receiver_enable", true);
				AutoKillerUtils.toggleService(context, true, bundle);
			}

		} else if (action.equalsIgnoreCase("com.rs.autokiller.TimedAlarm")) {
			final Bundle extras = intent.getExtras();

			// The kernel_tweak flag is tested first, so if both flags are set, only the tweaks
			// run.
			if (extras.getBoolean("kernel_tweak")) {
				Log.i(AppConstants.TAG, "delayed kernel tweaks execution starts");
				KernelTweaks.applyIfNeeded(context.getApplicationContext());

			} else if (extras.getBoolean("emulator")) {
				// The emulator alarm is scheduled again from the current interval setting before
				// the service is started.
				EmulatorAlarm.scheduleAlarm(context, Integer.valueOf(Settings2.getInstance(context).mfeTimeInterval));
				final Bundle bundle = new Bundle();
				bundle.putBoolean("mf_emulator", true);
				AutoKillerUtils.toggleService(context, true, bundle);
			}

		} else if (action.equalsIgnoreCase("com.rs.autokiller.PromptAlarm")) {
			final Bundle extras = intent.getExtras();
			// Cleanup runs only when the prompt alarm carries a true "reclaim" extra; otherwise
			// the broadcast does nothing.
			if (extras.getBoolean("reclaim")) {
				AutoKillerUtils.cleanupBackgroundProcesses(context);
			}
		} else if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
			final Bundle bundle = new Bundle();
			bundle.putBoolean("boot", true);
			AutoKillerUtils.toggleService(context, true, bundle);
		}
	}
}
