// Stands in for Google Analytics' GoogleAnalytics entry point: hands out the one Tracker of the app.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Tracker tracker = new Tracker();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** The app's tracker. */
    public Tracker getDefaultTracker() {
        return tracker;
    }
}
