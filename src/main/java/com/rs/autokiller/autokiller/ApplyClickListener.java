package com.rs.autokiller.autokiller;

import android.view.View;

import com.rs.autokiller.core.LowMemoryManager;

/**
 * Apply button of the six-value minfree editors: writes the values shown (in MB) as the new minfree
 * setting.
 */
final class ApplyClickListener implements View.OnClickListener {
	private final AutoKillerActivity activity;
	private final AutoKillerFragment fragment;

	ApplyClickListener(AutoKillerActivity activity) {
		this.activity = activity;
		this.fragment = null;
	}

	ApplyClickListener(AutoKillerFragment fragment) {
		this.activity = null;
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (activity != null) {
			AutoKillerActivity.applySettings(activity, activity.collectSettings());
		} else {
			LowMemoryManager.applySetting(fragment.mContext, fragment.getSettings(), fragment.handler);
		}
	}
}
