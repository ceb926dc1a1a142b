package com.rs.autokiller.processmanager;

/**
 * Background part of a load: collects the processes, then hands them to the UI thread.
 */
final class ProcessLoader implements Runnable {
	private final ProcessListFragmentAbstract fragment;

	ProcessLoader(ProcessListFragmentAbstract fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.getProcesses();
	}
}
