/*
 * Static helpers for an Android app: package and component queries, root shell commands, an HTTP
 * form post, network checks and small UI builders. Component toggling is a loop:
 * setComponentEnabled formats each pmCommands entry into an enable or disable command, runs it
 * through the shared ShellRunner instance, then reads the state back through isComponentEnabled
 * and getComponentState until it matches. The public static text fields are shared state:
 * createMessageDialog reads toastMessage and dialogMessage, so callers must assign them before
 * building the dialog. Toasts from showToast and showShortToast appear only when the "popups"
 * default preference is true or unset. postForm encodes its map with buildQuery and catches every
 * exception, returning whatever body text was read so far.
 */
package com.rs.ads;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.rs.autokiller.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Declared final so it cannot be subclassed; every member is static.
 */
public final class AppUtils {
    /**
     * Alternative command lines for the package manager, tried in this order by
     * setComponentEnabled; later entries set LD_LIBRARY_PATH or CLASSPATH explicitly or start the
     * Pm class through app_process.
     */
    public static final String[] pmCommands = new String[]{"pm",
            "LD_LIBRARY_PATH=\"$LD_LIBRARY_PATH:/system/lib\" pm", "sh /system/bin/pm",
            "CLASSPATH=/system/framework/pm.jar;app_process /system/bin com.android.commands.pm.Pm",
            "CLASSPATH=/system/framework/pm.jar;/system/bin/app_process /system/bin com.android.commands.pm.Pm"};

    /**
     * Format string for forceStopApp: %s receives the package name, so "com.example" gives "am
     * force-stop com.example".
     */
    public static String forceStopFormat = "am force-stop %s";

    /**
     * Shared mutable text assigned by callers and null until then; within this class only
     * toastMessage and dialogMessage are read, both by createMessageDialog.
     */
    public static String titleText, summaryText, infoText, dialogMessage, toastMessage;

    /**
     * Returns the installed versionCode, or -1 as a sentinel when the package manager does not
     * know the package, since the exception is only logged.
     */
    public static int getVersionCode(PackageManager pm, String packageName) {
        int versionCode;
        try {
            versionCode = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode;
        } catch (NameNotFoundException e) {
            Log.e(AppConstants.LOG_TAG, "Name not found: " + packageName, e);
            versionCode = -1;
        }
        return versionCode;
    }

    /**
     * Builds a non-cancelable dialog showing dialogMessage as scrollable HTML, with one neutral
     * button that only dismisses it. As a side effect it first shows toastMessage as a long toast.
     * The dialog is created but not shown.
     */
    public static Dialog createMessageDialog(Context context, String buttonText) {
        showToast(toastMessage, context, Toast.LENGTH_LONG);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createHtmlScrollView(
                dialogMessage,
                context
        ))
                .setCancelable(false)
                .setNeutralButton(
                        buttonText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );

        return builder.create();
    }

    public static Animation createSlideAnimation(final View view, final boolean expand,
                                                 final boolean goneWhenHidden) {
        try {
            // Calls the view's protected onMeasure reflectively with UNSPECIFIED specs so
            // getMeasuredHeight reports the full content height. getDeclaredMethod only finds
            // onMeasure when the view's exact class declares it; otherwise the exception is
            // printed and the previously measured height is used.
            Method m = view.getClass().getDeclaredMethod("onMeasure", Integer.TYPE, Integer.TYPE);
            m.setAccessible(true);
            m.invoke(
                    view,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Captured once as the full height; every animation frame scales this value.
        final int height = view.getMeasuredHeight();

        // The height is set before the animation starts, so the view begins at the correct end of
        // its range: 0 for expand, full height for collapse.
        if (expand) {
            view.getLayoutParams().height = 0;
        } else {
            view.getLayoutParams().height = height;
        }

        // Made visible even when collapsing, because a GONE view would not show the shrinking
        // frames.
        view.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            private final boolean relayout = false;
            private final int ruleAnchor = 0;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newHeight;

                if (expand) {
                    // Height scales linearly with interpolated time: with height 200 and time
                    // 0.25, expand gives 50 and collapse gives 150.
                    newHeight = (int) (height * interpolatedTime);
                } else {
                    newHeight = (int) (height * (1 - interpolatedTime));
                }

                view.getLayoutParams().height = newHeight;
                // requestLayout makes the parent lay the view out again with the new height on
                // each frame.
                view.requestLayout();

                // On the final collapse frame the view is hidden whatever goneWhenHidden says.
                if (interpolatedTime == 1 && !expand) {
                    view.setVisibility(View.GONE);
                }

                if (!expand && goneWhenHidden && hasEnded()) {
                    view.setVisibility(View.GONE);
                }

                if (hasEnded()) {
                    if (relayout) {
                        if (view instanceof RelativeLayout || view instanceof LinearLayout) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            if (ruleAnchor != 0) {
                                params.addRule(RelativeLayout.BELOW, ruleAnchor);
                            }
                            view.setLayoutParams(params);
                            view.requestLayout();
                        }
                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Fixed duration of 300 ms; callers still have to start the returned animation themselves.
        a.setDuration(300L);
        return a;
    }

    /**
     * Wraps HTML in a TextView inside a ScrollView; Html.fromHtml turns tags into spans and
     * LinkMovementMethod makes any links clickable. The padding values are raw pixels.
     */
    public static ScrollView createHtmlScrollView(String html, Context context) {
        ScrollView scroll = new ScrollView(context);

        TextView textView = new TextView(context);
        textView.setText(
                Html.fromHtml(html),
                TextView.BufferType.SPANNABLE
        );
        textView.setTextColor(textView.getTextColors().getDefaultColor());
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        scroll.setPadding(14, 2, 10, 12);
        scroll.addView(textView);

        return scroll;
    }

    /**
     * With no active network it returns false. With wifiOnly false, any connected active network
     * counts. With wifiOnly true, only a connected Wi-Fi network or a connected, non-roaming UMTS
     * mobile network counts, so a connected LTE network returns false. wifiOnly is unboxed and
     * must not be null.
     */
    public static Boolean isNetworkAvailable(Context context, Boolean wifiOnly) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // TelephonyManager is consulted only for the roaming check in the mobile branch.
        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo == null) {
            return false;
        } else if (wifiOnly) {
            int subType = networkInfo.getSubtype();
            int netType = networkInfo.getType();

            if (netType == ConnectivityManager.TYPE_WIFI) {
                return networkInfo.isConnected();
            } else if (netType == ConnectivityManager.TYPE_MOBILE
                    && subType == TelephonyManager.NETWORK_TYPE_UMTS
                    && !tm.isNetworkRoaming()) {
                return networkInfo.isConnected();
            } else {
                return false;
            }
        } else {
            return networkInfo.isConnected();
        }
    }

    /**
     * Returns the first line of the file at the given path. It returns null if the file cannot be
     * opened or read, or if the file is empty. DataInputStream.readLine treats each byte as one
     * character, so non-ASCII text is not decoded.
     */
    public static String readFirstLine(String fileString) {
        FileInputStream fs = null;
        DataInputStream ds = null;
        String firstLine = null;

        try {
            fs = new FileInputStream(fileString);
            ds = new DataInputStream(fs);
            firstLine = ds.readLine();
        } catch (IOException e) {
            Log.e(AppConstants.LOG_TAG, "[File] Could not get file content: " + fileString);
        } finally {
            // Closing ds also closes fs; a second close of a FileInputStream has no effect.
            try {
                if (fs != null) {
                    fs.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return firstLine;
    }

    /**
     * Posts params as a URL-encoded body with 15 s connect and read timeouts and returns the
     * response body. Any status other than 200 is thrown as an exception carrying the code, which
     * the catch prints, so the caller gets an empty string.
     */
    public static String postForm(String surl, HashMap<String, String> params) {
        String response = "";

        try {
            URL url = new URL(surl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // The writer is closed before getResponseCode is called, which finishes the request
            // body before the response is read.
            try (OutputStream os = connection.getOutputStream();
                 BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"))) {
                writer.write(buildQuery(params));
                writer.flush();
            }
            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    // Line terminators are dropped, so a body of "a" and "b" on two lines comes
                    // back as "ab".
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                }
            } else {
                throw new Exception(String.valueOf(responseCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;

    }

    /**
     * Encodes each entry as key=value with UTF-8 percent-encoding and joins the pairs with "&".
     * The order follows HashMap iteration order, which is unspecified. For example, {q: "a b"}
     * gives "q=a+b", and an empty map gives an empty string.
     */
    private static String buildQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            // first suppresses the separator before the first pair.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(stringStringEntry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(stringStringEntry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Joins the array with separator between elements, so {"a","b"} with ", " gives "a, b". An
     * empty array gives an empty string, and null elements appear as "null".
     */
    public static String join(String str[], String separator) {
        if (str.length == 0) // check we have at least one array member
            return "";

        StringBuilder sb = new StringBuilder();

        for (String aStr : str) {
            sb.append(aStr).append(separator);
        }

        // Removes the separator appended after the last element.
        sb.delete(sb.length() - separator.length(), sb.length());
        return sb.toString();
    }

    /**
     * Sends two commands to ShellRunner's executeAsync that kill system_server and then zygote by
     * name with signal 9.
     */
    public static void restartAndroid() {
        Log.i(AppConstants.LOG_TAG, "Restarting android...");
        ShellRunner.getInstance().executeAsync("busybox killall -9 system_server", null, false);
        ShellRunner.getInstance().executeAsync("busybox killall -9 zygote", null, false);
    }

    /**
     * Broadcasts the counter under the org.adw.launcher.counter.SEND action, with this app's
     * package name as PNAME and the number as COUNT.
     */
    public static void sendLauncherCounter(Context context, int counter) {
        Intent intent = new Intent();
        intent.setAction("org.adw.launcher.counter.SEND");
        intent.putExtra("PNAME", context.getPackageName());
        intent.putExtra("COUNT", counter);
        context.sendBroadcast(intent);
    }

    /**
     * Sends a message carrying only what, with a null obj; a null handler is ignored.
     */
    public static void sendMessageWhat(Handler handler, int what) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.obj = null;
            handler.sendMessage(msg);
        }
    }

    /**
     * Uses the same reflective measurement as createSlideAnimation, then pins the layout height to
     * the measured height without requesting a new layout.
     */
    public static void fixViewHeight(View view) {
        try {
            Method m = view.getClass().getDeclaredMethod("onMeasure", Integer.TYPE, Integer.TYPE);
            m.setAccessible(true);
            m.invoke(
                    view,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int height = view.getMeasuredHeight();

        view.getLayoutParams().height = height;
    }

    /**
     * Adds a white outer glow. The alpha mask is blurred 30 px outward and drawn behind the
     * original on a bitmap 60 px larger in each dimension. Both are offset by 30 px, so the glow
     * has room on every side; a 100x80 image becomes 160x140. The drawable must be a
     * BitmapDrawable, or the cast throws.
     */
    public static void addGlowEffect(ImageView imageView) {
        Bitmap srcBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // extractAlpha keeps only the shape, which the paint then fills white through the blur
        // mask.
        Bitmap dest = srcBitmap.extractAlpha();
        BlurMaskFilter filter = new BlurMaskFilter(10 * 3, BlurMaskFilter.Blur.OUTER);

        Paint paint = new Paint();
        paint.setMaskFilter(filter);
        paint.setColor(Color.WHITE);

        Bitmap bm = Bitmap.createBitmap((srcBitmap.getWidth() + 20 * 3), (srcBitmap.getHeight() + 20 * 3),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawBitmap(dest, 10 * 3, 10 * 3, paint);
        canvas.drawBitmap(srcBitmap, 10 * 3, 10 * 3, null);
        imageView.setImageBitmap(bm);
    }

    /**
     * Shows a notification
     *
     * @param context The context
     * @param title   The notification's title
     */
    public static void showNotification(Context context, final String title) {
        // Create the builder
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.icon);

        // Send the notification
        NotificationManager nm = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means each call replaces the previous notification from this method; the
        // following cancel removes it under the same id.
        nm.notify(1, builder.build());
        nm.cancel(1);
    }

    public static void showShortToast(CharSequence text, Context context) {
        showToast(text, context, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text, Context context, int duration) {
        // A missing "popups" preference counts as true, so toasts show by default.
        boolean showPopups = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("popups", true);

        if (showPopups) {
            Toast.makeText(
                    context,
                    text,
                    duration
            ).show();
        }
    }

    public static boolean isDebug() {
        return AppConstants.debugBuild;
    }

    public static Boolean getFlag() {
        return AppConstants.FEATURE_FLAG;
    }

    /**
     * Logs a click event to the tracker, then opens the pro app's Play Store page through an
     * ACTION_VIEW intent. If no activity can handle the link, it falls back to openDonationLink
     * and returns that result.
     */
    public static boolean openProVersionStore(Context context) {
        try {
            BaseApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(EventNames.UI_ACTION)
                    .setAction(EventNames.CLICK)
                    .setLabel("proAppClicked")
                    .build());

            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + AppConstants.PRO_PACKAGE_NAME)));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(AppConstants.LOG_TAG, "Couldn't start market", e);
            return openDonationLink(context);
        }
    }

    /**
     * Returns false only when no activity can view DONATE_URL; the tracker event is sent before
     * the attempt in both cases.
     */
    private static boolean openDonationLink(Context context) {
        try {
            BaseApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(EventNames.UI_ACTION)
                    .setAction(EventNames.CLICK)
                    .setLabel("donateLinkClicked")
                    .build());

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.DONATE_URL)));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(AppConstants.LOG_TAG, "No browser installed", e);
            return false;
        }
    }

    /**
     * Only an explicit DISABLED state counts as disabled; DEFAULT, ENABLED, the -1 error value
     * from getComponentState and any other state all return true.
     */
    public static boolean isComponentEnabled(Context context, String packageName, String componentName) {
        int state = getComponentState(context, packageName, componentName);
        switch (state) {
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                return true;
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return true;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                return false;
            default:
                return true;
        }
    }

    /**
     * Tries each pmCommands entry in turn; with enabled true, package p and component c, the first
     * command is pm enable 'p/c'. After each attempt it rereads the state and stops at the first
     * match. It returns the last state read, so false for enable or true for disable means every
     * variant failed.
     */
    public static boolean setComponentEnabled(Context context, String packageName, String componentName,
                                              boolean enabled) {
        boolean result = true;

        for (String pmCommand : pmCommands) {
            String command = String.format(pmCommand + " %s '%s/%s'",
                    enabled ? "enable" : "disable",
                    packageName,
                    componentName
            );
            ShellRunner.getInstance().execute(command, true);
            result = isComponentEnabled(context, packageName, componentName);

            if (result == enabled) {
                break;
            }
        }

        return result;
    }

    /**
     * Sets English as the JVM default Locale and on a copy of this context's configuration, then
     * applies the copy; resources loaded afterwards use English.
     */
    public static void setEnglishLocale(Context context) {
        // Make a copy of the language configuration
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.locale = Locale.ENGLISH;
        Locale.setDefault(Locale.ENGLISH);
        // Apply the change
        //noinspection deprecation
        context.getResources().updateConfiguration(config, null);
    }

    /**
     * Returns the PackageManager setting. It returns -1 when getComponentEnabledSetting throws
     * IllegalArgumentException, which happens for a component that does not exist.
     */
    private static int getComponentState(Context context, String packageName, String componentName) {
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName component = new ComponentName(packageName, componentName);
            return pm.getComponentEnabledSetting(component);
        } catch (IllegalArgumentException e) {
            Log.e(AppConstants.LOG_TAG, "Could not get component state for: (pkg)" + packageName + " (rcv)" + componentName, e);
            return -1;
        }
    }

    public static void forceStopApp(String packageName) {
        // The package name is substituted unquoted into forceStopFormat and run through
        // ShellRunner's executeAsync.
        ShellRunner.getInstance().executeAsync(String.format(forceStopFormat, packageName), null, false);
    }

    /**
     * True when the current millisecond clock is a multiple of 10, for example at 1000 but not at
     * 1003.
     */
    public static boolean isTenthTick() {
        return System.currentTimeMillis() % 10 == 0;
    }

    /**
     * Returns true only when the package is installed and its flags include FLAG_EXTERNAL_STORAGE;
     * an unknown package gives false.
     */
    public static boolean isInstalledOnExternalStorage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            int flags = pm.getApplicationInfo(packageName, 0).flags;
            return (flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
        } catch (NameNotFoundException ignored) {
        }

        return false;
    }
}
