/*
 * Drives MainActivity under Robolectric and checks what its startup shows: the four tab titles,
 * the free-RAM label in the action bar, the ad banner for free and pro users, and the EULA,
 * app-list warning, start and minfree dialogs. Every test begins from TestDevice.reset, which
 * accepts the startup dialogs, so a test that checks one of them first clears its preference and
 * then calls start. The main looper is idled after each start and each button click, so posted
 * work has run before anything is asserted.
 */
package com.rs.autokiller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.autokiller.misc.Settings2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Default preferences of the test application, the same store TestDevice.reset writes, so
     * edits made here are read by the activity when it starts.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Rooted device with every startup dialog already accepted; each test turns back on only
        // the one it checks.
        TestDevice.reset(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A stored stock setting; the last test removes this key and then expects the
        // default-value offer.
        prefs.edit().putString("stockSetting", "1,2,3,4,5,6").commit();
    }

    /**
     * setup runs create, start and resume; the idle then runs work posted during startup, such as
     * dialogs and toasts.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /**
     * The cast throws ClassCastException for a dialog that is not an AlertDialog; the idle lets
     * the button handler's posted work finish before the caller asserts.
     */
    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(dialog.getContext().getMainLooper()).idle();
    }

    /**
     * Collects text depth-first, children in index order; buttons count because Button extends
     * TextView, and other leaf views add nothing.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startShowsTheFourTabsAndTheFreeRamLabel() {
        MainActivity activity = start();
        List<String> titles = new ArrayList<>();
        // The list must equal the four labels exactly, so any other TextView inside the titles
        // view would make this fail.
        texts(activity.findViewById(R.id.titles), titles);
        assertEquals(Arrays.asList(activity.getString(R.string.frg_mem), activity.getString(R.string.frg_tweaks),
                activity.getString(R.string.frg_proc), activity.getString(R.string.frg_services)), titles);
        View bar = activity.getActionBar().getCustomView();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.ab_buttons).getVisibility());
        // Expected text uses the same format resource and MemoryReader's available MB, which reset
        // fed from this machine's /proc/meminfo.
        assertEquals(String.format(activity.getString(R.string.actionbar_free_ram_content), MemoryReader.getAvailableMemoryMb(activity)),
                ((TextView) bar.findViewById(R.id.btn_actionbar_free_ram)).getText().toString());
    }

    @Test
    public void freeUserSeesTheBannerAndAProUserNone() throws Exception {
        MainActivity free = start();
        // Advances the looper clock by one second so delayed banner work runs; a free user then
        // has exactly one child in the banner.
        shadowOf(free.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ViewGroup banner = free.findViewById(R.id.banner_adview);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());

        // Second reset clears the free activity's static state before pro() marks the user pro.
        TestDevice.reset(true);
        TestDevice.pro();
        MainActivity pro = start();
        shadowOf(pro.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, pro.findViewById(R.id.banner_adview).getVisibility());
    }

    @Test
    public void eulaAcceptKeepsTheAppAndRejectClosesIt() {
        // Undoes the acceptance written by reset so the EULA dialog appears on start.
        prefs.edit().putBoolean("eula_accepted", false).commit();
        MainActivity activity = start();
        // getLatestDialog is the last dialog shown, so the EULA must be the final dialog opened
        // during start.
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.eula_title), shadowOf(eula).getTitle().toString());
        click(eula, AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("eula_accepted", false));
        assertFalse(activity.isFinishing());

        // Accepting stored true above, so it is cleared again for the reject path.
        prefs.edit().putBoolean("eula_accepted", false).commit();
        MainActivity second = start();
        click(((AlertDialog) ShadowDialog.getLatestDialog()), AlertDialog.BUTTON_NEGATIVE);
        // Extra idle lets work posted by the negative handler run before isFinishing is checked.
        shadowOf(second.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        assertFalse(prefs.getBoolean("eula_accepted", false));
    }

    @Test
    public void appListWarningMustBeAccepted() {
        prefs.edit().putBoolean("applistWarningAccepted", false).commit();
        MainActivity activity = start();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_applist_warning), shadowOf(warning).getMessage().toString());
        click(warning, AlertDialog.BUTTON_POSITIVE);
        // Acceptance is read from the Settings2 singleton, not from the preferences.
        assertTrue(Settings2.getInstance(activity).applistWarningAccepted);
        assertFalse(activity.isFinishing());

        prefs.edit().putBoolean("applistWarningAccepted", false).commit();
        // The singleton still holds the value accepted above; load re-reads preferences so the
        // second activity sees the cleared flag.
        Settings2.getInstance(activity).load(activity);
        MainActivity second = start();
        click(((AlertDialog) ShadowDialog.getLatestDialog()), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
    }

    @Test
    public void startDialogCanBeTurnedOff() {
        prefs.edit().putBoolean("startDialog", true).commit();
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.dialog_checkbox_show_again)).setChecked(true);
        click(((AlertDialog) dialog), AlertDialog.BUTTON_NEUTRAL);
        assertFalse(Settings2.getInstance(RuntimeEnvironment.getApplication()).startDialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unrootedDeviceIsToldSoAndRootedStockMinfreeOffersAPreset() throws Exception {
        // Unrooted device: startup toasts pop_norootmsg and leaves a dialog showing.
        TestDevice.reset(false);
        start();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pop_norootmsg), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        TestDevice.reset(true);
        // Rooted again, but with no stored stock setting the latest dialog carries the
        // dialog_defaultvalue message.
        prefs.edit().remove("stockSetting").commit();
        MainActivity rooted = start();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(rooted.getString(R.string.dialog_defaultvalue), shadowOf(offer).getMessage().toString());
    }
}
