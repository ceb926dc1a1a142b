// Stands in for Google Analytics' GoogleAnalytics entry point (shrunk name gms.analytics.d): hands
// out the one tracker (h) of the app.
package com.google.android.gms.analytics;

import android.content.Context;

public final class d {
    private static d instance;
    private final h tracker = new h();

    public static synchronized d a(Context context) {
        if (instance == null) instance = new d();
        return instance;
    }

    /** The app's tracker. */
    public h c() {
        return tracker;
    }
}
