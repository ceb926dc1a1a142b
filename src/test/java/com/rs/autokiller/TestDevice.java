package com.rs.autokiller;

import android.app.ActivityManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.rs.ads.LicenseChecker;
import com.rs.ads.RootUtils;
import com.rs.autokiller.misc.Settings2;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests that start the app: a fresh device folder for the RootTools stand-in with
 * the given root state, the app's static state cleared (Robolectric keeps statics between tests),
 * AsyncTasks run in line, and the startup dialogs accepted so that a test sees only what it opens.
 */
public final class TestDevice {

    private TestDevice() {
    }

    public static File reset(boolean rooted) throws Exception {
        File dir = Files.createTempDirectory("device").toFile();
        System.setProperty("device.dir", dir.getPath());
        System.setProperty("device.rooted", String.valueOf(rooted));
        for (String name : new String[]{"cachedRooted", "cachedBusybox", "cachedForceStop"}) {
            setStatic(RootUtils.class, name, null);
        }
        setStatic(Settings2.class, "instance", null);
        MainActivity.fragments.clear();
        LicenseChecker.pro = false;
        LicenseChecker.proEnabled = false;
        LicenseChecker.versionChecked = false;
        LicenseChecker.donorName = "";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("eula_accepted", true).putBoolean("applistWarningAccepted", true)
                .putBoolean("startDialog", false).putBoolean("readLogsGranted", true).remove("lcn132").commit();
        useHostMemory();
        return dir;
    }

    /** The device's ActivityManager reports this machine's memory, as this machine's /proc stands in for the device's. */
    public static void useHostMemory() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] field = line.split("\\s+");
            if (field[0].equals("MemAvailable:")) info.availMem = Long.parseLong(field[1]) * 1024;
            if (field[0].equals("MemTotal:")) info.totalMem = Long.parseLong(field[1]) * 1024;
        }
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Makes the user pro from test code alone: the saved pro state that a licence or donation check would store. */
    public static void pro() {
        LicenseChecker.pro = true;
        LicenseChecker.donorName = "pl9812";
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lcn132", "pl9812").commit();
    }

    public static String read(File device, String path) throws Exception {
        File file = new File(device, path);
        return file.exists() ? new String(Files.readAllBytes(file.toPath())).trim() : "";
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
