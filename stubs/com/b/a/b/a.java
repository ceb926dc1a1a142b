// Stands in for RootShell's Command (shrunk name com.b.a.b.a): the command lines to run, the
// output and completion callbacks the shell calls, and the finished flag m.
package com.b.a.b;

public class a {
    final int id;
    final String[] commands;
    public volatile boolean m;

    public a(int id, String... commands) {
        this.id = id;
        this.commands = commands;
    }

    /** The byte only picks the form in which the callbacks run; here they always run on the shell's thread. */
    public a(int id, String[] commands, byte callbackMode) {
        this(id, commands);
    }

    /** Called for each line the command prints (stdout and stderr). */
    public void a(int id, String line) {
    }

    /** Called once when the command has ended, with its exit code. */
    public void a(int id, int exitCode) {
    }
}
