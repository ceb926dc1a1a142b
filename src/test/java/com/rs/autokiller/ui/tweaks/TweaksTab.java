package com.rs.autokiller.ui.tweaks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.rs.ads.LicenseChecker;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.TestDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Starts the app as a user does and opens the Tweaks tab (not a test). */
final class TweaksTab {
    static File device;

    static ActivityController<MainActivity> start(boolean pro, String... enabled) throws Exception {
        device = TestDevice.reset(true);
        return launch(pro, enabled);
    }

    /** The pro flag and the given boolean preferences on the rooted device; then MainActivity on tab 1. */
    static ActivityController<MainActivity> launch(boolean pro, String... enabled) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String key : enabled) e.putBoolean(key, true);
        e.commit();
        LicenseChecker.pro = pro;
        if (pro) TestDevice.pro();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static View view(int id) {
        return MainActivity.fragments.get(1).getView().findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the activity the click started, or null. */
    static Intent click(Activity activity, View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits up to 5 s for the device's command log to hold the text. */
    static String waitFor(String text) throws Exception {
        for (int i = 0; i < 50 && !TestDevice.read(device, "commands.log").contains(text); i++) Thread.sleep(100);
        return TestDevice.read(device, "commands.log");
    }
}
