// Stand-in for a shrunk internal of the Flurry analytics SDK (com.flurry.android.e_2), whose c(String)
// reports a message: logged like the other FlurryAgent stand-in events, sent nowhere.
package com.flurry.android;

import android.util.Log;

public final class e_2 {
    private e_2() {
    }

    public static void c(String message) {
        Log.i(FlurryAgent.TAG, "report " + message);
    }
}
