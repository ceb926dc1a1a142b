package com.rs.commonlib.misc;

import android.content.Context;

/**
 * Holds the application context for the screens' shared services.
 */
public final class AppServices {
	private static AppServices instance;
	private Context context;

	public static synchronized AppServices getInstance() {
		if (instance == null) {
			instance = new AppServices();
		}
		return instance;
	}

	public final void setContext(Context context) {
		this.context = context.getApplicationContext();
	}
}
