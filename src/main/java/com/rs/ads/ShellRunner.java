/*
 * Runs shell commands through the RootTools shell, either blocking until output is collected or
 * asynchronously with the output posted to a Handler. getInstance creates one shared instance and
 * sets the RootShell default context on its first call. commandCounter gives each Command a new
 * id. OutputHandler is the receiving side for executeAsync and keeps the last output string.
 */
package com.rs.ads;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootShell.execution.Shell;
import com.stericson.RootTools.RootTools;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public final class ShellRunner {
	
	/**
	 * The what code for output messages, matched by OutputHandler.
	 */
	public static int MSG_OUTPUT = 0;
	
	private static int commandCounter;

    private static ShellRunner instance;

    public static ShellRunner getInstance() {
        synchronized (ShellRunner.class) {
            if (instance == null) {
                // Set before the first instance exists, so shells opened later use this context.
                Shell.defaultContext = Shell.ShellContext.RECOVERY;
                instance = new ShellRunner();
            }
            return instance;
        }
    }
	
	Boolean verbose = true;
	/**
	 * Appended after every output line; the final trim removes the trailing one.
	 */
	String lineSeparator = System.getProperty("line.separator");
	
	/**
	 * Blocks the caller for up to about 9 seconds. Returns the trimmed output gathered so far, or
	 * "" if none arrived.
	 */
	public final String execute(String command, final boolean root) {
		if (!AppConstants.isRelease && verbose) Log.i(AppConstants.TAG, String.format("Executing: %s%s su.", command, root ? " with" : " without"));
        final StringBuilder output = new StringBuilder();
		final Command shellCommand = new Command(commandCounter++, new String[]{command}, (byte) 0) {
			@Override
            public final void commandOutput(int id, String line) {
				output.append(line).append(lineSeparator);
				super.commandOutput(id, line);
			}
		};
		try {
			Thread thr = new Thread() {
				@Override
				public void run() {
					try {
						// Polls with doubling sleeps of 50, 100, 200, 400, 800, 1600 and 3200 ms,
						// 6350 ms in total. Once delay reaches 6400 the loop ends, and the log
						// reports 3200.
						int delay = 50;
						RootTools.getShell(root).add(shellCommand);
					    while (!shellCommand.isFinished() && delay <= 3200) {
					        if (!shellCommand.isFinished()) {
					            Thread.sleep(delay);
					            delay *= 2; // Wait double as long every time
					        }
					    }
					    if (!shellCommand.isFinished()) {
					        Log.e(AppConstants.TAG, "Could not finish root command in " + (delay/2));
					    }
					} catch (IOException e) {
						e.printStackTrace();
					} catch (TimeoutException e) {
						e.printStackTrace();
					} catch (RootDeniedException e) {
						e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}
			};
			thr.start();
			// Caps the caller's wait at 9 s. If the worker thread is still running, it keeps
			// running after this method returns.
			thr.join(9000);
		} catch (InterruptedException e) {
			// On interruption the output collected so far is still returned.
			e.printStackTrace();
		}
		if (!AppConstants.isRelease && verbose) Log.i(AppConstants.TAG, "Result: "+shellCommand.isFinished()+" - "+output);
		return output.toString().trim();
	}
	
	/**
	 * Returns at once; the root flag only affects the log line, since the command always goes to
	 * the root shell.
	 */
	public final void executeAsync(String command, final Handler handler, final boolean root) {
		if (!AppConstants.isRelease && (root || verbose)) Log.i(AppConstants.TAG, "Executing: "+command+" with su.");
		final StringBuilder output = new StringBuilder();
		Command shellCommand = new Command(commandCounter++, new String[]{command}) {
			@Override
            public final void commandOutput(int id, String line) {
				output.append(line).append(lineSeparator);
				super.commandOutput(id, line);
			}

			@Override
            public final void commandCompleted(int id, int exitCode) {
				// Sends the whole output once as MSG_OUTPUT after the command completes; a null
				// handler gets nothing.
				if (handler != null) handler.sendMessage(Message.obtain(null, MSG_OUTPUT, output.toString()));
				super.commandCompleted(id, exitCode);
			}
		};
		try {
			RootTools.getShell(true).add(shellCommand);
		} catch (RootDeniedException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Subclasses override handleMessage and call super to fill lastOutput; messages with other
	 * what codes are ignored.
	 */
	public static abstract class OutputHandler extends Handler {
		protected String lastOutput;
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_OUTPUT) {
				lastOutput = (String) msg.obj;
			}
		}
	}
}
