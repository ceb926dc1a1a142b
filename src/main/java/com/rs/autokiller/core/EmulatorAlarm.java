/*
 * Schedules and cancels a one-shot wall-clock alarm that broadcasts to AlarmReceiver with an
 * emulator extra set to true. Both methods get their PendingIntent from buildAlarmIntent. Because
 * the target, action and request code are the same each time, cancelAlarm matches whatever
 * scheduleAlarm registered.
 */
package com.rs.autokiller.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rs.autokiller.misc.AlarmReceiver;
import com.rs.ads.AppConstants;

import java.util.Calendar;

public final class EmulatorAlarm {
    /**
     * When true outside debug builds, the next alarm is set 60 seconds ahead instead of the
     * requested minutes.
     */
    private static boolean shortInterval = false;

    public static void cancelAlarm(final Context context) {
        final PendingIntent intent = buildAlarmIntent(context);
        final AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(intent);
        Log.i(AppConstants.TAG, "Emulator alarm is stopped");
    }

    public static void scheduleAlarm(final Context context, Integer minutes) {
        // A null interval falls back to 120 minutes.
        if(minutes == null) {
            minutes = 120;
        }
        final PendingIntent intent = buildAlarmIntent(context);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if(!AppConstants.DEBUG && EmulatorAlarm.shortInterval) {
            calendar.add(Calendar.SECOND, 60);
        }
        else {
            calendar.add(Calendar.MINUTE, (int)minutes);
        }
        final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves only the alarm being set now pending for this intent.
        alarmManager.cancel(intent);
        // RTC does not wake the device, so a sleeping device receives the broadcast only after it
        // wakes.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), intent);
        Log.i(AppConstants.TAG, "Emulator alarm is scheduled to: " + calendar.getTime());
    }

    private static PendingIntent buildAlarmIntent(final Context context) {
        final Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.rs.autokiller.TimedAlarm");
        intent.putExtra("emulator", true);
        // scheduleAlarm and cancelAlarm only refer to the same alarm while this target, action and
        // request code stay identical.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1234567, intent, 0);
        return pendingIntent;
    }
}
