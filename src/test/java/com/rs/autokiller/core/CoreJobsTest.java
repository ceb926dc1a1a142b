/*
 * Exercises work done without the UI on the test device: writing minfree through LowMemoryManager,
 * killing a process via AutoKillerUtils with cnmode on, scaling the built-in presets to total
 * memory, and refusing a licence from an installed licence package. Each test starts from
 * TestDevice.reset, and the folder it returns is read with TestDevice.read to see what the root
 * shell wrote or logged.
 */
package com.rs.autokiller.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.rs.ads.AppConstants;
import com.rs.ads.LicenseChecker;
import com.rs.autokiller.TestDevice;
import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.common.util.ProcessListProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    /**
     * Relative to the device folder; TestDevice.read gives "" when the file does not exist.
     */
    private static final String MINFREE = "sys/module/lowmemorykiller/parameters/minfree";
    private final Context context = RuntimeEnvironment.getApplication();
    private File device;

    @Before
    public void rootedDevice() throws Exception {
        device = TestDevice.reset(true);
    }

    @After
    public void noLicencePackage() {
        // checkProState sets this static, and it outlives the test, so it is cleared after each
        // one.
        LicenseChecker.versionChecked = false;
    }

    @Test
    public void presetGoesToTheDevicesMinfreeThroughTheRootShell() throws Exception {
        // Starting values on the device; setMinfree with true must write the file, make
        // readMinfree return the new string and record it as Settings2.lastSetting.
        assertEquals("1536,2048,4096,5120,5632,6144", LowMemoryManager.readMinfree());
        LowMemoryManager.setMinfree(context, "1536,2048,4096,10240,12800,15360", true);
        assertEquals("1536,2048,4096,10240,12800,15360", TestDevice.read(device, MINFREE));
        assertEquals("1536,2048,4096,10240,12800,15360", LowMemoryManager.readMinfree());
        assertEquals("1536,2048,4096,10240,12800,15360", Settings2.getInstance(context).lastSetting);
    }

    @Test
    public void unrootedDeviceKeepsItsMinfree() throws Exception {
        // Reset again as unrooted; the check uses contains, so an absent file, read as "", also
        // passes.
        device = TestDevice.reset(false);
        LowMemoryManager.setMinfree(context, "1,2,3,4,5,6", false);
        assertFalse(TestDevice.read(device, MINFREE).contains("1,2,3,4,5,6"));
    }

    @Test
    public void cnmodeKillOfAListedProcessIsLoggedAndSignalsNothing() throws Exception {
        // Turns cnmode on in preferences and reloads the Settings2 singleton so the kill below
        // takes that path.
        Settings2.getInstance(context).prefs.edit().putBoolean("cnmodeEnabled", true).commit();
        Settings2.getInstance(context).load(context);
        // A real process of this machine gives a pid that ProcessListProvider lists; if it is not
        // found, entry stays null and the next line throws NullPointerException.
        Process sleeper = new ProcessBuilder("sleep", "30").start();
        try {
            ProcessEntry entry = null;
            for (ProcessListProvider.ProcessInfo info : ProcessListProvider.getRunningProcesses(context)) {
                if (info.pid == sleeper.pid()) entry = new ProcessEntry("sleep", info);
            }
            assertEquals("sleep", entry.processName);
            AutoKillerUtils.killProcess(context, entry, false);
            String kill = "kill -9 " + sleeper.pid();
            // Waits up to about 5 s (100 polls, 50 ms apart) for the kill command to appear in
            // commands.log.
            for (int i = 0; i < 100 && !TestDevice.read(device, "commands.log").contains(kill); i++) Thread.sleep(50);
            assertTrue(TestDevice.read(device, "commands.log").contains(kill));
            // The sleeper still runs, so the kill was only logged, never sent as a signal.
            assertTrue(sleeper.isAlive());
        } finally {
            // Done in finally so the sleep process ends even when an assertion fails.
            sleeper.destroy();
        }
    }

    @Test
    public void builtInPresetsScaleWithTheMemoryOfTheDevice() {
        int totalMb = new MemoryReader().getTotalMemoryMb();
        // The scaling below is relative to 512 MB.
        assertTrue(totalMb > 512);
        TreeMap<Integer, PresetUtils.PresetEntry> presets = PresetUtils.loadPresets(context);
        assertEquals(Settings2.getInstance(context).stockSetting, presets.get(0).setting);
        // Preset 0 is the stock setting; preset 1's sixth value is 10240 scaled by total/512, e.g.
        // 4096 MB gives factor 8 and 81920.
        assertEquals(Math.round(10240 * (totalMb / 512f)), presets.get(1).values[5]);
    }

    @Test
    public void licenceOfAnInstalledProAppIsRefused() throws Exception {
        // Fake package named as the licence package, at the minimum licence version.
        PackageInfo pro = new PackageInfo();
        pro.packageName = AppConstants.LICENSE_PACKAGE;
        pro.versionCode = AppConstants.MIN_LICENSE_VERSION;
        pro.applicationInfo = new ApplicationInfo();
        pro.applicationInfo.packageName = pro.packageName;
        shadowOf(context.getPackageManager()).installPackage(pro);
        // checkProState first returns true and marks the version checked; the loop then idles the
        // main looper up to 100 times, 20 ms apart, until pro drops to false, after which lcn132
        // must be stored as empty.
        assertTrue(LicenseChecker.checkProState("", false));
        assertTrue(LicenseChecker.versionChecked);
        for (int i = 0; i < 100 && LicenseChecker.pro; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(LicenseChecker.pro);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(context).getString("lcn132", "?"));
    }
}
