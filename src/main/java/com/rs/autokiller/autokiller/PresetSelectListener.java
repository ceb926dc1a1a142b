package com.rs.autokiller.autokiller;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.rs.ads.AppUtils;
import com.rs.autokiller.core.PresetUtils;
import com.rs.autokiller.misc.Settings2;

/**
 * A picked preset is applied and shown in the fields; the extra last entry saves the fields'
 * values as the custom preset instead. The list is then dropped, so the next opening matches the
 * fields again.
 */
final class PresetSelectListener implements DialogInterface.OnClickListener {
	private final AutoKillerActivity activity;
	private final PresetUtils.PresetMenu menu;

	PresetSelectListener(AutoKillerActivity activity, PresetUtils.PresetMenu menu) {
		this.activity = activity;
		this.menu = menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == menu.values.length - 1 && menu.values.length > PresetUtils.loadPresets(activity.mContext).size()) {
			SharedPreferences.Editor editor = Settings2.getInstance(activity.mContext).prefs.edit();
			editor.putString("customSetting", menu.values[which]);
			editor.apply();
			Settings2.getInstance(activity.mContext).load(activity.mContext);
			AppUtils.showShortToast("Custom preset " + menu.values[which] + " is set", activity.mContext);
		} else if (AutoKillerActivity.applySettings(activity, menu.values[which])) {
			activity.loadSettings(true);
		}
		activity.removeDialog(1);
	}
}
