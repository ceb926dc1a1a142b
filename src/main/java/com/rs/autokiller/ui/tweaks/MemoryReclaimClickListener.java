/*
 * Runs AutoKillerUtils.cleanupBackgroundProcesses with the tweaks fragment's activity each time
 * the attached view is tapped.
 */
package com.rs.autokiller.ui.tweaks;

import android.view.View;

import com.rs.autokiller.misc.AutoKillerUtils;

/**
 * Ends the background processes (pro users only).
 */
final class MemoryReclaimClickListener implements View.OnClickListener {
	/**
	 * The activity is taken from this fragment at click time, not when the listener is built.
	 */
	private final TweaksFragment fragment;

	MemoryReclaimClickListener(final TweaksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		AutoKillerUtils.cleanupBackgroundProcesses(fragment.getActivity());
	}
}
