/*
 * Runs the memory-setting work when started with one of three boolean intent extras: a timed
 * emulator pass, screen receiver registration with a periodic alarm, or the boot-time setup in
 * KillerTask. The static appContext is set in onCreate and used by the static helpers and the
 * inner task. On boot the task records the kernel's current minfree value as the stock setting,
 * reapplies the user's last value with timed retries, resets and schedules kernel tweaks, and
 * schedules the emulator alarm. After an emulator pass, and after a boot pass with the receiver
 * off, the service toggles itself off when alternate mode is disabled.
 */
package com.rs.autokiller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.rs.ads.AppConstants;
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

public final class AutoKillerService extends Service {
    /**
     * Static so the static methods can reach it; onCreate sets it, and the system calls onCreate
     * before any start callback.
     */
    private static Context appContext;
    /**
     * The binder declares no methods, so a bound client gets only a handle.
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public final IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = this;

        Log.i(AppConstants.TAG, "===============");
        Log.i(AppConstants.TAG, "Service started");
        Log.i(AppConstants.TAG, "===============");

        // The receiver is registered here only in alternate mode, yet onDestroy unregisters it
        // unconditionally.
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

    @Override
    public final void onStart(final Intent intent, final int startId) {
        handleIntent(intent);
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        handleIntent(intent);
        // If the process is killed after this returns, the system restarts the service with the
        // same intent, so the same branch runs again.
        return START_REDELIVER_INTENT;
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // The extras are checked in a fixed order: mf_emulator beats screen_receiver_enable,
            // which beats boot. A null intent or one with none of them does nothing.
            if (intent.getBooleanExtra("mf_emulator", false)) {
                // mf emulator
                runMinfreeEmulator();
            } else if (intent.getBooleanExtra("screen_receiver_enable", false) && Settings2.getInstance(appContext).alternateEnabled) {
                // Always true here, because the branch condition required the extra.
                boolean screenReceiverEnabled = intent.getBooleanExtra("screen_receiver_enable", false);

                AutoKillerUtils.registerScreenReceiver(appContext, screenReceiverEnabled);
                AutoKillerUtils.schedulePeriodicAlarm(appContext);
            } else if (intent.getBooleanExtra("boot", false)) {
                new KillerTask().execute();
            }
        }
    }

    private static boolean isAutoKillOff() {
        return !Settings2.getInstance(appContext).alternateEnabled;
    }

    private static void runMinfreeEmulator() {
        Log.i(AppConstants.TAG, "minfreeEmulator starts");

        // Looks up the preset saved under mfePreset; a null result is handled as a disabled
        // emulator and cancels its alarm.
        Preset preset = PresetRepository.getInstance(appContext).findPreset(Settings2.getInstance(appContext).mfePreset);

        if (preset == null) {
            Log.i(AppConstants.TAG, "Emulator is disabled, stopping alarm");

            EmulatorAlarm.cancelAlarm(appContext);
        } else {
            Log.i(AppConstants.TAG, "Running MFE with preset: " + preset.name);

            // The int returned by cleanPreset is logged as the amount freed.
            int feed = (new RamCleaner()).cleanPreset(appContext, preset);

            Log.i(AppConstants.TAG, "minfreeEmulator finished, freed: " + String.valueOf(feed));
        }

        // Checked after either branch, so an emulator pass in non-alternate mode ends by toggling
        // the service off.
        if (isAutoKillOff()) {
            AutoKillerUtils.toggleService(appContext, false, null);
        }
    }

    /**
     * Raw AsyncTask whose doInBackground runs applySettings off the main thread; the fields hold
     * retry state shared with the timer thread.
     */
    final class KillerTask extends AsyncTask {
        private String lastValue;
        private int tryCount;
        private Timer tryTimer;
        private boolean valueRestored = false;
        private boolean screenReceiverEnabled;

        /**
         * Writes lastValue, then reads the kernel value back; valueRestored becomes true only on a
         * case-insensitive match and is never reset.
         */
        private void setMinfreeValue() {
            Log.i(AppConstants.TAG, "setMinfreeValue started");

            LowMemoryManager.setMinfree(appContext, lastValue, false);

            String minfree = LowMemoryManager.readMinfree();
            if (minfree.equalsIgnoreCase(lastValue)) {
                Log.i(AppConstants.TAG, "last value --" + lastValue + "-- restored.");

                valueRestored = true;
            }
        }

        private Void applySettings() {
            // On a rooted device with a non-empty emulator preset, savePreset is called with an
            // empty name.
            if (RootUtils.isRooted() && !Settings2.getInstance(appContext).mfePreset.equalsIgnoreCase("")) {
                Preset.savePreset("", appContext);
            }

            screenReceiverEnabled = Settings2.getInstance(appContext).alternateEnabled;
            // The periodic alarm is scheduled when alternate mode is on or isAdwLauncher reports
            // true.
            if (screenReceiverEnabled || AutoKillerUtils.isAdwLauncher(appContext)) {
                AutoKillerUtils.schedulePeriodicAlarm(appContext);
            }

            // store the current system value as the stock setting
            String minfree = LowMemoryManager.readMinfree();
            // The user's last setting is both the value compared against and the value restored
            // later.
            lastValue = Settings2.getInstance(appContext).lastSetting;

            // A blank read keeps the saved stock setting. Otherwise the current kernel value is
            // stored as the stock setting only when it differs from the last user choice. This
            // keeps a value the app applied itself from being recorded as stock.
            if (minfree.trim().equals("")) {
                Log.i(AppConstants.TAG, "default value could not be picked up");
            } else if (!minfree.equalsIgnoreCase(lastValue)) {
                SharedPreferences.Editor editor = Settings2.getInstance(appContext).prefs.edit();
                editor.putString("stockSetting", minfree);
                editor.apply();
                // Reloads Settings2 so its cached fields include the new stockSetting; apply
                // writes to disk asynchronously but updates the in-memory preferences at once.
                Settings2.getInstance(appContext).load(appContext);

                Log.i(AppConstants.TAG, "default value --" + minfree + "-- picked up");
            } else {
                Log.i(AppConstants.TAG, "default value --" + minfree + "-- is the same as last selected setting, no save");
            }

            // set minfree value
            if (Settings2.getInstance(appContext).boot) {
                setMinfreeValue();

                if (!valueRestored) {
                    Log.i(AppConstants.TAG, "startTryTimer started");
                    // The first timed run logs itself as run 1.
                    tryCount = 1;

                    if (tryTimer != null) {
                        tryTimer.cancel();
                    }
                    // Any older timer is cancelled first, so only one retry loop is active.
                    tryTimer = new Timer();

                    // retries every 5 seconds until the value sticks or the tries run out
                    class TryTimerTask extends TimerTask {
                        public final void run() {
                            Log.i(AppConstants.TAG, "======= " + tryCount + ". run ========");

                            // Post-increment: runs 1 to 8 pass, and on run 9 the compare 9 > 8
                            // cancels further runs. cancel stops only later runs; this one still
                            // reaches setMinfreeValue below.
                            if (tryCount++ > 8) {
                                Log.i(AppConstants.TAG, "Maximum number of tries reached");

                                tryTimer.cancel();
                            }

                            if (valueRestored) {
                                Log.i(AppConstants.TAG, "Value properly set, stopping");

                                tryTimer.cancel();
                            }

                            setMinfreeValue();
                        }
                    }

                    // The first run starts at once (delay 0), then repeats every 5000 ms.
                    tryTimer.schedule(new TryTimerTask(), 0, 5000);
                }
            }

            // reset the kernel settings applied flag
            SharedPreferences.Editor editor = Settings2.getInstance(appContext).prefs.edit();
            // Cleared on every boot pass, and Settings2 is reloaded below so its cached copy
            // matches.
            editor.putBoolean("kernelSettingsApplied", false);
            editor.apply();
            Settings2.getInstance(appContext).load(appContext);

            // Tweaks run when the boot option is set, or always when kernelBootOptional is false.
            if (Settings2.getInstance(appContext).kernBoot || !AppConstants.kernelBootOptional) {
                // schedule the execution of the tweaks
                if (Settings2.getInstance(appContext).kernBootAdd2Mins) {
                    Calendar cal = Calendar.getInstance();
                    // The alarm fires two minutes from now; RTC goes off at that wall-clock time
                    // but does not wake a sleeping device.
                    cal.add(Calendar.MINUTE, 2);

                    Intent i = new Intent(appContext, AlarmReceiver.class);
                    i.setAction("com.rs.autokiller.TimedAlarm");
                    i.putExtra("kernel_tweak", true);

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent
                    // and replaces its extras, so repeated boots keep one alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);

                    Log.i(AppConstants.TAG, "delay kernel tweaks execution to:" + cal.getTime());
                } else {
                    KernelTweaks.applyIfNeeded(appContext);
                }
            }

            if (screenReceiverEnabled) {
                // start service for activating screenreceiver
                Intent intent = new Intent(appContext, AutoKillerService.class);
                intent.putExtra("screen_receiver_enable", true);
                // Starts the service again with screen_receiver_enable, so handleIntent registers
                // the receiver and schedules the alarm on the main thread.
                appContext.startService(intent);
            } else {
                // Otherwise this background thread blocks on KernelTweaks.lock while tweaks are
                // running. The flag is set before waiting, and the wait ends only when another
                // thread notifies that lock.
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

                // The toggle is reached only in this branch, so with the screen receiver on the
                // service keeps running.
                if (isAutoKillOff()) {
                    AutoKillerUtils.toggleService(appContext, false, null);
                }
            }

            // schedule emulator
            if (!Settings2.getInstance(appContext).mfePreset.equals("")) {
                // Integer.valueOf parses the stored interval string and throws
                // NumberFormatException if it is not a number.
                EmulatorAlarm.scheduleAlarm(appContext, Integer.valueOf(Settings2.getInstance(appContext).mfeTimeInterval));
            }

            // The task yields no result, and onPostExecute is empty.
            return null;
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            return applySettings();
        }

        @Override
        protected final void onPostExecute(final Object result) {
        }

        @Override
        protected final void onPreExecute() {
        }
    }

    final class LocalBinder extends Binder {
    }
}
