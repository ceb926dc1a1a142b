/*
 * Drives the app's preferences screen end to end under Robolectric. Each test starts the app with
 * TweaksTab's helpers and reaches AutoKillerPreferencesActivity through the Tweaks tab menu or its
 * System tweaks row. It then taps preferences by key and checks the intent each tap starts, the
 * toasts shown and the stored settings. The open helper builds the preferences activity from the
 * intent MainActivity actually started, so whatever that click put on the intent reaches the
 * activity unchanged.
 */
package com.rs.autokiller.ui.tweaks;

import static com.rs.autokiller.ui.tweaks.TweaksTab.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;

import com.rs.ads.AppConstants;
import com.rs.ads.LicenseChecker;
import com.rs.applist.ApplistActivity;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerPreferencesActivity;
import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.ui.BuyProVersionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /** Starts the app, opens the preferences from the Tweaks tab's menu (or its System tweaks row). */
    private ActivityController<AutoKillerPreferencesActivity> open(boolean pro, boolean fromRow, String... enabled) throws Exception {
        // start resets the test device as rooted, stores each named boolean preference as true,
        // sets the pro flag and shows tab 1, so the tab has drawn before anything is clicked.
        MainActivity a = start(pro, enabled).get();
        Intent intent;
        if (fromRow) {
            // click idles the main looper and returns the next started intent, or null when the
            // row started nothing.
            intent = click(a, view(R.id.tweaks_system_tweaks));
        } else {
            // clickMenuItem only dispatches the item; the intent it started is read from the
            // shadow's queue on the next line.
            shadowOf(a).clickMenuItem(R.id.m_tw_settings);
            intent = shadowOf(a).getNextStartedActivity();
        }
        // setup runs create, start, post-create, resume and visible, so the controller holds a
        // resumed activity and a test can still drive pause itself.
        return Robolectric.buildActivity(AutoKillerPreferencesActivity.class, intent).setup();
    }

    private static Intent tap(AutoKillerPreferencesActivity p, String key) {
        // performClick with the screen as parent is the framework's own click path for a
        // preference.
        p.findPreference(key).performClick(p.getPreferenceScreen());
        // Idling runs handlers the click posted before the queue is read; an intent left unread by
        // an earlier tap would be returned instead of this one.
        ShadowLooper.idleMainLooper();
        return shadowOf(p).getNextStartedActivity();
    }

    @Test
    public void systemTweaksRowOpensTheAdvancedScreenAndPauseWarnsOfTweaksLostAtReboot() throws Exception {
        // kern_cfq is on before launch so there is a tweak to warn about, and the row's intent is
        // what opens the nested advanced screen as a dialog.
        ActivityController<AutoKillerPreferencesActivity> c = open(false, true, "kern_cfq");
        PreferenceScreen advanced = (PreferenceScreen) c.get().findPreference("advanced_preferencescreen");
        assertTrue(advanced.getDialog().isShowing());
        // Only the pause raises the warning toast; no click is involved.
        c.pause();
        assertEquals(c.get().getString(R.string.tweak_alert_string), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proOnlyPreferencesOfferTheProVersionAndTheDonatorCheckRefuses() throws Exception {
        // A free user, since pro is false, reaching settings through the menu.
        AutoKillerPreferencesActivity p = open(false, false).get();
        // Each pro-only box must lead to the buy screen and stay unchecked, so a free user's tap
        // never turns a pro feature on.
        for (String key : new String[]{"kern_boot", "alternateEnabled", "cnmodeEnabled"}) {
            assertEquals(key, BuyProVersionActivity.class.getName(), tap(p, key).getComponent().getClassName());
            assertFalse(key, ((CheckBoxPreference) p.findPreference(key)).isChecked());
        }
        assertEquals("https://play.google.com/store/apps/details?id=com.rs.autokiller.pro", tap(p, "pro").getDataString());

        ((EditTextPreference) p.findPreference("donator")).setText("someone@example.org");
        ShadowLooper.idleMainLooper();
        assertEquals(p.getString(R.string.pop_donate_nf), ShadowToast.getTextOfLatestToast());
        // A failed check must leave the process-wide pro flag false, as the launch set it.
        assertFalse(LicenseChecker.pro);
    }

    @Test
    public void proUserTogglesKernBootPicksTheScreenOffPresetAndHidesTheProApp() throws Exception {
        AutoKillerPreferencesActivity p = open(true, false).get();
        // With pro set at launch the pro row is disabled.
        assertFalse(p.findPreference("pro").isEnabled());
        // A pro user's tap starts no activity; it toggles the box, whose summary switches to the
        // checked text.
        assertNull(tap(p, "kern_boot"));
        assertTrue(((CheckBoxPreference) p.findPreference("kern_boot")).isChecked());
        assertEquals(p.getString(R.string.pref_kern_boot_sum_checked), p.findPreference("kern_boot").getSummary());
        assertTrue(((ListPreference) p.findPreference("alternatePreset")).getEntries().length > 0);

        // with the pro app's version checked, hidePro hides its launcher through the device's root shell
        LicenseChecker.versionChecked = true;
        // The new activity is built after versionChecked is set, so its setup already sees the
        // flag as true.
        tap(Robolectric.buildActivity(AutoKillerPreferencesActivity.class).setup().get(), "hidePro");
        // The shell runs on its own thread, so waitFor polls commands.log for up to 5 s before the
        // check.
        assertTrue(waitFor("pm disable").contains("pm disable com.rs.autokiller.pro/com.rs.autokiller.pro.MainActivity"));
    }

    @Test
    public void linksClearAndRecommendedApps() throws Exception {
        ActivityController<AutoKillerPreferencesActivity> c = open(false, false);
        AutoKillerPreferencesActivity p = c.get();
        // Each pair is a preference key and the exact data URI its tap must start.
        String[][] links = {{"home", AppConstants.HOME_URL}, {"faq", AppConstants.FAQ_URL},
                {"trouble", AppConstants.TROUBLESHOOTING_URL}, {"privacy", AppConstants.PRIVACY_URL},
                {"kern_details", "http://developer.example/autokiller/system-tweaks"},
                {"other", "https://play.google.com/store/apps/developer?id=Example+Developer"},
                {"beta", "https://play.google.com/apps/testing/com.rs.autokiller"}};
        for (String[] link : links) {
            // Guards against a null constant, which would let the equality below pass against a
            // tap that carried no data.
            assertNotNull(link[0], link[1]);
            assertEquals(link[0], link[1], tap(p, link[0]).getDataString());
        }
        assertNull(p.findPreference("donate")); // the older screen's row, bound there alone

        // The app list is built only after com.rs.autorun is installed, so its first row can read
        // Installed.
        Intent applist = tap(p, "recommended");
        PackageInfo autorun = new PackageInfo();
        autorun.packageName = "com.rs.autorun";
        shadowOf(p.getPackageManager()).installPackage(autorun);
        ApplistActivity list = Robolectric.buildActivity(ApplistActivity.class, applist).setup().get();
        ListView lv = list.getListView();
        // Five recommended apps are listed.
        assertEquals(5, lv.getAdapter().getCount());
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Autorun Manager", ((TextView) row.findViewById(R.id.raTopLeft)).getText().toString());
        assertEquals("Installed", ((TextView) row.findViewById(R.id.raBottomRight)).getText().toString());
        // The first row opens its store page with a referrer naming the list as source and this
        // app as medium.
        lv.performItemClick(row, 0, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.rs.autorun&referrer=utm_source%3Dcom.rs.applist%26utm_medium%3Dcom.rs.autokiller",
                shadowOf(list).getNextStartedActivity().getDataString());

        // commit writes at once, so the custom setting is stored before the clear tap runs.
        Settings2.getInstance(p).prefs.edit().putString("customSetting", "1,2,3,4,5,6").commit();
        tap(p, "clear");
        // Clearing empties customSetting in the Settings2 instance and finishes the activity.
        assertEquals("", Settings2.getInstance(p).customSetting);
        assertTrue(p.isFinishing());
    }
}
