// Stands in for RootShell's Shell and is the DEVICE STAND-IN of
// DESIGN.md section 6. Each command really runs with /bin/sh, one after another, but:
// - every absolute path under /sys, /proc and /data is redirected into the device folder (system
//   property device.dir, default target/device), whose lowmemorykiller minfree and adj files start
//   with stock values;
// - commands that would act on this machine's processes or system (kill, am, pm, busybox, ...) never
//   run: each call is appended to <device folder>/commands.log and answers with no output, exit 0.
package com.stericson.RootShell.execution;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Shell {
    /** The SELinux context a su shell asks for; the stand-in runs every shell alike. */
    public enum ShellContext { NORMAL, RECOVERY }

    public static ShellContext defaultContext = ShellContext.NORMAL;

    static final String STOCK_MINFREE = "1536,2048,4096,5120,5632,6144";
    static final String STOCK_ADJ = "0,1,2,4,9,15";
    static final String[] DEVICE_ONLY = {"kill", "killall", "killall5", "pkill", "renice", "am", "pm",
            "app_process", "busybox", "toolbox", "setprop", "sysctl", "mount", "umount", "reboot", "su"};
    /** A device-only command called by its path (/system/bin/pm, sh /system/bin/pm): called by name instead. */
    private static final Pattern CALL_BY_PATH = Pattern.compile("(?<![\\w./-])(?:sh\\s+)?(?:/[\\w.-]+)*/("
            + String.join("|", DEVICE_ONLY) + ")(?![\\w.-])");
    private static final Pattern DEVICE_PATH =
            Pattern.compile("(?<![\\w./-])/(?:sys|proc|data)(?![^/\\s;&|<>()'\"`])[^\\s;&|<>()'\"`]*");
    private static final String PRELUDE;

    static {
        StringBuilder functions = new StringBuilder();
        for (String name : DEVICE_ONLY) {
            functions.append(name).append("() { echo \"").append(name).append(" $*\" >> \"$DEVICE_LOG\"; }\n");
        }
        PRELUDE = functions.toString();
    }

    private final ExecutorService queue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "device-shell");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Adds the command; it runs after the ones added before, in the device folder set when it was added,
     * and its callbacks run on the shell's thread.
     */
    public Command add(final Command command) {
        final String device = System.getProperty("device.dir", "target/device");
        queue.execute(() -> run(command, device));
        return command;
    }

    static synchronized File folder(String device) throws IOException {
        File dir = new File(device).getAbsoluteFile();
        File params = new File(dir, "sys/module/lowmemorykiller/parameters");
        params.mkdirs();
        seed(new File(params, "minfree"), STOCK_MINFREE);
        seed(new File(params, "adj"), STOCK_ADJ);
        return dir;
    }

    private static void seed(File file, String value) throws IOException {
        if (!file.exists()) Files.write(file.toPath(), (value + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static String toDevice(String line, File dir) {
        Matcher path = DEVICE_PATH.matcher(CALL_BY_PATH.matcher(line).replaceAll("$1"));
        StringBuffer result = new StringBuffer();
        while (path.find()) {
            if (!path.group().matches(".*[*?\\[$`].*")) new File(dir, path.group()).getParentFile().mkdirs();
            path.appendReplacement(result, Matcher.quoteReplacement(dir.getPath() + path.group()));
        }
        return path.appendTail(result).toString();
    }

    private void run(Command command, String device) {
        int exitCode = 1;
        try {
            File dir = folder(device);
            StringBuilder script = new StringBuilder(PRELUDE);
            for (String line : command.commands) script.append(toDevice(line, dir)).append('\n');
            ProcessBuilder builder = new ProcessBuilder("/bin/sh", "-c", script.toString()).redirectErrorStream(true);
            builder.environment().put("DEVICE_LOG", new File(dir, "commands.log").getPath());
            Process process = builder.start();
            process.getOutputStream().close();
            try (BufferedReader output = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = output.readLine()) != null; ) command.commandOutput(command.id, line);
            }
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException | RuntimeException e) {
            e.printStackTrace();
        }
        try {
            command.commandCompleted(command.id, exitCode);
        } finally {
            command.finished = true;
        }
    }
}
