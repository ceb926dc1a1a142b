package com.rs.autokiller.ui.tweaks;

import android.view.View;

/**
 * Opens the preferences on their system tweaks screen.
 */
final class SystemTweaksClickListener implements View.OnClickListener {
	private final TweaksFragment fragment;

	SystemTweaksClickListener(final TweaksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		TweaksFragment.openPreferencesFromTweaks(fragment);
	}
}
