package com.rs.autokiller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.rs.autokiller.minfree.EmulatorAlarm;
import com.rs.autokiller.minfree.MemoryFreer;
import com.rs.autokiller.minfree.MinfreeController;
import com.rs.autokiller.minfree.Preset;
import com.rs.autokiller.minfree.PresetRepository;
import com.rs.autokiller.misc.AlarmReceiver;
import com.rs.autokiller.misc.AppSettings;
import com.rs.autokiller.misc.ScreenReceiverManager;
import com.rs.autokiller.misc.TweakApplier;
import com.rs.common.util.Constants;
import com.rs.common.util.DeviceCheck;
import com.rs.common.util.Toaster;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Job service that handles three kinds of work, chosen by boolean extras: a minfree emulator run,
 * a screen-receiver refresh, or the boot-time kernel tweak sequence.
 */
public final class AutoKillerJobIntentService extends JobIntentService {
    /**
     * Set in onCreate and read by the static-free inner tasks, so onHandleWork and KernelTweakTask
     * rely on onCreate having run first.
     */
    private static Context appContext;

    public static void enqueueWork(Context context, Intent intent) {
        ComponentName componentName = new ComponentName(context, AutoKillerJobIntentService.class);
        // Enqueue under the shared JobIntentService lock so that lookup and job-id binding of the
        // enqueuer happen as one step; job id 1000 must stay the same for every enqueue of this
        // component.
        synchronized (JobIntentService.sLock) {
            JobIntentService.WorkEnqueuer workEnqueuer = JobIntentService.getWorkEnqueuer(context, componentName, true, 1000);
            workEnqueuer.ensureJobId(1000);
            workEnqueuer.enqueueWork(intent);
        }
    }

    @Override
    public final void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }
        // Extras are checked in this fixed order, so an intent carrying several flags runs only
        // the first matching branch.
        if (intent.getBooleanExtra("mf_emulator", false)) {
            minfreeEmulator();
        } else if (intent.getBooleanExtra("screen_receiver_enable", false) && AppSettings.getInstance(appContext).screenReceiver) {
            boolean flag = intent.getBooleanExtra("screen_receiver_enable", false);
            ScreenReceiverManager.setEnabled(appContext, flag);
            ScreenReceiverManager.refresh(appContext);
        } else if (intent.getBooleanExtra("boot", false)) {
            // Boot work runs on an AsyncTask, so onHandleWork returns before the tweak sequence
            // finishes.
            new KernelTweakTask().execute();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = this;
        Log.i(Constants.TAG, "===============");
        Log.i(Constants.TAG, "Service started");
        Log.i(Constants.TAG, "===============");
        if (AppSettings.getInstance(appContext).screenReceiver) {
            ScreenReceiverManager.setEnabled(appContext, true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ScreenReceiverManager.setEnabled(appContext, false);
        Log.i(Constants.TAG, "===============");
        Log.i(Constants.TAG, "Service destroyed");
        Log.i(Constants.TAG, "===============");
    }

    private void minfreeEmulator() {
        Log.i(Constants.TAG, "minfreeEmulator starts");
        PresetRepository presetRepository = PresetRepository.getInstance(appContext);
        Preset preset = presetRepository.find(AppSettings.getInstance(appContext).emulatorPreset);
        // No preset matches the stored emulator preset name, which is treated as the emulator
        // being off; the periodic alarm is cancelled so it stops firing.
        if (preset == null) {
            Log.i(Constants.TAG, "Emulator is disabled, stopping alarm");
            EmulatorAlarm.cancel(appContext);
            return;
        }
        Log.i(Constants.TAG, "Running MFE with preset: " + preset.name);
        MemoryFreer localMemoryFreer = new MemoryFreer();
        // Levels are freed from 5 down to 3 with each level's own limit; the toast reports the sum
        // of the three returned counts.
        int pages5 = localMemoryFreer.free(appContext, 5, preset.limits.level5);
        int pages4 = localMemoryFreer.free(appContext, 4, preset.limits.level4);
        int pages3 = localMemoryFreer.free(appContext, 3, preset.limits.level3);
        int totalPages = pages5 + pages4 + pages3;
        Toaster.show(String.format(appContext.getString(R.string.pop_x_mb_recovered), totalPages), appContext);
        Log.i(Constants.TAG, "minfreeEmulator finished, freed: " + totalPages);
    }

    final class KernelTweakTask extends AsyncTask<Void, Void, Void> {
        private Timer tryTimer;
        private int tryCount;
        private String lastStockValue;
        private boolean screenReceiverEnabled;
        private boolean minfreeRestored = false;

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Void doInBackground(Void... voids) {
            Context context = AutoKillerJobIntentService.appContext;
            // On devices that disallow the emulator, any saved preset is cleared so the alarm
            // scheduled at the end of this method is skipped.
            if (DeviceCheck.disallowsEmulator() && !AppSettings.getInstance(appContext).emulatorPreset.equalsIgnoreCase("")) {
                Preset.saveSelected("", appContext);
            }

            screenReceiverEnabled = AppSettings.getInstance(appContext).screenReceiver;

            if (screenReceiverEnabled || ScreenReceiverManager.isRegistered(appContext)) {
                ScreenReceiverManager.refresh(appContext);
            }
            String currentMinFree = MinfreeController.read();

            lastStockValue = AppSettings.getInstance(appContext).selectedMinfree;


            // An empty read is still compared and saved below as the stock setting.
            if (currentMinFree.trim().equals("")) {
                Log.i(Constants.TAG, "default value could not be picked up");
            }
            // The current kernel value is saved as the stock setting only when it differs from the
            // last selected value, so a value this app wrote earlier is not recorded as stock.
            if (!currentMinFree.equalsIgnoreCase(lastStockValue)) {
                SharedPreferences.Editor editor = AppSettings.getInstance(appContext).preferences.edit();
                editor.putString("stockSetting", currentMinFree);
                editor.apply();
                AppSettings.getInstance(appContext).load(appContext);
                Log.i(Constants.TAG, "default value --" + currentMinFree + "-- picked up");
            } else {
                Log.i(Constants.TAG, "default value --" + currentMinFree + "-- is the same as last selected setting, no save");
            }
            // One immediate attempt; if the read-back does not match, retry every 5 seconds on a
            // timer.
            if (AppSettings.getInstance(appContext).restoreOnBoot) {
                setMinfreeValue();
                if (!minfreeRestored) {
                    Log.i(Constants.TAG, "startTryTimer started");
                    tryCount = 1;
                    if (tryTimer != null) tryTimer.cancel();
                    tryTimer = new Timer();
                    tryTimer.schedule(new TryTimerTask(), 0, 5000);
                }
            }
            // Reset the applied flag before tweaks run, so it only reflects tweaks applied during
            // this boot.
            SharedPreferences.Editor editor = AppSettings.getInstance(appContext).preferences.edit();
            editor.putBoolean("kernelSettingsApplied", false);
            editor.apply();
            AppSettings.getInstance(appContext).load(appContext);
            if (AppSettings.getInstance(appContext).applyTweaksOnBoot || !Constants.BOOT_TWEAKS_OPTIONAL) {
                if (AppSettings.getInstance(appContext).delayTweaks) {
                    // run the kernel tweaks two minutes from now
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MINUTE, 2);
                    Intent alarmIntent = new Intent(AutoKillerJobIntentService.appContext, AlarmReceiver.class);
                    alarmIntent.setAction("com.rs.autokiller.TimedAlarm");
                    alarmIntent.putExtra("kernel_tweak", true);
                    // Request code 0 with FLAG_UPDATE_CURRENT means a repeated boot replaces the
                    // pending tweak alarm instead of adding a second one.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(AutoKillerJobIntentService.appContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) AutoKillerJobIntentService.appContext.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
                    Log.i(Constants.TAG, "delay kernel tweaks execution to:" + calendar.getTime());
                } else {
                    TweakApplier.apply(appContext);
                }
            }
            if (screenReceiverEnabled) {
                Intent intent = new Intent(appContext, AutoKillerJobIntentService.class);
                intent.putExtra("screen_receiver_enable", true);
                appContext.startService(intent);
            } else {
                // Without the screen receiver, block this background thread until a running
                // TweakApplier notifies the lock; an interrupt just ends the wait.
                synchronized (TweakApplier.lock) {
                    if (TweakApplier.running) {
                        try {
                            TweakApplier.waiting = true;
                            TweakApplier.lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (!AppSettings.getInstance(appContext).emulatorPreset.equals("")) {
                // The interval setting is parsed here; a non-numeric value throws
                // NumberFormatException.
                EmulatorAlarm.schedule(appContext, Integer.valueOf(AppSettings.getInstance(appContext).emulatorInterval));
            }
            return null;
        }

        private void setMinfreeValue() {
            Log.i(Constants.TAG, "setMinfreeValue started");
            MinfreeController.write(appContext, lastStockValue, false);
            // Success is judged by reading the value back, not by the write call, and the
            // comparison ignores case.
            if (MinfreeController.read().equalsIgnoreCase(lastStockValue)) {
                Log.i(Constants.TAG, "last value --" + lastStockValue + "-- restored.");
                minfreeRestored = true;
            }
        }

        final class TryTimerTask extends TimerTask {
            @Override
            public final void run() {
                Log.i(Constants.TAG, "======= " + tryCount + ". run ========");
                // Post-increment: starting at 1, the check is true on the ninth run, so the timer
                // is cancelled after up to nine attempts.
                if (tryCount++ > 8) {
                    Log.i(Constants.TAG, "Maximum number of tries reached");
                    tryTimer.cancel();
                }
                if (minfreeRestored) {
                    Log.i(Constants.TAG, "Value properly set, stopping");
                    tryTimer.cancel();
                }
                // This still runs once on the run that cancels the timer; cancel only prevents
                // later runs.
                setMinfreeValue();
            }
        }
    }
}
