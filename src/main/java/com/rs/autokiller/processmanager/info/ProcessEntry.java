/*
 * Wraps one running process, service or listed process record and adds live kernel data about it.
 * The constructor takes the pid and process name from whichever of the three record types it is
 * given, then reads /proc/<pid>/oom_adj and /proc/<pid>/statm to fill oomAdj and memoryMb.
 * getOomLevel buckets oomAdj against the thresholds held in LowMemoryManager.grouping, so that
 * grouping must be loaded before levels mean anything. compareTo and the two nested comparators
 * give the orderings used to sort lists of entries: by importance or client count, by oomAdj, or
 * by label.
 */
package com.rs.autokiller.processmanager.info;

import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.Log;

import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.common.util.ProcessListProvider;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Comparator;

public final class ProcessEntry implements Comparable {
    public String label;
    public Parcelable info;
    public String processName;
    public int pid;
    /**
     * Null when the oom_adj file gave no line or an empty one; the comparators and getOomLevel
     * both treat null as unknown.
     */
    public Integer oomAdj;
    /**
     * Stays empty when statm could not be read; otherwise holds the resident size in MB as text.
     */
    public String memoryMb = "";
    /**
     * Shared by all instances and prints at most two decimals, so 20.0 becomes "20" and 20.456
     * becomes "20.46".
     */
    public static DecimalFormat SIZE_FORMAT = new DecimalFormat("#.##");

    public ProcessEntry(String label, Parcelable info) {
        this.label = label;
        this.info = info;

        if (info instanceof ActivityManager.RunningAppProcessInfo) {
            ActivityManager.RunningAppProcessInfo pinfo = (ActivityManager.RunningAppProcessInfo) info;
            pid = pinfo.pid;
            processName = pinfo.processName;

            // App process names can carry a ":suffix" for secondary processes; cutting at the
            // first colon turns "com.foo:remote" into "com.foo", so getAppIcon can look it up as a
            // package name.
            int cl = processName.indexOf(":");
            if (cl >= 0) {
                processName = processName.substring(0, cl);
            }
        } else if (info instanceof ProcessListProvider.ProcessInfo) {
            ProcessListProvider.ProcessInfo pinfo = (ProcessListProvider.ProcessInfo) info;
            pid = pinfo.pid;
            processName = pinfo.processName;
        } else if (info instanceof ActivityManager.RunningServiceInfo) {
            ActivityManager.RunningServiceInfo pinfo = (ActivityManager.RunningServiceInfo) info;
            pid = pinfo.pid;
            processName = pinfo.process;
        }

        String ola = AppUtils.readFirstLine(String.format("/proc/%s/oom_adj", this.pid));

        if (ola == null || ola.equalsIgnoreCase("")) oomAdj = null;
        else this.oomAdj = Integer.parseInt(ola);

        // statm values are counted in 4 KB pages; the second field, the resident size, is divided
        // by 256 to display it in MB. For example, 5120 becomes "20".
        String mem_s = AppUtils.readFirstLine(String.format("/proc/%s/statm", this.pid));
        if (mem_s == null || mem_s.equalsIgnoreCase("")) {
            this.memoryMb = "";
        } else {
            mem_s = mem_s.trim();

            String[] split = mem_s.split(" ");
            Float rss = Float.valueOf(split[1]) / 256;

            memoryMb = SIZE_FORMAT.format(rss);

        }
    }

    /**
     * Returns 0 to 5 for the first threshold the value does not exceed, checked in ascending order
     * from foreground to content; anything above contentAdj is 5. For example, with visibleAdj 1
     * and secondaryAdj 2, an oomAdj of 2 yields 2. Returns -1 when oomAdj or the grouping is
     * unknown.
     */
    public final int getOomLevel() {
        if (oomAdj == null || LowMemoryManager.grouping == null) return -1;

        if (oomAdj <= LowMemoryManager.grouping.foregroundAdj) return 0;
        else if (oomAdj <= LowMemoryManager.grouping.visibleAdj) return 1;
        else if (oomAdj <= LowMemoryManager.grouping.secondaryAdj) return 2;
        else if (oomAdj <= LowMemoryManager.grouping.hiddenAdj) return 3;
        else if (oomAdj <= LowMemoryManager.grouping.contentAdj) return 4;
        else if (oomAdj > LowMemoryManager.grouping.contentAdj) return 5;
        else return -1;
    }

    /**
     * Uses processName as the package name. When no package has that name, it logs at verbose
     * level and returns the caller's fallback icon.
     */
    public final Drawable getAppIcon(PackageManager pm, Drawable defaultIcon) {
        Drawable icon;

        try {
            icon = pm.getApplicationIcon(processName);
        } catch (PackageManager.NameNotFoundException nnfe) {
            icon = defaultIcon;
            Log.v(AppConstants.LOG_TAG, "App name not found: " + processName);
        }
        return icon;
    }

    /**
     * Only app process records carry an importance; every other kind gives -1.
     */
    public final int getImportance() {
        if (info instanceof ActivityManager.RunningAppProcessInfo) {
            return ((ActivityManager.RunningAppProcessInfo) info).importance;
        } else {
            return -1;
        }
    }

    public final ActivityManager.RunningServiceInfo getServiceInfo() {
        if (info instanceof ActivityManager.RunningServiceInfo) {
            return (ActivityManager.RunningServiceInfo) info;
        }
        return null;
    }

    /**
     * The branch is picked by the other entry's type. App processes sort ascending by importance
     * value. Services sort descending by client count, so 5 clients comes before 2. Any other
     * pairing counts as equal.
     */
    @Override
    public final int compareTo(Object another) {
        ProcessEntry e = (ProcessEntry) another;
        if (e.info instanceof ActivityManager.RunningAppProcessInfo) {
            return ((ActivityManager.RunningAppProcessInfo) info).importance - ((ActivityManager.RunningAppProcessInfo) e.info).importance;
        } else if (e.info instanceof ActivityManager.RunningServiceInfo) {
            return ((ActivityManager.RunningServiceInfo) e.info).clientCount - ((ActivityManager.RunningServiceInfo) info).clientCount;
        }
        return 0;
    }

    /**
     * Orders by oomAdj ascending, so foreground-like values come first and entries with unknown
     * oomAdj come last.
     */
    public static final class OomComparator implements Serializable, Comparator {

        public OomComparator() {
        }

        @Override
        public final int compare(Object lhs, Object rhs) {
            ProcessEntry a1 = (ProcessEntry) lhs;
            ProcessEntry a2 = (ProcessEntry) rhs;

            // An entry with an unknown oomAdj sorts after every known one.
            if (a1.oomAdj == null || a2.oomAdj == null) {
                return a1.oomAdj == null ? (a2.oomAdj == null ? 0 : 1) : -1;
            }

            return a1.oomAdj.compareTo(a2.oomAdj);
        }
    }

    /**
     * Orders alphabetically by label, ignoring case, so "alpha" and "Alpha" compare equal.
     */
    public static final class NameComparator implements Serializable, Comparator {

        public NameComparator() {
        }

        @Override
        public final int compare(Object lhs, Object rhs) {
            ProcessEntry a1 = (ProcessEntry) lhs;
            ProcessEntry a2 = (ProcessEntry) rhs;

            return a1.label.compareToIgnoreCase(a2.label);
        }
    }
}
