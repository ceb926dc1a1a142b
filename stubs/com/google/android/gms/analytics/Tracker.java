// Stands in for Google Analytics' Tracker: logs each hit it is sent and keeps them, in order, in
// the public list sent (nothing goes over the network).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Tracker {
    public static final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<>());

    /** Sends a hit built by HitBuilders.EventBuilder or ExceptionBuilder. */
    public void send(Map<String, String> hit) {
        Log.i("Analytics", "hit: " + hit);
        sent.add(hit);
    }
}
