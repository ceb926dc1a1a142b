// Stand-in for the Mobclix ad SDK's com.mobclix.android.sdk.Mobclix (started with an activity, then
// stopped): a plain ad stand-in that only records whether it was started; it shows no ads.
package com.mobclix.android.sdk;

import android.app.Activity;
import android.util.Log;

public final class Mobclix {
    private static boolean started;

    private Mobclix() {
    }

    public static synchronized void start(Activity activity) {
        started = true;
        Log.i("Mobclix", "started for " + activity.getClass().getSimpleName());
    }

    public static synchronized void stop() {
        if (started) {
            Log.i("Mobclix", "stopped");
        }
        started = false;
    }
}
