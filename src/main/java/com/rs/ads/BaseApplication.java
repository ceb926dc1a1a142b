/*
 * Application base that stores itself in a static field in onCreate and then calls the subclass's
 * initialize(). The static tracker is exposed through a synchronized getter and is left for
 * subclasses to assign.
 */
package com.rs.ads;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public abstract class BaseApplication extends Application {

	private static BaseApplication instance;
	protected static Tracker tracker;

	public static synchronized Tracker getTracker(){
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
