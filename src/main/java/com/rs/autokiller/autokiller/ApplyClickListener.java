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
		// A field that is not a whole number (page mode's conversion shows pop_wrongnumber) would
		// leave MB and page values mixed, so nothing is applied.
		if (activity != null) {
			String setting = activity.collectSettings();
			if (setting.matches("\\d+(,\\d+){5}")) {
				AutoKillerActivity.applySettings(activity, setting);
			}
		} else {
			String setting = fragment.getSettings();
			if (setting.matches("\\d+(,\\d+){5}")) {
				LowMemoryManager.applySetting(fragment.mContext, setting, fragment.handler);
			}
		}
	}
}
