package com.rs.ads;

/**
 * Names, package names, URLs and flags of the app, filled by AutoKillerUtils.initConstants at
 * start; names that hold the same value are set together there. The licence and mode check
 * numbers stay 0 (CHECK_R aside, which LicenseChecker sets on a refused licence).
 */
public final class AppConstants {
    public static boolean releaseBuild, isRelease, IS_RELEASE, LOGGING_DISABLED;
    public static boolean debugBuild, DEBUG;
    /** When false the kernel tweaks run at every boot, whatever the kern_boot preference says. */
    public static boolean kernelBootOptional = true;
    public static Boolean FEATURE_FLAG = true;

    public static String APP_NAME, TAG, LOG_TAG;
    public static String PACKAGE_NAME, PACKAGE_PREFIX, LAUNCH_TARGET;
    public static String PRO_PACKAGE_NAME, LICENSE_PACKAGE, checkedPackage, PRO_VERSION_LINK;
    public static int licenseVersion, MIN_LICENSE_VERSION, minCheckedVersion;
    public static String LICENSE_SERVICE_ACTION, DELETED_MARKER, AD_UNIT_ID;
    public static String DONATE_URL, HOME_URL, FAQ_URL, PRIVACY_URL;
    public static String TROUBLESHOOT_URL, TROUBLESHOOTING_URL, SUPPORT_CONTACT;
    public static String CHECK_DONATE_URL, DONATION_URL;

    public static long ownCertHash, checkedCertHash, checkedInstallerHash, checkedVersionFlag;
    public static long CHECK_T, CHECK_R, CHECK_Q, CHECK_S;
    public static long MODE_SEED, MODE_FACTOR, MODE_OFFSET, MODE_CHECK;
}
