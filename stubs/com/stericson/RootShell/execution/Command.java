// Stands in for RootShell's Command: the command lines to run, the output and completion callbacks
// the shell calls, and whether it has finished.
package com.stericson.RootShell.execution;

public class Command {
    final int id;
    final String[] commands;
    volatile boolean finished;

    public Command(int id, String... commands) {
        this.id = id;
        this.commands = commands;
    }

    /** The byte only picks the form in which the callbacks run; here they always run on the shell's thread. */
    public Command(int id, String[] commands, byte callbackMode) {
        this(id, commands);
    }

    /** Called for each line the command prints (stdout and stderr). */
    public void commandOutput(int id, String line) {
    }

    /** Called once when the command has ended, with its exit code. */
    public void commandCompleted(int id, int exitCode) {
    }

    public final boolean isFinished() {
        return finished;
    }
}
