// Stands in for Google Analytics' Tracker (shrunk name gms.analytics.h): logs each hit it is sent
// and keeps them, in order, in the public list sent (nothing goes over the network).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class h {
    public static final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<>());

    /** Sends a hit built by e.a or e.b. */
    public void a(Map<String, String> hit) {
        Log.i("Analytics", "hit: " + hit);
        sent.add(hit);
    }
}
