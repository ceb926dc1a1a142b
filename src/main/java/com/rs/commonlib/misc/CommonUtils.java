package com.rs.commonlib.misc;

import android.app.Activity;
import android.content.Context;

/**
 * Screen helpers of the older screens that the program's own helpers (AppUtils, IntentUtils) do not
 * have.
 */
public final class CommonUtils {
	private CommonUtils() {
	}

	/**
	 * Gives an activity the light theme; called before its content is set.
	 */
	public static void applyTheme(Context context) {
		if (context instanceof Activity) {
			((Activity) context).setTheme(android.R.style.Theme_Light);
		}
	}
}
