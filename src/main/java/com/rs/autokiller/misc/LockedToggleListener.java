package com.rs.autokiller.misc;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * A pro-only toggle while locked: a click opens the buy-pro screen and the box stays unchecked.
 */
final class LockedToggleListener implements Preference.OnPreferenceClickListener {
	private final Context context;
	private final CheckBoxPreference toggle;

	LockedToggleListener(Context context, CheckBoxPreference toggle) {
		this.context = context;
		this.toggle = toggle;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		AutoKillerUtils.openBuyProActivity(context);
		toggle.setChecked(false);
		return true;
	}
}
