/*
 * Decides whether the app runs in its paid mode through two paths started by checkProState. If a
 * license package signed with the same key and recent enough is installed, a background thread
 * runs LicenseValidator and DonationHandler records the result. Otherwise, given an e-mail,
 * CheckDonatedTask asks the donation server or falls back to the saved state. Both paths write the
 * outcome to shared preferences and send the same message to every registered Handler. The static
 * fields pro, proEnabled, donorName and lastCheckTime are shared by both paths, and setApplication
 * must be called first because the handler and the task use the static application.
 */
package com.rs.ads;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.license.client.LicenseValidator;

import java.util.ArrayList;
import java.util.HashMap;

public final class LicenseChecker {

    // enables debug logging
    private static Boolean debug = false;

    public static Boolean pro = false; // set only by a licence or donation check
    public static Boolean versionChecked = false; // license package has the required version
    public static Boolean proEnabled = false;
    public static Boolean networkChecked = false; // the online check was performed

    public static String donorName = ""; // donor's name
    /**
     * Starts at -1 and is only set from computeCheckTime; verifyLicense compares it against the
     * CHECK_* constants.
     */
    public static long lastCheckTime = -1; // check value compared in verifyLicense()

    /**
     * Application context used by the static checks
     */
    static Application application;

    /**
     * The no-argument Handler binds to the looper of the thread that first initializes this class,
     * so handleMessage runs on that thread.
     */
    static final DonationHandler handler = new DonationHandler();

    /**
     * Entries are only added, never removed; each receives what 0, arg1 3394, arg2 2 when either
     * check finishes.
     */
    private static ArrayList<Handler> listeners = new ArrayList<Handler>();

    /**
     * Just a setter for the static application context
     */
    public static void setApplication(Application application) {
        LicenseChecker.application = application;
    }

    public static final void addListener(Handler listener) {
        listeners.add(listener);
    }

    // handles the result of the license check
    static final class DonationHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            // Both flags take the validator's answer, overriding the pro = true set before the
            // thread started.
            pro = proEnabled = LicenseValidator.isLicensed();
            if (debug) Log.d(AppConstants.TAG, "DonationHandler d " + proEnabled);
            if (debug)
                Log.d(AppConstants.TAG, "DonationHandler i " + LicenseValidator.isLicensed());
            // Overwriting CHECK_R changes the value verifyLicense computes for the rest of the
            // process.
            if (!LicenseValidator.isLicensed()) AppConstants.CHECK_R = -97856413;
            // save the pro state in the preferences
            LicenseChecker.saveDonorName(application, pro ? "pl9812" : "");
            // notify all listeners that the check finished
            for (Handler listener : listeners) {
                // A fresh message per listener is needed because a Message can be queued only
                // once. sendMessage sets the listener as its target.
                listener.sendMessage(Message.obtain(null, 0, 3394, 2));
            }
        }
    }

    /**
     * Reads the saved name under "lcn132" and recomputes lastCheckTime. isPro returns true on
     * every path, so the result depends on the saved name being non-empty; isPro may still rewrite
     * the saved state as a side effect.
     */
    public static final boolean loadSavedState(Context context) {
        donorName = PreferenceManager.getDefaultSharedPreferences(context).getString("lcn132", "");
        // The seed is a fixed string hash, so for a given CHECK_T the result is the same on every
        // call.
        lastCheckTime = computeCheckTime((long) ("pro".hashCode()));
        if (debug) Log.d(AppConstants.TAG, "lastTimeCheckSuccessful n " + donorName);
        if (debug) Log.d(AppConstants.TAG, "lastTimeCheckSuccessful h " + lastCheckTime);
        if (!donorName.equalsIgnoreCase("") && isPro()) {
            return true;
        }
        return false;
    }

    /**
     * If either flag is already set, it only runs verifyLicense. Otherwise the verification result
     * clears or writes the saved state and sets proEnabled. With debug on, verifyLicense runs one
     * extra time for the log.
     */
    public static final boolean isPro() {
        if (proEnabled || !donorName.equalsIgnoreCase("")) {
            if (debug) Log.d(AppConstants.TAG, "isPro f " + verifyLicense());
            verifyLicense();
            return true;
        }
        if (debug) Log.d(AppConstants.TAG, "isPro t " + verifyLicense());
        if (!verifyLicense()) {
            saveDonorName(application, "");
        } else {
            proEnabled = true;
            // save the pro state in the preferences
            saveDonorName(application, "pl9812");
        }
        return true;
    }

    /**
     * commit writes synchronously before returning. The result only reports whether the name is
     * non-empty, for example "" gives false.
     */
    public static final boolean saveDonorName(Context context, String name) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("lcn132", name);
        edit.commit();
        return !name.equals("");
    }

    /**
     * Returns true when the license package path succeeds or when an e-mail check has been
     * started, before its result is known. Returns false only with no matching package and an
     * empty e-mail. Throws when the signature matches but the package version is below
     * MIN_LICENSE_VERSION.
     */
    public static final boolean checkProState(String email, boolean forceCheck) throws LicenseException {
        boolean donated = false;
        // check whether the donated version is installed
        if (application != null) {
            String packageName = application.getPackageName();
            PackageManager packageManager = application.getPackageManager();
            // SIGNATURE_MATCH is 0 and mismatch results are negative, so this test passes only for
            // matching signatures.
            if (packageManager.checkSignatures(packageName
                    , AppConstants.LICENSE_PACKAGE) >= PackageManager.SIGNATURE_MATCH) {
                if (AppUtils.getVersionCode(packageManager
                        , AppConstants.LICENSE_PACKAGE) >= AppConstants.MIN_LICENSE_VERSION) {
                    if (debug) Log.d(AppConstants.TAG, "checkVersion c");
                    pro = true;
                    donorName = "";
                    versionChecked = true;
                    // start the license check
                    Thread thr = new Thread() {
                        @Override
                        public final void run() {
                            LicenseValidator.checkLicense(handler, application);
                        }
                    };
                    thr.setPriority(Thread.MAX_PRIORITY);
                    thr.start();
                } else {
                    if (debug) Log.d(AppConstants.TAG, "checkVersion v");
                    pro = false;
                    donorName = "";
                    versionChecked = false;
                }
                // check license
                if (!pro) {
                    if (debug) Log.d(AppConstants.TAG, "checkLicenseFile o");
                    AppUtils.showToast(AppUtils.summaryText, application, Toast.LENGTH_LONG);
                    throw new LicenseException();
                } else {
                    if (debug) Log.d(AppConstants.TAG, "checkLicenseFile f");
                    donated = true;
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(application)
                    .getString("lcn132", "").equalsIgnoreCase("pl9812")) {
                if (debug) Log.d(AppConstants.TAG, "checkLicenseFile r");
                saveDonorName(application, "");
            }
        }
        // without the donated version, check the donation by e-mail
        if (donated) {
            if (debug) Log.d(AppConstants.TAG, "checkProState t");
            return true;
        } else if (!email.equalsIgnoreCase("")) {
            if (debug) Log.d(AppConstants.TAG, "checkProState t,e");
            // The task's outcome reaches callers only through the listeners and the static fields.
            new CheckDonatedTask(forceCheck).execute(new String[]{email});
        } else {
            if (debug) Log.d(AppConstants.TAG, "checkProState f");
            return false;
        }
        return true;
    }

    /**
     * Raw AsyncTask whose single parameter is the e-mail in a String array.
     */
    static final class CheckDonatedTask extends AsyncTask {

        private final boolean forceCheck;

        public CheckDonatedTask(boolean forceCheck) {
            if (debug) Log.d(AppConstants.TAG, "CheckPaypalDonated c");
            this.forceCheck = forceCheck;
        }

        @Override
        protected final Object doInBackground(Object[] xyes) {
            String[] val = (String[]) xyes;
            if (!val[0].trim().equalsIgnoreCase("")) {
                // Non-release builds ignore forceCheck, so they always take the network or offline
                // path.
                boolean forceCheck = AppConstants.isRelease ? this.forceCheck : false;
                // When AppUtils.getFlag() is false on a debuggable build, the current pro value is
                // returned without any check.
                if (!AppUtils.getFlag() && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    return pro;
                }
                networkChecked = false;
                // Reuses the cached status without a network call when forced, the saved state
                // loads, and AppUtils.isTenthTick() is false.
                if (forceCheck
                        && loadSavedState(application)
                        && !AppUtils.isTenthTick()) {
                    pro = true;
                    lastCheckTime = computeCheckTime((long) ("pro".hashCode()));
                    if (debug) Log.d(AppConstants.TAG, "cached Donator status: " + pro);
                    return pro;
                } else if (AppUtils.isNetworkAvailable(application, false)) {
                    networkChecked = true;
                    // post URL data and get result
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("email", val[0]);
                    String result = AppUtils.postForm(AppConstants.DONATION_URL, params);// post
                    // A response counts only when it is non-empty and DONATION_URL has the
                    // expected prefix. The text after the marker becomes the donor name, for
                    // example "#!name#!=X" gives "X".
                    if (!result.trim().equalsIgnoreCase("") && AppConstants.DONATION_URL.startsWith("http://donate.example/")) {
                        if (result.startsWith("#!name#!=")) {
                            pro = true;
                            donorName = result.replaceFirst("#!name#!=", "");
                            lastCheckTime = computeCheckTime((long) ("pro".hashCode()));
                        } else {
                            pro = false;
                            donorName = "";
                        }
                    } else {
                        pro = false;
                        donorName = "";
                    }
                    // Saved whatever the outcome, so a failed online check also clears the stored
                    // state.
                    saveDonorName(application, donorName);
                    if (debug) Log.d(AppConstants.TAG, "online-checked Donator status: " + pro);
                } else {
                    // Offline, the saved state alone decides; pro is left unchanged when nothing
                    // valid is stored.
                    if (loadSavedState(application)) {
                        lastCheckTime = computeCheckTime((long) ("pro".hashCode()));
                        pro = true;
                    }
                    if (debug) Log.w(AppConstants.TAG, "no network Donator status: " + pro);
                }
                return pro;
            }
            // A blank e-mail gives false; onPostExecute still notifies the listeners.
            return false;
        }

        @Override
        protected final void onPostExecute(Object yes) {
            // notify all listeners that the check finished
            for (Handler listener : listeners) {
                listener.sendMessage(Message.obtain(null, 0, 3394, 2));
            }
        }
    }

    /**
     * A polynomial in the input and CHECK_T computed in long arithmetic, where overflow wraps
     * silently.
     */
    private static long computeCheckTime(long time) {
        return -(-(time) * AppConstants.CHECK_T * AppConstants.CHECK_T + 952035 * (time) * AppConstants.CHECK_T - (time) * 217461615614L + AppConstants.CHECK_T * 111276 * AppConstants.CHECK_T - AppConstants.CHECK_T * 105938646660L + 24198258739063464L);
    }

    /**
     * True only when CHECK_T equals the expression built from lastCheckTime and CHECK_R, CHECK_Q
     * and CHECK_S. It has no side effects apart from logging.
     */
    private static boolean verifyLicense() {
        if (debug) Log.d(AppConstants.TAG, "isValid 1 " + (AppConstants.CHECK_T));
        if (debug) Log.d(AppConstants.TAG, "isValid 2 " + (lastCheckTime));
        if (debug) Log.d(AppConstants.TAG, "isValid 3 " + (AppConstants.CHECK_R));
        if (debug) Log.d(AppConstants.TAG, "isValid 4 " + (AppConstants.CHECK_Q));
        if (debug) Log.d(AppConstants.TAG, "isValid 5 " + (AppConstants.CHECK_S));
        return AppConstants.CHECK_T == (lastCheckTime) * (-AppConstants.CHECK_R * AppConstants.CHECK_R - AppConstants.CHECK_R * 714179L - AppConstants.CHECK_Q - AppConstants.CHECK_S + 242907535440L) - AppConstants.CHECK_R * 191112L * AppConstants.CHECK_R - AppConstants.CHECK_R * 136488177048L - AppConstants.CHECK_Q * 191112L - AppConstants.CHECK_S * 191112L + 46422544913580853L;
    }

    /**
     * Thrown by checkProState when the license package version is too low.
     */
    public static final class LicenseException extends Exception {
    }

}
