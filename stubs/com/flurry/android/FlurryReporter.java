// Stand-in for an internal report call of the Flurry analytics SDK: report(String) reports a
// message, logged like the other FlurryAgent stand-in events, sent nowhere.
package com.flurry.android;

import android.util.Log;

public final class FlurryReporter {
    private FlurryReporter() {
    }

    public static void report(String message) {
        Log.i(FlurryAgent.TAG, "report " + message);
    }
}
