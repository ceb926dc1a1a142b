/*
 * Runs this app's background work in a JobIntentService, where onHandleWork picks one of three
 * paths from the intent's boolean extras. An "mf_emulator" intent runs a cleaning pass over three
 * categories using the saved emulator preset, and a "screen_receiver_enable" intent registers the
 * screen receiver and the periodic alarm. A "boot" intent runs KernelTweakTask on the work thread
 * to restore the last minfree value, apply kernel tweaks and reschedule alarms. Every path reads
 * the static appContext that onCreate sets. Boot work may enqueue a screen-receiver job back into
 * this same service.
 */
package com.rs.autokiller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.RootUtils;
import com.rs.autokiller.core.EmulatorAlarm;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.core.Preset;
import com.rs.autokiller.core.PresetRepository;
import com.rs.autokiller.core.RamCleaner;
import com.rs.autokiller.misc.AlarmReceiver;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.KernelTweaks;
import com.rs.autokiller.misc.Settings2;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public final class AutoKillerJobIntentService extends JobIntentService {
    /**
     * Set in onCreate and read by every work path and by KernelTweakTask, so it holds the running
     * service instance.
     */
    private static Context appContext;

    public static void enqueueWork(Context context, Intent intent) {
        // job id 1000 must stay the same for every enqueue of this component.
        enqueueWork(context, AutoKillerJobIntentService.class, 1000, intent);
    }

    /**
     * Extras are checked in a fixed order, so an intent carrying several flags takes only the
     * first match: emulator, then screen receiver, then boot.
     */
    @Override
    public final void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("mf_emulator", false)) {
            minfreeEmulator();
        } else if (intent.getBooleanExtra("screen_receiver_enable", false) && Settings2.getInstance(appContext).alternateEnabled) {
            // Always true here, since the branch condition already required the extra to be true.
            boolean flag = intent.getBooleanExtra("screen_receiver_enable", false);
            AutoKillerUtils.registerScreenReceiver(appContext, flag);
            AutoKillerUtils.schedulePeriodicAlarm(appContext);
        } else if (intent.getBooleanExtra("boot", false)) {
            // Boot work runs on this work thread, so the job lasts until the tweak sequence
            // finishes.
            new KernelTweakTask().doInBackground();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = this;
        Log.i(AppConstants.TAG, "===============");
        Log.i(AppConstants.TAG, "Service started");
        Log.i(AppConstants.TAG, "===============");
        if (Settings2.getInstance(appContext).alternateEnabled) {
            AutoKillerUtils.registerScreenReceiver(appContext, true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AutoKillerUtils.registerScreenReceiver(appContext, false);
        Log.i(AppConstants.TAG, "===============");
        Log.i(AppConstants.TAG, "Service destroyed");
        Log.i(AppConstants.TAG, "===============");
    }

    /**
     * Looks up the preset named by the saved mfePreset setting and cancels the emulator alarm when
     * no preset matches. Otherwise it cleans categories 5, 4 and 3 in turn against the preset's
     * high, mid and low targets and reports the sum of the three returned counts.
     */
    private void minfreeEmulator() {
        Log.i(AppConstants.TAG, "minfreeEmulator starts");
        PresetRepository presetRepository = PresetRepository.getInstance(appContext);
        Preset preset = presetRepository.findPreset(Settings2.getInstance(appContext).mfePreset);
        if (preset == null) {
            Log.i(AppConstants.TAG, "Emulator is disabled, stopping alarm");
            EmulatorAlarm.cancelAlarm(appContext);
            return;
        }
        Log.i(AppConstants.TAG, "Running MFE with preset: " + preset.name);
        RamCleaner localMemoryFreer = new RamCleaner();
        int pages5 = localMemoryFreer.cleanCategory(appContext, 5, preset.thresholds.highTarget);
        int pages4 = localMemoryFreer.cleanCategory(appContext, 4, preset.thresholds.midTarget);
        int pages3 = localMemoryFreer.cleanCategory(appContext, 3, preset.thresholds.lowTarget);
        final int totalPages = pages5 + pages4 + pages3;
        // The toast is posted to the main looper because this method runs on the job's work
        // thread. For example, counts of 10, 5 and 0 show 15.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AppUtils.showShortToast(String.format(appContext.getString(R.string.pop_x_mb_recovered), totalPages), appContext);
            }
        });
        Log.i(AppConstants.TAG, "minfreeEmulator finished, freed: " + totalPages);
    }

    /**
     * Boot sequence that records the stock minfree value, restores the last selected one with
     * retries, applies kernel tweaks now or two minutes later, and reschedules the emulator alarm.
     */
    final class KernelTweakTask extends AsyncTask<Void, Void, Void> {
        /**
         * Drives the retry loop when the first restore attempt does not read back the expected
         * value; it is cancelled before any new timer replaces it.
         */
        private Timer tryTimer;
        /**
         * Count of retry runs, starting at 1 when the timer starts.
         */
        private int tryCount;
        /**
         * The last selected minfree setting, which setMinfreeValue writes and then compares
         * against a fresh read.
         */
        private String lastStockValue;
        private boolean screenReceiverEnabled;
        /**
         * Set only when a read after writing matches lastStockValue, and checked both after the
         * first attempt and by each timer run.
         */
        private boolean minfreeRestored = false;

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Void doInBackground(Void... voids) {
            Context context = AutoKillerJobIntentService.appContext;
            // On a rooted device, a non-empty emulator preset is replaced by the empty preset.
            if (RootUtils.isRooted() && !Settings2.getInstance(appContext).mfePreset.equalsIgnoreCase("")) {
                Preset.savePreset("", appContext);
            }

            screenReceiverEnabled = Settings2.getInstance(appContext).alternateEnabled;

            // The periodic alarm is scheduled when the screen receiver option is on or the
            // launcher check passes.
            if (screenReceiverEnabled || AutoKillerUtils.isAdwLauncher(appContext)) {
                AutoKillerUtils.schedulePeriodicAlarm(appContext);
            }
            String currentMinFree = LowMemoryManager.readMinfree();

            lastStockValue = Settings2.getInstance(appContext).lastSetting;


            // An empty read keeps the saved stock setting. Otherwise the current kernel value is
            // saved as the stock setting only when it differs from the last selected value, so a
            // value this app wrote earlier is not recorded as stock.
            if (currentMinFree.trim().equals("")) {
                Log.i(AppConstants.TAG, "default value could not be picked up");
            } else if (!currentMinFree.equalsIgnoreCase(lastStockValue)) {
                SharedPreferences.Editor editor = Settings2.getInstance(appContext).prefs.edit();
                editor.putString("stockSetting", currentMinFree);
                editor.apply();
                Settings2.getInstance(appContext).load(appContext);
                Log.i(AppConstants.TAG, "default value --" + currentMinFree + "-- picked up");
            } else {
                Log.i(AppConstants.TAG, "default value --" + currentMinFree + "-- is the same as last selected setting, no save");
            }
            // The first restore runs at once. If its readback does not match, a timer retries
            // immediately and then every 5000 ms.
            if (Settings2.getInstance(appContext).boot) {
                setMinfreeValue();
                if (!minfreeRestored) {
                    Log.i(AppConstants.TAG, "startTryTimer started");
                    tryCount = 1;
                    if (tryTimer != null) tryTimer.cancel();
                    tryTimer = new Timer();
                    tryTimer.schedule(new TryTimerTask(), 0, 5000);
                }
            }
            // The flag is cleared before the tweaks run, so the tweak step starts from a
            // not-applied state.
            SharedPreferences.Editor editor = Settings2.getInstance(appContext).prefs.edit();
            editor.putBoolean("kernelSettingsApplied", false);
            editor.apply();
            Settings2.getInstance(appContext).load(appContext);
            // Tweaks run when boot tweaks are enabled, or always when the constant marks them as
            // not optional.
            if (Settings2.getInstance(appContext).kernBoot || !AppConstants.kernelBootOptional) {
                if (Settings2.getInstance(appContext).kernBootAdd2Mins) {
                    // run the kernel tweaks two minutes from now
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MINUTE, 2);
                    Intent alarmIntent = new Intent(AutoKillerJobIntentService.appContext, AlarmReceiver.class);
                    alarmIntent.setAction("com.rs.autokiller.TimedAlarm");
                    alarmIntent.putExtra("kernel_tweak", true);
                    // Request code 0 with FLAG_UPDATE_CURRENT means a later call reuses this
                    // pending intent and replaces its extras. An RTC alarm does not wake the
                    // device.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(AutoKillerJobIntentService.appContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) AutoKillerJobIntentService.appContext.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
                    Log.i(AppConstants.TAG, "delay kernel tweaks execution to:" + calendar.getTime());
                } else {
                    KernelTweaks.applyIfNeeded(appContext);
                }
            }
            // With the screen receiver enabled, a follow-up job is queued. onHandleWork registers
            // the receiver only if alternateEnabled is still set when that job runs.
            if (screenReceiverEnabled) {
                Intent intent = new Intent(appContext, AutoKillerJobIntentService.class);
                intent.putExtra("screen_receiver_enable", true);
                enqueueWork(appContext, intent);
            } else {
                // Without the screen receiver, block this background thread until a running
                // KernelTweaks notifies the lock; an interrupt just ends the wait.
                synchronized (KernelTweaks.lock) {
                    if (KernelTweaks.tweaksRunning) {
                        try {
                            KernelTweaks.waitingForTweaks = true;
                            KernelTweaks.lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (!Settings2.getInstance(appContext).mfePreset.equals("")) {
                // The interval is stored as text, so a value that is not numeric makes
                // Integer.valueOf throw NumberFormatException and ends the boot work before the
                // alarm is scheduled.
                EmulatorAlarm.scheduleAlarm(appContext, Integer.valueOf(Settings2.getInstance(appContext).mfeTimeInterval));
            }
            return null;
        }

        /**
         * Writes the saved value and marks success only when the kernel value read back matches
         * it, ignoring case.
         */
        private void setMinfreeValue() {
            Log.i(AppConstants.TAG, "setMinfreeValue started");
            LowMemoryManager.setMinfree(appContext, lastStockValue, false);
            if (LowMemoryManager.readMinfree().equalsIgnoreCase(lastStockValue)) {
                Log.i(AppConstants.TAG, "last value --" + lastStockValue + "-- restored.");
                minfreeRestored = true;
            }
        }

        /**
         * Runs on the Timer's own thread and shares tryCount, minfreeRestored and tryTimer with
         * the boot thread.
         */
        final class TryTimerTask extends TimerTask {
            @Override
            public final void run() {
                Log.i(AppConstants.TAG, "======= " + tryCount + ". run ========");
                // The post-increment compares before counting. Runs 1 to 8 pass, and run 9 sees 9
                // > 8 and cancels.
                if (tryCount++ > 8) {
                    Log.i(AppConstants.TAG, "Maximum number of tries reached");
                    tryTimer.cancel();
                }
                if (minfreeRestored) {
                    Log.i(AppConstants.TAG, "Value properly set, stopping");
                    tryTimer.cancel();
                }
                // This runs even on the run that cancelled the timer, so the final run still makes
                // one more write attempt.
                setMinfreeValue();
            }
        }
    }
}
