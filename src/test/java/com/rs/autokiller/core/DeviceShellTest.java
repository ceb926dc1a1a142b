package com.rs.autokiller.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rs.ads.ShellRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceShellTest {
    @Rule
    public TemporaryFolder device = new TemporaryFolder();

    @Before
    public void pointAtDevice() {
        System.setProperty("device.dir", device.getRoot().getPath());
    }

    @After
    public void rooted() {
        System.clearProperty("device.rooted");
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(device.getRoot(), path).toPath())).trim();
    }

    @Test
    public void rootShellWritesTheDeviceFilesAndOnlyLogsKills() throws Exception {
        String minfree = "/sys/module/lowmemorykiller/parameters/minfree";
        assertEquals("1536,2048,4096,5120,5632,6144", ShellRunner.getInstance().execute("cat " + minfree, true));
        ShellRunner.getInstance().execute("echo \"1,2,3,4,5,6\" > " + minfree, true);
        assertEquals("1,2,3,4,5,6", read(minfree));
        Process sleeper = new ProcessBuilder("sleep", "30").start();
        try {
            assertEquals("", ShellRunner.getInstance().execute("kill -9 " + sleeper.pid() + "; busybox killall -9 zygote", true));
            assertTrue(sleeper.isAlive());
            assertEquals("kill -9 " + sleeper.pid() + "\nbusybox killall -9 zygote", read("commands.log"));
        } finally {
            sleeper.destroy();
        }
    }

    @Test
    public void unrootedDeviceRunsNoRootCommand() throws Exception {
        System.setProperty("device.rooted", "false");
        ShellRunner.getInstance().execute("echo \"1,2,3,4,5,6\" > /sys/module/lowmemorykiller/parameters/minfree", true);
        assertFalse(new File(device.getRoot(), "commands.log").exists());
        assertEquals("", ShellRunner.getInstance().execute("echo hi", true));
    }
}
