package com.rs.ads;

import android.app.Application;

public abstract class BaseApplication extends Application {

	private static BaseApplication instance;
	protected static com.google.android.gms.analytics.h tracker;

	public static synchronized com.google.android.gms.analytics.h getTracker(){
		return tracker;
	}

	protected abstract void initialize();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
		initialize();
    }
}
