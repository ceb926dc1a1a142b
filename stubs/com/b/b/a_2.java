// Stands in for RootTools (shrunk name com.b.b.a_2). Whether the device stand-in is rooted is a
// setting (system properties, default true): device.rooted (su present), device.su (su access
// given), device.busybox (busybox installed). The shell it hands out is com.b.a.b.b.
package com.b.b;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public final class a_2 {
    /** The user and the root shell of each device folder: a device's commands never wait behind another's. */
    private static final Map<String, com.b.a.b.b[]> shells = new HashMap<>();

    static boolean flag(String name) {
        return Boolean.parseBoolean(System.getProperty(name, "true"));
    }

    /** Is su present on the device. */
    public static boolean c() {
        return flag("device.rooted");
    }

    /** Is su access given to the app. */
    public static boolean a() {
        return c() && flag("device.su");
    }

    /** Is busybox installed. */
    public static boolean b() {
        return flag("device.busybox");
    }

    /** Busybox version, "" when busybox is missing. */
    public static String a(String path) {
        return b() ? System.getProperty("device.busybox.version", "1.22.1") : "";
    }

    /** The root or the user shell of the device; a root shell needs su access. */
    public static synchronized com.b.a.b.b a(boolean root) throws IOException, TimeoutException, com.b.a.a.a {
        if (root && !a()) throw new com.b.a.a.a("Root Access Denied");
        com.b.a.b.b[] device = shells.computeIfAbsent(System.getProperty("device.dir", "target/device"),
                dir -> new com.b.a.b.b[]{new com.b.a.b.b(), new com.b.a.b.b()});
        return device[root ? 1 : 0];
    }
}
