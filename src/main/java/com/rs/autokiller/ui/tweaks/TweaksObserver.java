package com.rs.autokiller.ui.tweaks;

import android.os.Handler;
import android.os.Message;

import com.rs.ads.LicenseChecker;

/**
 * Told by LicenseChecker when a pro check finishes; rebuilds the tweaks fragment's pro-only rows.
 */
final class TweaksObserver extends Handler {
	private final TweaksFragment fragment;

	TweaksObserver(final TweaksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(final Message msg) {
		fragment.setupReclaimRows(LicenseChecker.pro && LicenseChecker.isPro(), fragment.getView());
	}
}
