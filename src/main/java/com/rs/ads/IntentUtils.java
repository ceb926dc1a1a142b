/*
 * Builds intents aimed at another installed app. One launches it through the package manager; the
 * other opens its details screen in system settings, with the settings component and extras chosen
 * by platform API level.
 */
package com.rs.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public final class IntentUtils {

    /**
     * Returns null when the package manager has no launch intent for the package, such as an app
     * without a launcher activity.
     */
    public static Intent getLaunchIntent(Context context, String appPackageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            Intent launchIntent = packageManager.getLaunchIntentForPackage(appPackageName);
            if (launchIntent != null) {
                return launchIntent;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Intent getAppDetailsIntent(String appPackageName) {
        final Intent intent = new Intent();
        // Build.VERSION.SDK is the API level as a string, hence the parse. Level 8 and below start
        // with the older settings component.
        if (Integer.parseInt(Build.VERSION.SDK) <= 8)
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
        intent.putExtra("com.android.settings.ApplicationPkgName",
                appPackageName);
        // Traced by level: 7 keeps the old component without "pkg"; 8 keeps the old component and
        // adds "pkg"; 9 or higher replaces it with the applications.InstalledAppDetails component.
        if (Integer.parseInt(Build.VERSION.SDK) == 8)
            intent.putExtra("pkg", appPackageName);
        else if (Integer.parseInt(Build.VERSION.SDK) > 8)
            intent.setClassName("com.android.settings",
                    "com.android.settings.applications.InstalledAppDetails");
        // The data is "package:" followed by the package name, which identifies the app on the
        // details screen.
        intent.setData(Uri.parse("package:" + appPackageName));
        return intent;
    }
}
