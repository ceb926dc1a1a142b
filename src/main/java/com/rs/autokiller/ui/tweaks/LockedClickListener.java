package com.rs.autokiller.ui.tweaks;

import android.view.View;

import com.rs.autokiller.misc.AutoKillerUtils;

/**
 * A pro-only row tapped by a user who is not pro: offers the pro version.
 */
final class LockedClickListener implements View.OnClickListener {
	private final TweaksFragment fragment;

	LockedClickListener(final TweaksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		AutoKillerUtils.openBuyProActivity(fragment.getActivity());
	}
}
