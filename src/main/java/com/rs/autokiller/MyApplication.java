/*
 * Sets up the analytics tracker, app constants and dialog strings at startup, then computes
 * certificate, installer and version check values into AppConstants before handing the application
 * to LicenseChecker.
 */
package com.rs.autokiller;

import android.content.pm.ApplicationInfo;

import com.license.client.PackageUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.BaseApplication;
import com.rs.ads.LicenseChecker;
import com.rs.autokiller.misc.AutoKillerUtils;

public class MyApplication extends BaseApplication {
    private final boolean enabled;

    public MyApplication() {
        enabled = false;
    }

    @Override
    public final void initialize() {
        // Fills the tracker field inherited from BaseApplication with GoogleAnalytics' default
        // tracker.
        tracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AutoKillerUtils.initConstants();
        AutoKillerUtils.loadDialogStrings(this);

        // PackageUtils reads this static context, so it must be set before the calls below.
        PackageUtils.context = this;

        // Runs in debug builds or when the debuggable flag is clear. Since hashCode can be
        // negative, each value modulo 1000000 lies between -999999 and 999999.
        if (AppUtils.isDebug() || (PackageUtils.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            AppConstants.checkedCertHash = PackageUtils.getCertificateInfo(AppConstants.checkedPackage).hashCode() % 1000000;
            AppConstants.checkedInstallerHash = PackageUtils.getInstallerName(AppConstants.checkedPackage).hashCode() % 1000000;
            AppConstants.checkedVersionFlag = PackageUtils.getVersionCode(AppConstants.checkedPackage) >= AppConstants.minCheckedVersion ? -255385L : 128874L;
            AppConstants.ownCertHash = PackageUtils.getCertificateInfo(PackageUtils.context.getPackageName()).hashCode() % 1000000;
        }

        // In a debug build with either of these two own-certificate hashes, fixed values replace
        // the computed ones.
        if (AppUtils.isDebug() && (AppConstants.ownCertHash == -94566L || AppConstants.ownCertHash == -658862L)) {
            AppConstants.ownCertHash = 571573L;
            AppConstants.checkedCertHash = 571573L;
            AppConstants.checkedInstallerHash = 251532L;
        }

        // Called last, after every AppConstants value above has been set.
        LicenseChecker.setApplication(this);
    }
}
