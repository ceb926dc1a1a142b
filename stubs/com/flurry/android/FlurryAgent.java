// Stand-in for the Flurry analytics SDK's com.flurry.android.FlurryAgent: a plain analytics stand-in
// that counts open sessions and logs each event or error it is sent; it sends nothing anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    static final String TAG = "FlurryAgent";
    private static int sessions;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        sessions++;
        Log.i(TAG, "session started (" + sessions + " open)");
    }

    public static synchronized void onEndSession(Context context) {
        if (sessions > 0) {
            sessions--;
        }
        Log.i(TAG, "session ended (" + sessions + " open)");
    }

    public static void logEvent(String eventId, Map parameters) {
        Log.i(TAG, "event " + eventId + (parameters == null ? "" : " " + parameters));
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.i(TAG, "error " + errorId + ": " + message + " (" + errorClass + ")");
    }
}
