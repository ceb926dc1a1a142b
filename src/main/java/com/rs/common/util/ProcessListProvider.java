package com.rs.common.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes from /proc: one ProcessInfo (pid, process name from cmdline) for
 * each process that has a command line, so kernel threads are left out.
 */
public final class ProcessListProvider {

    public static final class ProcessInfo implements Parcelable {
        public final int pid;
        public final String processName;

        public ProcessInfo(int pid, String processName) {
            this.pid = pid;
            this.processName = processName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(pid);
            dest.writeString(processName);
        }
    }

    public static List<ProcessInfo> getRunningProcesses(Context context) {
        List<ProcessInfo> processes = new ArrayList<>();
        File[] entries = new File("/proc").listFiles();
        if (entries == null) return processes;
        for (File entry : entries) {
            if (!entry.getName().matches("\\d+")) continue;
            try {
                String cmdline = new String(Files.readAllBytes(new File(entry, "cmdline").toPath()), StandardCharsets.UTF_8);
                int end = cmdline.indexOf('\0');
                String name = end < 0 ? cmdline : cmdline.substring(0, end);
                if (!name.isEmpty()) processes.add(new ProcessInfo(Integer.parseInt(entry.getName()), name));
            } catch (IOException e) {
                // the process ended while the list was read
            }
        }
        return processes;
    }
}
