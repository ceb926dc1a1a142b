package com.rs.autokiller.ui.tweaks;

import android.view.View;

/**
 * Asks through the activity's restart dialog (id 9) before restarting Android (pro users only).
 */
final class QuickRestartClickListener implements View.OnClickListener {
	private final TweaksFragment fragment;

	QuickRestartClickListener(final TweaksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		fragment.getActivity().showDialog(9);
	}
}
