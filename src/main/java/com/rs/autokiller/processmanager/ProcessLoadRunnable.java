package com.rs.autokiller.processmanager;

/**
 * Background part of a load: collects the processes and their stats, then hands them to the UI
 * thread.
 */
final class ProcessLoadRunnable implements Runnable {
	private final ProcessListAbstract activity;

	ProcessLoadRunnable(ProcessListAbstract activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ProcessListAbstract.getProcesses(activity);
	}
}
