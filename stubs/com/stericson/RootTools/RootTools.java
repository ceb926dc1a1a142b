// Stands in for RootTools. Whether the device stand-in is rooted is a setting (system properties,
// default true): device.rooted (su present), device.su (su access given), device.busybox (busybox
// installed). The shell it hands out is com.stericson.RootShell.execution.Shell.
package com.stericson.RootTools;

import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Shell;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public final class RootTools {
    /** The user and the root shell of each device folder: a device's commands never wait behind another's. */
    private static final Map<String, Shell[]> shells = new HashMap<>();

    static boolean flag(String name) {
        return Boolean.parseBoolean(System.getProperty(name, "true"));
    }

    /** Is su present on the device. */
    public static boolean isRootAvailable() {
        return flag("device.rooted");
    }

    /** Is su access given to the app. */
    public static boolean isAccessGiven() {
        return isRootAvailable() && flag("device.su");
    }

    /** Is busybox installed. */
    public static boolean isBusyboxAvailable() {
        return flag("device.busybox");
    }

    /** Busybox version, "" when busybox is missing. */
    public static String getBusyBoxVersion(String path) {
        return isBusyboxAvailable() ? System.getProperty("device.busybox.version", "1.22.1") : "";
    }

    /** The root or the user shell of the device; a root shell needs su access. */
    public static synchronized Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        if (root && !isAccessGiven()) throw new RootDeniedException("Root Access Denied");
        Shell[] device = shells.computeIfAbsent(System.getProperty("device.dir", "target/device"),
                dir -> new Shell[]{new Shell(), new Shell()});
        return device[root ? 1 : 0];
    }
}
