package com.rs.ads;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public final class ShellRunner {
	
	public static int MSG_OUTPUT = 0;
	
	private static int commandCounter;

    private static ShellRunner instance;

    public static ShellRunner getInstance() {
        synchronized (ShellRunner.class) {
            if (instance == null) {
                com.b.a.b.b.a_4 = com.b.a.b.b.a.RECOVERY;
                instance = new ShellRunner();
            }
            return instance;
        }
    }
	
	Boolean verbose = true;
	String lineSeparator = System.getProperty("line.separator");
	
	public final String execute(String command, final boolean root) {
		if (!AppConstants.isRelease && verbose) Log.i(AppConstants.TAG, String.format("Executing: %s%s su.", command, root ? " with" : " without"));
        final StringBuilder output = new StringBuilder();
		final com.b.a.b.a shellCommand = new com.b.a.b.a(commandCounter++, new String[]{command}, (byte) 0) {
			@Override
            public final void a(int id, String line) {
				output.append(line).append(lineSeparator);
				super.a(id, line);
			}
		};
		try {
			Thread thr = new Thread() {
				@Override
				public void run() {
					try {
						int delay = 50;
						com.b.b.a_2.a(root).a(shellCommand);
					    while (!shellCommand.m && delay <= 3200) {
					        if (!shellCommand.m) {
					            Thread.sleep(delay);
					            delay *= 2; // Wait double as long every time
					        }
					    }
					    if (!shellCommand.m) {
					        Log.e(AppConstants.TAG, "Could not finish root command in " + (delay/2));
					    }
					} catch (IOException e) {
						e.printStackTrace();
					} catch (TimeoutException e) {
						e.printStackTrace();
					} catch (com.b.a.a.a e) {
						e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}
			};
			thr.start();
			thr.join(9000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!AppConstants.isRelease && verbose) Log.i(AppConstants.TAG, "Result: "+shellCommand.m+" - "+output);
		return output.toString().trim();
	}
	
	public final void executeAsync(String command, final Handler handler, final boolean root) {
		if (!AppConstants.isRelease && (root || verbose)) Log.i(AppConstants.TAG, "Executing: "+command+" with su.");
		final StringBuilder output = new StringBuilder();
		com.b.a.b.a shellCommand = new com.b.a.b.a(commandCounter++, new String[]{command}) {
			@Override
            public final void a(int id, String line) {
				output.append(line).append(lineSeparator);
				super.a(id, line);
			}

			@Override
            public final void a(int id, int exitCode) {
				if (handler != null) handler.sendMessage(Message.obtain(null, MSG_OUTPUT, output.toString()));
				super.a(id, exitCode);
			}
		};
		try {
			com.b.b.a_2.a(true).a(shellCommand);
		} catch (com.b.a.a.a e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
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
