/*
 * Robolectric tests for the app's background paths, run against a temporary folder laid out as a
 * device: minfree is read back from a file under it, and shell commands are checked in its
 * commands.log. setUp points the device.dir property there, runs AsyncTasks inline, resets
 * preferences with lastSetting 1,2,3,4,5,6, and installs an OOM grouping and ActivityManager
 * memory figures; tearDown puts back the static state changed here. Tests send broadcasts or build
 * services directly, run any service start the code requested, and then check minfree, the
 * commands log, scheduled alarms, toasts and uploads.
 */
package com.rs.autokiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.google.android.gms.analytics.Tracker;
import com.rs.ads.RootUtils;
import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.misc.AlarmReceiver;
import com.rs.autokiller.misc.AutoKillerDashClockExtension;
import com.rs.autokiller.misc.Settings2;
import com.rs.server.SettingsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The service, alarms, screen and boot handling, job service, referrer, DashClock and the settings upload, on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * The values the boot test expects to be recorded as stock from the fresh device folder.
     */
    private static final String STOCK = "1536,2048,4096,5120,5632,6144";
    @Rule
    public TemporaryFolder device = new TemporaryFolder();
    private Application app;
    private LowMemoryManager.OomGrouping grouping;
    /**
     * Captured when the test object is built so tearDown can restore the static cache that a test
     * clears.
     */
    private Integer cachedTotalMb = MemoryReader.cachedTotalMb;
    /**
     * Tests change availMem after setUp to move free memory below or above the targets; totalMem
     * stays at 20000 MB.
     */
    private final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();

    @Before
    public void setUp() {
        // Every test gets a new temporary root, so files written by one test never reach another.
        System.setProperty("device.dir", device.getRoot().getPath());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        RootUtils.isRooted();
        LowMemoryManager.readMinfree(); // the device folder with its stock files
        // Points the singleton at the default preferences, then clears them and stores lastSetting
        // before load, so each test starts from the same settings.
        Settings2.getInstance(app).prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Settings2.getInstance(app).prefs.edit().clear().putString("lastSetting", "1,2,3,4,5,6").commit();
        Settings2.getInstance(app).load(app);
        // a device whose adj limits make this machine's processes (oom_adj 0) empty apps: level 5
        grouping = LowMemoryManager.grouping;
        LowMemoryManager.grouping = new LowMemoryManager.OomGrouping("-6,-5,-4,-3,-2,-1".split(","));
        // 10000 MB free of 20000 MB total; a shift by 20 turns MB into bytes.
        memory.availMem = 10000L << 20;
        memory.totalMem = 20000L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @After
    public void tearDown() {
        // Cleared here so a test that sets device.rooted does not leave it set, even when it
        // fails.
        System.clearProperty("device.rooted");
        LowMemoryManager.grouping = grouping;
        MemoryReader.cachedTotalMb = cachedTotalMb;
    }

    /**
     * Writes one preference, a Boolean or a String, and reloads the settings so the code under
     * test sees it at once; any other type fails the String cast.
     */
    private void set(String key, Object value) {
        if (value instanceof Boolean) Settings2.getInstance(app).prefs.edit().putBoolean(key, (Boolean) value).commit();
        else Settings2.getInstance(app).prefs.edit().putString(key, (String) value).commit();
        Settings2.getInstance(app).load(app);
    }

    private String minfree() throws Exception {
        // Trimmed so a trailing newline from the writer does not break comparisons.
        return new String(Files.readAllBytes(new File(device.getRoot(), "sys/module/lowmemorykiller/parameters/minfree").toPath())).trim();
    }

    private String commands() throws Exception {
        File log = new File(device.getRoot(), "commands.log");
        // A missing log means no command has run yet, read as empty.
        return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Delivers the broadcast to receivers on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the service the program asked Android to start, as Android would. */
    private Intent startRequestedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // Builds a fresh service with the requested intent and start id 1; only the next queued
        // start is taken, any others stay queued.
        Robolectric.buildService(AutoKillerService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for at most 8 s and returns quietly on timeout, so callers check the
        // result themselves afterwards.
        for (long end = System.currentTimeMillis() + 8000; !condition.call() && System.currentTimeMillis() < end; ) Thread.sleep(50);
    }

    @Test
    public void bootRecordsStockRestoresLastSettingAndDelaysTheTweaks() throws Exception {
        set("kern_boot", true);
        // Boot requests the service with the boot extra; on start it restores lastSetting and
        // still records the device's stock values, so they are read before being overwritten.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(startRequestedService().getBooleanExtra("boot", false));
        assertEquals("1,2,3,4,5,6", minfree());
        assertEquals(STOCK, Settings2.getInstance(app).stockSetting);
        ShadowAlarmManager.ScheduledAlarm tweaks = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent alarm = shadowOf(tweaks.operation).getSavedIntent();
        assertTrue(alarm.getBooleanExtra("kernel_tweak", false));
        // The tweaks are deferred by an alarm set about 120000 ms, two minutes, ahead, allowing 5
        // s of slack.
        assertTrue(Math.abs(tweaks.triggerAtTime - System.currentTimeMillis() - 120000) < 5000);
    }

    @Test
    public void bootWithoutTheDelayRunsTheTweaksWhileTheBootTaskWaitsForThem() throws Exception {
        set("kern_boot", true);
        set("kern_boot_add2mins", false);
        set("kern_sched", true);
        ShadowPausedAsyncTask.overrideExecutor(null); // AsyncTasks on their own executors
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        startRequestedService();
        Intent[] stopped = {null};
        // The service stops itself only after the boot task, which waits for the tweak run; the
        // sysctl line below shows the tweaks ran.
        waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertNotNull(stopped[0]);
        assertTrue(commands().contains("sysctl -w kernel.sched_latency_ns"));
    }

    @Test
    public void bootRetriesTheRestoreUntilTheValueSticks() throws Exception {
        set("stockSetting", STOCK);
        // Without root the first restore fails, minfree keeps its stock value, and the retry timer
        // keeps going.
        System.setProperty("device.rooted", "false");
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        startRequestedService();
        assertEquals(STOCK, minfree());
        assertEquals(STOCK, Settings2.getInstance(app).stockSetting); // nothing read, the saved stock stays
        // Root comes back while retries are still running, so a later retry succeeds.
        System.clearProperty("device.rooted");
        waitFor(() -> minfree().equals("1,2,3,4,5,6"));
        assertEquals("1,2,3,4,5,6", minfree());
        Thread.sleep(5500); // the retry after the value stuck writes once more and ends the timer
    }

    @Test
    public void alternateModeWritesAlternatePresetAtScreenOffAndLastSettingAtScreenOn() throws Exception {
        set("alternateEnabled", true);
        set("alternatePreset", "10,20,30,40,50,60");
        // Started with the screen receiver extra so the service listens for screen on and off.
        Robolectric.buildService(AutoKillerService.class, new Intent(app, AutoKillerService.class)
                .putExtra("screen_receiver_enable", true)).create().startCommand(0, 1);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals("10,20,30,40,50,60", minfree());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("1,2,3,4,5,6", minfree());
        // A second screen-on with no screen-off between leaves a value written from outside alone.
        Files.write(new File(device.getRoot(), "sys/module/lowmemorykiller/parameters/minfree").toPath(), "7,7,7,7,7,7".getBytes());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("7,7,7,7,7,7", minfree());

        // the periodic alarm armed by the service reaches the manifest receiver, which refreshes
        // the widgets' counter and restarts the service in alternate mode
        ShadowAlarmManager.ScheduledAlarm periodic = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The service's repeating alarm fires every 15 minutes.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, periodic.interval);
        // Cleared so the service start checked below is the one the alarm caused.
        shadowOf(app).clearStartedServices();
        broadcast(shadowOf(periodic.operation).getSavedIntent());
        // The newest broadcast sent is the widget counter update.
        assertEquals("org.adw.launcher.counter.SEND", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertTrue(startRequestedService().getBooleanExtra("screen_receiver_enable", false));
    }

    @Test
    public void emulatorAlarmRearmsAndCleansOnlyBelowThePresetTargets() throws Exception {
        set("mfe_preset", "Moderate");
        set("cnmodeEnabled", true);
        // The receiver schedules the next emulator alarm, then asks for the service.
        broadcast(new Intent(app, AlarmReceiver.class).setAction("com.rs.autokiller.TimedAlarm").putExtra("emulator", true));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(shadowOf(next.operation).getSavedIntent().getBooleanExtra("emulator", false));
        Intent emulator = startRequestedService();
        assertFalse(commands().contains("kill -9"));
        // With 10000 MB free, above the Moderate targets, nothing is killed and the toast reports
        // 0 MB.
        assertEquals("0 MB recovered", ShadowToast.getTextOfLatestToast());

        // With 1 MB free, below the targets, the second start (id 2) cleans in the background, so
        // the test waits for its kill line.
        memory.availMem = 1L << 20;
        Robolectric.buildService(AutoKillerService.class, emulator).create().startCommand(0, 2);
        waitFor(() -> commands().contains(ownKill()));
        assertTrue(commands().contains(ownKill()));
    }

    private static String ownKill() {
        // The kill line for this JVM's own pid, the process the clean is expected to pick.
        return "kill -9 " + ProcessHandle.current().pid() + "\n";
    }

    @Test
    public void jobServiceRestoresAtBootAndEnqueuesItsScreenReceiverWork() throws Exception {
        set("alternateEnabled", true);
        ShadowPausedAsyncTask.overrideExecutor(null);
        AutoKillerJobIntentService job = Robolectric.buildService(AutoKillerJobIntentService.class,
                new Intent().putExtra("boot", true)).create().startCommand(0, 1).get();
        // Waits until the job service stops itself.
        waitFor(() -> shadowOf(job).isStoppedBySelf());
        assertEquals("1,2,3,4,5,6", minfree()); // the job ends only after the boot sequence
        // The job then queues its screen receiver work by starting itself again with that extra.
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, AutoKillerJobIntentService.class), again.getComponent());
        assertTrue(again.getBooleanExtra("screen_receiver_enable", false));
    }

    @Test
    public void promptAlarmReclaimsForProAndTimedAlarmAppliesTheTweaks() throws Exception {
        set("lcn132", "pl9812");
        set("cnmodeEnabled", true);
        memory.availMem = 1L << 20;
        // The prompt alarm with the reclaim extra starts a clean at once.
        broadcast(new Intent(app, AlarmReceiver.class).setAction("com.rs.autokiller.PromptAlarm").putExtra("reclaim", true));
        waitFor(() -> commands().contains(ownKill()));
        assertTrue(commands().contains(ownKill()));
        // Free memory rises after the kill; one second later the toast reports the difference, 51
        // - 1 = 50 MB.
        memory.availMem = 51L << 20;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("50 MB recovered", ShadowToast.getTextOfLatestToast());

        set("kern_sched", true);
        // A timed alarm with the kernel_tweak extra runs the sysctl tweaks enabled by kern_sched.
        broadcast(new Intent(app, AlarmReceiver.class).setAction("com.rs.autokiller.TimedAlarm").putExtra("kernel_tweak", true));
        waitFor(() -> commands().contains("sysctl -w kernel.sched_latency_ns"));
        assertTrue(commands().contains("sysctl -w kernel.sched_latency_ns"));
    }

    @Test
    public void installReferrerSendsTheReferrerEvent() {
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "utm_source=test"));
        // Tracker.sent holds each hit as a map; the newest one must carry the referrer.
        Map<String, String> hit = Tracker.sent.get(Tracker.sent.size() - 1);
        assertTrue(hit.toString(), hit.containsValue("utm_source=test"));
    }

    @Test
    public void dashClockPublishesFreeAndTotalMemoryAndOpensTheProcessTab() throws Exception {
        memory.availMem = 300L << 20;
        // Clearing the cache makes the extension read the 20000 MB total from setUp afresh.
        MemoryReader.cachedTotalMb = null;
        AutoKillerDashClockExtension extension = Robolectric.buildService(AutoKillerDashClockExtension.class).create().get();
        final AtomicReference<ExtensionData> published = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        // Talks to the extension through its binder interface as a DashClock host would; this host
        // only captures what is published.
        IExtension binder = IExtension.Stub.asInterface(extension.onBind(new Intent()));
        binder.onInitialize(new IExtensionHost.Stub() {
            public void publishUpdate(ExtensionData data) { published.set(data); latch.countDown(); }
            public void addWatchContentUris(String[] uris) { }
            public void setUpdateWhenScreenOn(boolean on) { }
            public void removeAllWatchContentUris() { }
        }, false);
        binder.onUpdate(0);
        // Publishing happens asynchronously, so the latch waits up to 5 s.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // Status shows free memory in MB, here 300; the expanded body includes the 20000 MB total.
        assertEquals("300 MB", published.get().status());
        assertTrue(published.get().expandedBody(), published.get().expandedBody().contains("20000"));
        // Tapping the entry opens MainActivity with the process shortcut extra.
        Intent click = published.get().clickIntent();
        assertEquals(MainActivity.class.getName(), click.getComponent().getClassName());
        assertTrue(click.getBooleanExtra("com.rs.autokiller.ProcessShortcuts", false));
    }

    @Test
    public void appliedPresetIsUploadedOnWifiAndTheAnswerToasted() throws Exception {
        SettingsServer.start(Integer.getInteger("http.proxyPort"));
        set("uploadSettings", true);
        // Makes a connected Wi-Fi network the active one before the setting is applied.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // applySetting writes minfree and, with uploadSettings on, posts the setting; the idle
        // delivers the toast with the server's answer.
        LowMemoryManager.applySetting(app, "9,8,7,6,5,4", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9,8,7,6,5,4", minfree());
        assertEquals("9,8,7,6,5,4", SettingsServer.saved.get(SettingsServer.saved.size() - 1).get("setting"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Setting 9,8,7,6,5,4 saved for "));
    }
}
