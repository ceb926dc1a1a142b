/*
 * Gathers static helpers for the app's memory-killer features: shell command strings for the
 * kernel low-memory-killer minfree file, conversions between page counts and megabytes and between
 * six-value lists and comma strings, and one-time setup of AppConstants and dialog texts. Other
 * helpers start and stop AutoKillerService, register a screen on/off receiver and a fifteen-minute
 * inexact alarm, and refresh home-screen widgets. Process termination goes through killProcess,
 * which cleanupBackgroundProcesses calls for each background entry before posting a
 * CleanupRunnable one second later. Several members cache state in static fields (the screen
 * receiver, the alarm PendingIntent, the launcher check), so repeated calls reuse or replace one
 * shared object. initConstants should run before loadDialogStrings, because the dialog texts embed
 * URLs that it sets.
 */
package com.rs.autokiller.misc;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.crittercism.NewFeedbackSpringboardActivity;
import com.crittercism.app.Crittercism;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.LicenseChecker;
import com.rs.ads.RootUtils;
import com.rs.ads.ShellRunner;
import com.rs.autokiller.AutoKillerService;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.autokiller.core.CleanupRunnable;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.core.PresetUtils;
import com.rs.autokiller.core.RamCleaner;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.autokiller.ui.BuyProVersionActivity;
import com.rs.autokiller.ui.memory.MemoryFragment;
import com.rs.autokiller.ui.process.ProcessListFragment2;
import com.rs.autokiller.ui.process.RunningProcessFragment;
import com.rs.autokiller.ui.tweaks.TweaksFragment;
import com.rs.autokiller.widget.AutokillerWidgets;
import com.rs.autokiller.widget.WidgetHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class AutoKillerUtils {

    /**
     * Commands for reading the minfree file and making it and the adj file writable. In
     * minFreeWriteCmd the doubled "%%s" survives the first format as "%s", so the constant is
     * itself a pattern: String.format(minFreeWriteCmd, "a,b,c,d,e,f") yields the echo command that
     * writes that value.
     */
    public static final String minFreeReadCmd = String.format("cat %s",
            "/sys/module/lowmemorykiller/parameters/minfree");
    public static final String minFreeChmodCmd = String.format(
            "chmod 0664 %s", "/sys/module/lowmemorykiller/parameters/minfree");
    public static final String adjChmodCmd = String.format("chmod 0664 %s",
            "/sys/module/lowmemorykiller/parameters/adj");
    public static final String minFreeWriteCmd = String.format(
            "echo \"%%s\" > %s", "/sys/module/lowmemorykiller/parameters/minfree");

    /**
     * The one receiver instance this class registers; registerScreenReceiver unregisters it before
     * registering again, so this class keeps at most one registered at a time.
     */
    private static ScreenReceiver screenReceiver;

    public static String startupDialogText;
    public static String akHelpText;
    public static String pmHelpText;
    public static String twHelpText;
    public static String updatedDialogText;

    /**
     * Created once by getPeriodicAlarmIntent so that scheduling and cancelling hand AlarmManager
     * the same PendingIntent.
     */
    private static PendingIntent periodicAlarmIntent;

    /**
     * Treats 256 pages as one megabyte: 5120 pages times 1/256 gives 20.
     */
    private final static Double PAGES_TO_MB_FACTOR = (1 / 256d);

    /**
     * Null until the first isAdwLauncher call; after that the cached answer is returned for the
     * rest of the process.
     */
    private static Boolean adwLauncherFlag;

    /**
     * Multiplies by the screen density and adds 0.5 so the int cast rounds to nearest instead of
     * truncating; 60 dp at density 1.33 gives 79.8 + 0.5 = 80.3, cast to 80.
     */
    private static int dpToPx(float dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5f);
    }

    /**
     * Builds a square icon, dpSizeMask wide and high after dp conversion, pinned to the top-right
     * corner of a RelativeLayout parent; the two overlay builders below use it.
     */
    public static ImageView createIconView(Context context,
                                           int resource, float dpSizeMask) {
        int sizeMask = dpToPx(dpSizeMask, context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                sizeMask, sizeMask);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        ImageView v = new ImageView(context);
        v.setImageResource(resource);
        v.setLayoutParams(params);

        return v;
    }

    /**
     * Styles the label with R.style.labelError through the context-taking setTextAppearance
     * overload.
     */
    public static TextView createErrorLabel(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextAppearance(context, R.style.labelError);
        return tv;
    }

    /**
     * Maps the platform importance constants to display names; -1 maps to "Running Service", and
     * any other unlisted code returns an empty string rather than null.
     */
    public static String getImportanceName(int oomImportance) {
        String msg = "";
        switch (oomImportance) {
            case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
                msg = "Background";
                break;
            case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
                msg = "Empty";
                break;
            case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
                msg = "Foreground";
                break;
            case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
                msg = "Service";
                break;
            case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
                msg = "Visible";
                break;
            case -1:
                msg = "Running Service";
                break;
        }
        return msg;
    }

    /**
     * With backwards false, pages become MB (5120 pages gives "20"); with backwards true, MB
     * become pages by dividing by 1/256 (20 gives "5120"). Math.round on the double result gives a
     * long, so no decimal point appears.
     */
    public static String formatPagesAsMb(int value, Boolean backwards) {
        return (backwards) ? String.valueOf(Math.round(value
                / PAGES_TO_MB_FACTOR)) : String.valueOf(Math.round(value
                * PAGES_TO_MB_FACTOR));
    }

    /**
     * Integer.parseInt throws NumberFormatException for a null, empty or non-numeric string;
     * nothing here catches it.
     */
    public static String formatPagesAsMb(String values, Boolean backwards) {
        return formatPagesAsMb(Integer.parseInt(values), backwards);
    }

    /**
     * Returns null, after logging, for a null array or any length other than six; otherwise every
     * value is followed by a comma and the last comma is removed, so {1,2,3,4,5,6} gives
     * "1,2,3,4,5,6".
     */
    public static String joinSixInts(int[] ints) {
        if (ints == null || ints.length != 6) {
            Log.w(AppConstants.LOG_TAG,
                    "joinSixIntsToString is called with a bad argument: "
                            + Arrays.toString(ints));
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i : ints) {
            sb.append(i).append(',');
        }
        // Removes only the trailing separator; the length check above guarantees there is one.
        sb.delete(sb.length() - 1, sb.length());
        return sb.toString();
    }

    /**
     * Fills the shared AppConstants fields with release flags, app name and log tag, the package
     * names (the pro package is the base package plus ".pro"), the minimum license version 9 and
     * the service URLs; anything reading those fields needs this to have run first.
     */
    public static void initConstants() {
        AppConstants.isRelease = AppConstants.IS_RELEASE = AppConstants.LOGGING_DISABLED = AppConstants.releaseBuild = true;
        AppConstants.DEBUG = AppConstants.debugBuild = false;

        AppConstants.APP_NAME = "AutoKiller";
        AppConstants.TAG = AppConstants.LOG_TAG = "AutoKiller";
        AppConstants.LAUNCH_TARGET = AppConstants.PACKAGE_PREFIX = AppConstants.PACKAGE_NAME = "com.rs.autokiller";
        AppConstants.checkedPackage = AppConstants.LICENSE_PACKAGE = AppConstants.PRO_PACKAGE_NAME = AppConstants.PACKAGE_NAME + ".pro";
        AppConstants.PRO_VERSION_LINK = "https://play.google.com/store/apps/details?id=" + AppConstants.PRO_PACKAGE_NAME;
        AppConstants.minCheckedVersion = AppConstants.MIN_LICENSE_VERSION = AppConstants.licenseVersion = 9;
        AppConstants.LICENSE_SERVICE_ACTION = AppConstants.PRO_PACKAGE_NAME
                + ".LICENSE_QUERY_SERVICE";
        AppConstants.DELETED_MARKER = "DeletedByAllInOne";

        AppConstants.DONATE_URL = "http://vendor.example/autokiller/donate";
        AppConstants.HOME_URL = "http://vendor.example/autokiller";
        AppConstants.FAQ_URL = "http://vendor.example/autokiller/faq";
        AppConstants.PRIVACY_URL = "http://www.vendor.example/autokiller/privacy-policy";
        AppConstants.SUPPORT_CONTACT = AppConstants.TROUBLESHOOTING_URL = AppConstants.TROUBLESHOOT_URL = "http://www.vendor.example/autokiller/trouble";

        AppConstants.DONATION_URL = AppConstants.CHECK_DONATE_URL = "http://api.vendor-backend.example/autokiller/checkdonate";
    }

    /**
     * Resolves localized format strings into the static text fields here, in AppUtils and in the
     * fragment title fields; the URLs come from AppConstants, so if initConstants has not run,
     * "null" is substituted into the texts.
     */
    public static void loadDialogStrings(Context ctx) {
        startupDialogText = String.format(ctx.getString(R.string.dialog_startup),
                AppConstants.DONATE_URL, AppConstants.HOME_URL)
                + ctx.getString(R.string.dialog_startup_add);
        akHelpText = String.format(ctx.getString(R.string.dialog_akhelp),
                AppConstants.HOME_URL);
        pmHelpText = String.format(ctx.getString(R.string.dialog_pmhelp),
                AppConstants.HOME_URL);
        twHelpText = String.format(ctx.getString(R.string.dialog_twhelp),
                AppConstants.HOME_URL);
        updatedDialogText = String.format(ctx.getString(R.string.dialog_updated_2),
                "https://market.android.com/details?id=com.rs.autokiller.pro",
                AppConstants.HOME_URL + "/changelog");

        AppUtils.dialogMessage = String.format(ctx.getString(R.string.dialog_noroot),
                AppConstants.HOME_URL);
        AppUtils.toastMessage = ctx.getString(R.string.pop_norootmsg);
        AppUtils.titleText = ctx.getString(R.string.btn_close);
        AppUtils.summaryText = ctx.getString(R.string.pop_old_pro_app);
        AppUtils.infoText = ctx.getString(R.string.pop_no_network);

        MemoryFragment.title = ctx.getString(R.string.frg_mem);
        TweaksFragment.title = ctx.getString(R.string.frg_tweaks);
        RunningProcessFragment.title = ctx.getString(R.string.frg_proc);
        ProcessListFragment2.tag = ctx.getString(R.string.frg_services);
    }

    /**
     * Sends the launcher counter first, then redraws every placed widget of AutokillerWidgets with
     * the layout stored for its id; with no widgets placed, the loop does nothing.
     */
    public static void refreshWidgets(Context context, int theme) {
        AppUtils.sendLauncherCounter(context, theme);

        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        ComponentName widgetSimple = new ComponentName(context, AutokillerWidgets.class);
        int[] appWidgetIds = awm.getAppWidgetIds(widgetSimple);

        for (int appWidgetId : appWidgetIds) {
            AutokillerWidgets.updateWidget(context, awm, appWidgetId,
                    WidgetHelper.loadWidgetLayout(context, appWidgetId));
        }
    }

    /**
     * Always drops the previous registration first, then registers again only when controlEnabled
     * is true, so passing false turns screen on/off handling off. An IllegalArgumentException from
     * unregistering, for example a receiver that is no longer registered, is printed and otherwise
     * ignored.
     */
    public static void registerScreenReceiver(Context context,
                                              boolean controlEnabled) {
        try {
            if (screenReceiver != null) {
                context.unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (controlEnabled) {
            final IntentFilter iFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            iFilter.addAction(Intent.ACTION_SCREEN_OFF);

            // After a successful unregister the field is null and a new receiver is made; if
            // unregistering threw, the field still holds the old instance and that instance is
            // registered again.
            screenReceiver = (screenReceiver == null) ? new ScreenReceiver() : screenReceiver;
            context.registerReceiver(screenReceiver, iFilter);
        }
    }

    /**
     * When starting, params are copied onto the intent as extras only when non-null; stopping
     * ignores params.
     */
    public static void toggleService(Context context, boolean start, Bundle params) {
        if (start) {
            if (params != null) {
                context.startService(new Intent(context, AutoKillerService.class)
                        .putExtras(params));
            } else {
                context.startService(new Intent(context, AutoKillerService.class));
            }
        } else {
            context.stopService(new Intent(context, AutoKillerService.class));
        }
    }

    /**
     * The separator is a regular expression for String.split. Null input or a part count other
     * than six returns null after logging; a non-numeric part throws NumberFormatException.
     * "1,2,3,4,5,6" with "," gives {1,2,3,4,5,6}; a trailing comma still gives six parts because
     * split drops trailing empty strings.
     */
    public static int[] splitToSixInts(String str, String separator) {
        if (str == null) {
            Log.w(AppConstants.LOG_TAG,
                    "splitStringToSixInts is called with a bad argument: null");
            return null;
        }
        String[] splitted = str.split(separator);
        if (splitted.length != 6) {
            Log.w(AppConstants.LOG_TAG,
                    "splitStringToSixInts is called with a bad argument: " + str);
            return null;
        }
        int[] numbers = new int[splitted.length];
        for (int i = 0, sz = splitted.length; i < sz; ++i) {
            numbers[i] = Integer.parseInt(splitted[i]);
        }
        return numbers;
    }

    public static void schedulePeriodicAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first keeps repeated calls from stacking alarms, since the same cached
        // PendingIntent is used for both calls.
        alarmMgr.cancel(getPeriodicAlarmIntent(context));

        // The first delivery is due immediately and later ones roughly every fifteen minutes; the
        // RTC type does not wake a sleeping device, so deliveries can wait until it wakes.
        alarmMgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, getPeriodicAlarmIntent(context));

        if (!AppConstants.releaseBuild) {
            Log.i(AppConstants.LOG_TAG, "Periodic alarm is (re)started");
        }
    }

    /**
     * Builds the broadcast PendingIntent for AlarmReceiver with the periodic action on first use
     * and caches it; later calls return the cached object whatever context they pass.
     */
    private static PendingIntent getPeriodicAlarmIntent(Context context) {
        if (periodicAlarmIntent == null) {
            Intent intentAction = new Intent(context, AlarmReceiver.class);
            intentAction.setAction("com.rs.autokiller.PeriodicAlarm");
            periodicAlarmIntent = PendingIntent.getBroadcast(context, 0, intentAction, 0);
        }
        return periodicAlarmIntent;
    }

    /**
     * Cancels through the same cached PendingIntent that schedulePeriodicAlarm registered; calling
     * it when no alarm is set is harmless for AlarmManager.
     */
    public static void cancelPeriodicAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(getPeriodicAlarmIntent(context));

        if (!AppConstants.releaseBuild) {
            Log.i(AppConstants.LOG_TAG, "Periodic alarm is stopped");
        }
    }

    // Stores the "csibesz" flag (set when the given value is longer than 3 chars)
    public static boolean persistFlag(Context context, String value) {
        // apply() saves the preference asynchronously; the returned value is amusementShown from a
        // fresh Settings2 load, not the flag just written. A null value throws
        // NullPointerException at the length check.
        SharedPreferences.Editor se = Settings2.getInstance(context).prefs.edit();
        se.putBoolean("csibesz", (value.length() > 3));
        se.apply();

        return Settings2.getInstance(context).load(context).amusementShown;
    }

    public static void applyProfileByName(Context context, final String profileName) {
        // Copying into a TreeMap orders presets by ascending key, so when several presets share a
        // setting the one with the lowest key is chosen.
        TreeMap<Integer, PresetUtils.PresetEntry> prof = new TreeMap<Integer, PresetUtils.PresetEntry>();
        prof.putAll(PresetUtils.loadPresets(context));

        String profileId = "";
        for (PresetUtils.PresetEntry preset : prof.values()) {
            // Compares setting strings ignoring case and keeps the matching preset's name for the
            // toast; an empty profileId afterwards means no match, so a matched preset with an
            // empty name is also reported as not found.
            if (preset.setting.equalsIgnoreCase(profileName)) {
                profileId = preset.name;
                break;
            }
        }

        if (profileId.equalsIgnoreCase("")) {
            AppUtils.showShortToast(context.getString(R.string.pop_settoNotFound), context);
        } else {
            // Applies profileName exactly as the caller passed it, not the stored setting text
            // whose case may differ.
            LowMemoryManager.setMinfree(context, profileName, true);
            AppUtils.showShortToast(
                    String.format("%s %s", context.getString(R.string.pop_setto), profileId),
                    context);
        }
    }

    /**
     * Resolves the default home activity once and caches whether it counts as the launcher this
     * check targets: a package with the listed prefix always counts, while the two listed package
     * names count only at version code 27 or above and with an application label starting "ADW".
     */
    public static Boolean isAdwLauncher(Context context) {
        if (adwLauncherFlag == null) {
            // Setting false before the lookup means any failure below, including an exception, is
            // cached as false.
            adwLauncherFlag = false;
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                ComponentName cn = intent.resolveActivity(pm);
                if (cn != null) {
                    String pkg = cn.getPackageName();
                    if (pkg.startsWith("org.adwfreak.launcher")) {
                        adwLauncherFlag = true;
                    } else if (pkg.equalsIgnoreCase("org.adw.launcher")
                            || pkg.equalsIgnoreCase("com.android.launcher")) {
                        if (AppUtils.getVersionCode(pm, pkg) >= 27) {
                            try {
                                if (pm.getPackageInfo(pkg, PackageManager.GET_META_DATA).applicationInfo
                                        .loadLabel(pm).toString().startsWith("ADW")) {
                                    adwLauncherFlag = true;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(AppConstants.LOG_TAG, "couldn't resolve launcher package", e);
            }
        }
        return adwLauncherFlag;
    }

    public static PendingIntent createMainActivityIntent(Context context) {
        // NEW_TASK lets the activity start from a widget or other non-activity context; with
        // request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is reused
        // with its extras replaced.
        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Runs only when the saved license state is true, otherwise shows a long toast. It records
     * available MB before cleaning, loads the process list, kills entries at OOM levels 3 to 5
     * without per-process toasts, then posts a CleanupRunnable with the cleaner and the earlier
     * reading one second later.
     */
    public static void cleanupBackgroundProcesses(Context context) {
        if (!LicenseChecker.loadSavedState(context.getApplicationContext())) {
            AppUtils.showToast(context.getString(R.string.pop_pro_enable),
                    context,
                    Toast.LENGTH_LONG);
        } else {
            RamCleaner cl = new RamCleaner();
            final int availPrev = MemoryReader.getAvailableMemoryMb(context);

            cl.loadProcesses(context);

            for (ProcessEntry pe : cl.processes) {
                // Only levels 3, 4 and 5 are terminated; every other level falls through the
                // switch untouched.
                switch (pe.getOomLevel()) {
                    case 5:
                    case 4:
                    case 3:
                        AutoKillerUtils.killProcess(context, pe, false);
                        Log.i(AppConstants.LOG_TAG,
                                "Cleanup terminated process: " + pe.processName);
                        break;
                }
            }

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(
                    new CleanupRunnable(cl, context, availPrev),
                    1000L);
        }
    }

    /**
     * Uses the same license gate as cleanupBackgroundProcesses; with a valid state it shows a
     * toast and then hands off to AppUtils.restartAndroid.
     */
    public static void restartAndroidFromWidget(Context context) {
        if (!LicenseChecker.loadSavedState(context.getApplicationContext())) {
            AppUtils.showToast(context.getString(R.string.pop_pro_enable),
                    context,
                    Toast.LENGTH_LONG);
        } else {
            Log.d("AutoKiller", "Restarting android via widget");
            AppUtils.showShortToast(context.getString(R.string.pop_restarting), context);
            AppUtils.restartAndroid();
        }
    }

    /**
     * With cnmodeEnabled set, the process is force-stopped by name when RootUtils allows it,
     * otherwise a "kill -9 <pid>" shell command is run asynchronously; without cnmodeEnabled,
     * ActivityManager.restartPackage is called with the process name. Toasts appear only when
     * notify is true, and any exception is logged and swallowed so callers keep looping.
     */
    public static void killProcess(Context context, ProcessEntry process,
                                   boolean notify) {
        try {
            if (Settings2.getInstance(context).cnmodeEnabled) {
                if (!RootUtils.canForceStop()) {
                    ShellRunner.getInstance().executeAsync(
                            String.format("kill -9 %s", process.pid),
                            null, false);
                } else {
                    AppUtils.forceStopApp(process.processName);
                }

                if (notify) {
                    AppUtils.showShortToast(String.format("%s %s",
                            context.getString(R.string.pop_iskilledcn),
                            process.label), context);
                }
            } else {
                ActivityManager amg = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                amg.restartPackage(process.processName);
                if (notify) {
                    AppUtils.showShortToast(String.format("%s %s",
                            process.label,
                            context.getString(R.string.pop_iskilled)),
                            context);
                }
            }
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "process "
                    + process.processName + " could not be terminated", e);
        }
    }

    /**
     * Builds a cancelable dialog whose only button, a neutral OK, just dismisses it.
     */
    public static void showNoRootDialog(Context ctx) {
        AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        dialog.setCancelable(true);
        dialog.setTitle(ctx.getString(R.string.dialog_no_root_title));
        String txt = ctx.getString(R.string.dialog_no_root_text);

        dialog.setMessage(txt);

        String btnTxt = ctx.getString(android.R.string.ok);

        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, btnTxt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    public static void openBuyProActivity(Context context) {
        // NO_HISTORY keeps the purchase screen out of the back stack once the user leaves it;
        // CLEAR_TOP closes activities above an existing instance instead of stacking another.
        Intent openIntent = new Intent(context, BuyProVersionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(openIntent);
    }

    /**
     * Opens the feedback forum.
     */
    public static void sendFeedback(Context context) {
        // Initializes the feedback library with the package name on every call, then opens its
        // feedback activity.
        Crittercism.init(context, context.getPackageName());
        context.startActivity(new Intent(context, NewFeedbackSpringboardActivity.class));
    }

    /**
     * Covers the parent with a translucent black layer (alpha 80 of 255) carrying a 70 dp icon at
     * the top right; a tap anywhere on it opens the purchase screen. Its fixed id 123456 differs
     * from the no-root overlay's 234567.
     */
    public static RelativeLayout createProOverlay(final Context ctx) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout rl = new RelativeLayout(ctx);
        rl.setId(123456);
        rl.setLayoutParams(rlp);
        rl.setBackgroundColor(Color.argb(80, 0, 0, 0));
        ImageView iv = AutoKillerUtils.createIconView(
                ctx, R.drawable.available_pro, 70);
        rl.addView(iv);

        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoKillerUtils.openBuyProActivity(ctx);
            }
        });

        return rl;
    }

    /**
     * Same construction as createProOverlay but with a 60 dp root-only icon, and a tap shows the
     * no-root dialog instead.
     */
    public static RelativeLayout createNoRootOverlay(final Context ctx) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout rl = new RelativeLayout(ctx);
        rl.setId(234567);
        rl.setLayoutParams(rlp);
        rl.setBackgroundColor(Color.argb(80, 0, 0, 0));
        ImageView iv = AutoKillerUtils.createIconView(
                ctx, R.drawable.ol_root_only, 60);
        rl.addView(iv);

        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoKillerUtils.showNoRootDialog(ctx);
            }
        });

        return rl;
    }

    /**
     * Posts the device model and params[0] as form fields in the background, so execute needs at
     * least one argument or doInBackground throws ArrayIndexOutOfBoundsException. The handler
     * receives what 0 before the request and what 1 afterwards; the reply, or the HTTP error text
     * when the reply is blank, is shown as a long toast.
     */
    public static final class SettingsSaveTask extends AsyncTask<String, Void, String> {
        private final Context appContext;
        private final Handler uiHandler;

        public SettingsSaveTask(Context appContext, Handler uiHandler) {
            this.appContext = appContext;
            this.uiHandler = uiHandler;
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> form = new HashMap<>();
            form.put("type", Build.MODEL);
            form.put("setting", params[0]);

            String result = AppUtils.postForm("http://api.vendor-backend.example/settings/save", form);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            AppUtils.sendMessageWhat(uiHandler, 1);
            AppUtils.showToast((result.trim().equalsIgnoreCase("")) ?
                    appContext.getString(R.string.pop_httperror) :
                    result, appContext, Toast.LENGTH_LONG);
            AppUtils.sendMessageWhat(uiHandler, 1);
        }

        @Override
        protected void onPreExecute() {
            AppUtils.sendMessageWhat(uiHandler, 0);
        }
    }

    /**
     * Matches the last applied setting string case-sensitively, unlike applyProfileByName, and
     * returns the first match in the map's iteration order; returns null when nothing matches,
     * including when lastSetting is null.
     */
    public static PresetUtils.PresetEntry findCurrentEntry(Context context) {
        String lastLmkString = Settings2.getInstance(context).lastSetting;

        Map<Integer, PresetUtils.PresetEntry> presets = PresetUtils.loadPresets(context);

        for (Map.Entry<Integer, PresetUtils.PresetEntry> entry : presets.entrySet()) {
            if (entry.getValue().setting.equals(lastLmkString)) {
                return entry.getValue();
            }
        }

        return null;
    }
}
