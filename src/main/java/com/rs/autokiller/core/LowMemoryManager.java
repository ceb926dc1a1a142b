/*
 * Reads and writes the kernel low-memory killer's minfree list and reads its adj list. On class
 * load it queues chmod commands for those parameter files, then reads the adj line, falling back
 * to a root shell. It parses that line into the shared grouping. applySetting wraps setMinfree
 * with user feedback, an optional upload and an analytics event. readMinfreeFrom gets the current
 * six values from the file or the shell, and normalizeMinfree reduces any malformed read to an
 * empty string.
 */
package com.rs.autokiller.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.rs.autokiller.MyApplication;
import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.Settings2;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.EventNames;
import com.rs.ads.ShellRunner;

public final class LowMemoryManager {

    /**
     * Six adj levels in the order of the comma-separated adj parameter. Each field keeps its
     * default when its parsed value is above 15.
     */
    public static final class OomGrouping {
        public int foregroundAdj = 0;
        public int visibleAdj = 1;
        public int secondaryAdj = 2;
        public int hiddenAdj = 4;
        public int contentAdj = 9;
        public int emptyAdj = 15;

        /**
         * All six entries are parsed into locals before any field is assigned, so a list shorter
         * than six leaves every field at its default. For "0,1,2,4,9,99", only emptyAdj keeps its
         * default of 15.
         */
        public OomGrouping(final String[] fields) {
            try {
                final int fore = Integer.parseInt(fields[0]);
                final int vis = Integer.parseInt(fields[1]);
                final int sec = Integer.parseInt(fields[2]);
                final int hid = Integer.parseInt(fields[3]);
                final int cont = Integer.parseInt(fields[4]);
                final int empty = Integer.parseInt(fields[5]);
                this.foregroundAdj = ((fore > 15) ? this.foregroundAdj : fore);
                this.visibleAdj = ((vis > 15) ? this.visibleAdj : vis);
                this.secondaryAdj = ((sec > 15) ? this.secondaryAdj : sec);
                this.hiddenAdj = ((hid > 15) ? this.hiddenAdj : hid);
                this.contentAdj = ((cont > 15) ? this.contentAdj : cont);
                this.emptyAdj = ((empty > 15) ? this.emptyAdj : empty);
            }
            catch(ArrayIndexOutOfBoundsException e) {
                Log.e(AppConstants.TAG, "couldn't read oomgrouping", e);
            }
        }
    }

    /**
     * Null when the adj line could not be read or was empty, so readers must check it before use.
     */
    public static OomGrouping grouping;

    static {
        // These run asynchronously with no output handler, so the read below does not wait for
        // them.
        ShellRunner.getInstance().executeAsync(AutoKillerUtils.minFreeChmodCmd, null, false);
        ShellRunner.getInstance().executeAsync(AutoKillerUtils.adjChmodCmd, null, false);
        String adjLine = AppUtils.readFirstLine("/sys/module/lowmemorykiller/parameters/adj");
        if (adjLine == null) {
            // as readMinfreeFrom does: before the chmod above has run, only the root shell can read it
            adjLine = ShellRunner.getInstance().execute("cat /sys/module/lowmemorykiller/parameters/adj", true);
        }
        OomGrouping oomgrouping = null;
        // An empty line leaves grouping null instead of building defaults.
        if(adjLine != null && !adjLine.equalsIgnoreCase("")) {
            final String[] adjvals = adjLine.split(",");
            oomgrouping = new OomGrouping(adjvals);
        }
        grouping = oomgrouping;
    }

    public static String readMinfree() {
        return readMinfreeFrom(null);
    }

    /**
     * Maps the indices -1 through 5 to labels; any other value returns an empty string.
     */
    public static String describeAdj(final int adj) {
        String desc = "";
        switch(adj) {
            case -1: {
                desc = "Running Service";
                break;
            }
            case 0: {
                desc = "Foreground";
                break;
            }
            case 1: {
                desc = "Visible";
                break;
            }
            case 2: {
                desc = "Secondary";
                break;
            }
            case 3: {
                desc = "Hidden";
                break;
            }
            case 4: {
                desc = "Content Provider";
                break;
            }
            case 5: {
                desc = "Empty App";
                break;
            }
        }
        return desc;
    }

    /**
     * Sends message 0 to the handler, then writes the setting through setMinfree. A result of
     * "IOException" shows a dialog, and "Exception" or null shows an unknown-error toast. Any
     * other result either starts SettingsSaveTask with the handler, when uploads are enabled and a
     * network is available, or sends message 1 directly. The returned value is setMinfree's
     * result.
     */
    public static String applySetting(final Context context, final String setting, final Handler handler) {
        AppUtils.sendMessageWhat(handler, 0);
        AppUtils.showShortToast((CharSequence)(context.getString(R.string.pop_currentsettings) + ": " + setting), context);
        final String result = setMinfree(context, setting, true);
        // setMinfree returns null on failure or empty input: that is reported as an unknown error.
        switch(result == null ? "Exception" : result) {
            case "IOException": {
                AppUtils.createMessageDialog(context, context.getString(R.string.btn_close)).show();
                break;
            }
            case "Exception": {
                AppUtils.showToast(context.getString(R.string.pop_unknownerror), context, 1);
                break;
            }
            default: {
                if(Settings2.getInstance(context).uploadSettings && AppUtils.isNetworkAvailable(context, true)) {
                    new AutoKillerUtils.SettingsSaveTask(context, handler).execute(new String[] { setting });
                    break;
                }
                AppUtils.sendMessageWhat(handler, 1);
                break;
            }
        }
        // The event is sent on every outcome and labelled with the requested setting.
        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
            .setCategory(EventNames.SYSTEM)
            .setAction(EventNames.SET_CONFIG)
            .setLabel(setting)
            .build()
        );
        return result;
    }

    /**
     * Writes the values with a root shell command formatted from minFreeWriteCmd. It returns null
     * for null or blank input and when the shell output is "IOException" or "Exception"; otherwise
     * it returns that output. Only on success with savePref true is the setting stored as
     * lastSetting.
     */
    public static String setMinfree(final Context context, final String minFreeSetting, final boolean savePref) {
        String result = null;
        if(minFreeSetting == null || minFreeSetting.trim().equalsIgnoreCase("")) {
            return result;
        }
        Log.i(AppConstants.TAG, "Setting values: " + minFreeSetting);
        result = ShellRunner.getInstance().execute(String.format(AutoKillerUtils.minFreeWriteCmd, minFreeSetting), true);
        if(result.equals("IOException") || result.equals("Exception")) {
            Log.e(AppConstants.TAG, "Setting minfree values failed with message: " + result);
            result = null;
        }
        else {
            if(savePref) {
                final SharedPreferences.Editor edit = Settings2.getInstance(context).prefs.edit();
                edit.putString("lastSetting", minFreeSetting);
                edit.apply();
                // Reloading after apply makes the Settings2 fields reflect the new lastSetting
                // right away.
                Settings2.getInstance(context).load(context);
            }
            Log.i(AppConstants.TAG, "Setting done.");
        }
        return result;
    }

    /**
     * Tries the file first and falls back to minFreeReadCmd in a root shell when the read is null
     * or does not split into six values. With a handler, the shell read is asynchronous and its
     * output reaches the caller only through the handler, while the return value comes from the
     * failed direct read and is therefore empty. A good direct read is also posted to the handler
     * as MSG_OUTPUT, so handler users get output either way.
     */
    public static String readMinfreeFrom(final ShellRunner.OutputHandler handler) {
        String result = AppUtils.readFirstLine("/sys/module/lowmemorykiller/parameters/minfree");
        if(result == null || result.split(",").length != 6) {
            // fall back to reading through the shell
            if(handler == null) {
                result = ShellRunner.getInstance().execute(AutoKillerUtils.minFreeReadCmd, true);
            }
            else {
                ShellRunner.getInstance().executeAsync(AutoKillerUtils.minFreeReadCmd, handler, false);
            }
        }
        else if(handler != null) {
            handler.sendMessage(Message.obtain(null, ShellRunner.MSG_OUTPUT, result));
        }
        return normalizeMinfree(result);
    }

    /**
     * The six-part check runs before line separators are removed, so "a,b,c,d,e,f" plus a newline
     * passes and is returned without the newline. "1536,2048,4096" becomes "".
     */
    public static String normalizeMinfree(String result) {
        if(result == null || result.split(",").length != 6) {
            Log.e(AppConstants.TAG, "wrong minfree value read: " + result);
            result = "";
        }
        result = result.replace(System.getProperty("line.separator"), "").trim();
        return result;
    }

}
