// Stands in for the licence client's package helper: real PackageManager values of a package
// (signing certificate, installer, version code); "" / -1 for a package that is not installed.
package com.license.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class PackageUtils {
    public static Context context;

    private static PackageInfo info(String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /** The package's signing certificates as text. */
    public static String getCertificateInfo(String packageName) {
        PackageInfo info = info(packageName, PackageManager.GET_SIGNATURES);
        StringBuilder certs = new StringBuilder();
        if (info != null && info.signatures != null) {
            for (Signature signature : info.signatures) certs.append(signature.toCharsString());
        }
        return certs.toString();
    }

    public static String getInstallerName(String packageName) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(packageName);
            return installer == null ? "" : installer;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static int getVersionCode(String packageName) {
        PackageInfo info = info(packageName, 0);
        return info == null ? -1 : info.versionCode;
    }
}
