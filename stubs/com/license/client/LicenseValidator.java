// Stands in for the licence client's validator. It always refuses: a check finds the app not
// licensed and reports that to the handler it is given. No key or setting makes it pass.
package com.license.client;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

public final class LicenseValidator {
    public static final int NOT_LICENSED = 0;

    public static boolean isLicensed() {
        return false;
    }

    /** Runs the check for the application and sends its result (what = NOT_LICENSED) to the handler. */
    public static void checkLicense(Handler handler, Application application) {
        handler.sendMessage(Message.obtain(handler, NOT_LICENSED));
    }
}
