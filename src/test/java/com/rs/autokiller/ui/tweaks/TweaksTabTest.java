/*
 * Checks MainActivity's Tweaks tab as a user sees it: the applied state and count of active
 * tweaks, the pro-only rows and the buy screen they open, the options menu, and the root commands
 * the tab sends to the test device. Tests start through TweaksTab, which resets a rooted test
 * device and stores the enabled boolean preferences before MainActivity is built, so the tab reads
 * them when it first draws. Commands run on the shell's own thread, so their results are read by
 * polling the device's commands.log with waitFor rather than right after a click.
 */
package com.rs.autokiller.ui.tweaks;

import static com.rs.autokiller.ui.tweaks.TweaksTab.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.rs.ads.LicenseChecker;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.TestDevice;
import com.rs.autokiller.misc.AutoKillerPreferencesActivity;
import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.ui.BuyProVersionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TweaksTabTest {
    /**
     * The pro package's store page, expected in the buy screen's link, from its buy button and
     * from the donate item.
     */
    private static final String PRO_STORE_PAGE = "https://play.google.com/store/apps/details?id=com.rs.autokiller.pro";
    @Test
    public void nonProTabCountsTweaksAndItsLockedRowsOpenTheBuyProScreen() throws Exception {
        // Two tweaks are on but kern_boot is not, so the state reads not applied after reboot, in
        // yellow, and the count reads 2 of 10.
        ActivityController<MainActivity> c = start(false, "kern_cfq", "kern_wifi");
        MainActivity a = c.get();
        assertEquals("Not applied after reboot", text(a, R.id.tv_tweaks_applied_state));
        assertEquals(a.getResources().getColor(R.color.tweaks_yellow), ((TextView) view(R.id.tv_tweaks_applied_state)).getCurrentTextColor());
        assertEquals("2/10", text(a, R.id.tv_tweaks_activated_tweaks));
        // Pause and resume make the tab redraw, which must not add a second lock indicator to a
        // row.
        c.pause().resume();
        Intent buy = null;
        for (int id : new int[]{R.id.tweaks_memory_reclaim_container, R.id.tweaks_quick_restart_container}) {
            ViewGroup row = (ViewGroup) view(id);
            int indicators = 0;
            // Lock indicators are children with id 123; each locked row must hold exactly one.
            for (int i = 0; i < row.getChildCount(); i++) if (row.getChildAt(i).getId() == 123) indicators++;
            assertEquals(1, indicators);
            // After the loop, buy holds the second row's intent, which builds the buy screen
            // below.
            buy = click(a, row);
            assertEquals(BuyProVersionActivity.class.getName(), buy.getComponent().getClassName());
        }
        ActivityController<BuyProVersionActivity> bc = Robolectric.buildActivity(BuyProVersionActivity.class, buy).setup();
        BuyProVersionActivity b = bc.get();
        TextView content = b.findViewById(R.id.tv_buy_pro_content);
        // The store link is read from the first URLSpan in the content text.
        assertEquals(PRO_STORE_PAGE, ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class)[0].getURL());
        b.findViewById(R.id.btn_buy_pro_buy).performClick();
        assertEquals(PRO_STORE_PAGE, shadowOf(b).getNextStartedActivity().getDataString());
        b.findViewById(R.id.btn_buy_pro_cancel).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void proRowsRestartAndReclaimThroughTheRootShell() throws Exception {
        // kern_boot on marks tweaks as applied after reboot, shown in white; the launch is still
        // free.
        ActivityController<MainActivity> c = start(false, "kern_boot", "cnmodeEnabled");
        MainActivity a = c.get();
        assertEquals("Applied after reboot", text(a, R.id.tv_tweaks_applied_state));
        assertEquals(Color.WHITE, ((TextView) view(R.id.tv_tweaks_applied_state)).getCurrentTextColor());
        // The device turns pro only after launch, so the pause and resume redraw must remove both
        // lock indicators.
        TestDevice.pro();
        c.pause().resume();
        assertNull(view(R.id.tweaks_memory_reclaim_container).findViewById(123));
        assertNull(view(R.id.tweaks_quick_restart_container).findViewById(123));
        RoboMenu menu = new RoboMenu(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Once pro, the donate item is disabled.
        assertFalse(menu.findItem(R.id.m_tw_donate).isEnabled());

        // Quick restart starts no activity; it asks in a dialog, and the positive button sends the
        // restart.
        assertNull(click(a, view(R.id.tweaks_quick_restart_container)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // system_server must be killed before zygote, in that order.
        assertTrue(waitFor("zygote").contains("busybox killall -9 system_server\nbusybox killall -9 zygote"));

        // the reclaim ends the background processes, then reports the freed memory to the widgets 1 s later
        shadowOf(a.getApplication()).clearBroadcastIntents();
        assertNull(click(a, view(R.id.tweaks_memory_reclaim_container)));
        // Moves the main looper's clock one second on, so the delayed report is sent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("org.adw.launcher.counter.SEND", shadowOf(a.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void menuOpensSettingsFeedbackHelpAndDonate() throws Exception {
        // A free user, so donate stays enabled.
        MainActivity a = start(false).get();
        RoboMenu menu = new RoboMenu(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.m_tw_donate).isEnabled());
        shadowOf(a).clickMenuItem(R.id.m_tw_settings);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(AutoKillerPreferencesActivity.class.getName(), settings.getComponent().getClassName());
        // The menu route carries no advanced-screen extra, unlike the System tweaks row.
        assertFalse(settings.hasExtra(AutoKillerPreferencesActivity.startWithAdvExtra));
        shadowOf(a).clickMenuItem(R.id.m_tw_feedback);
        assertEquals("com.crittercism.NewFeedbackSpringboardActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.m_tw_donate);
        assertEquals(PRO_STORE_PAGE, shadowOf(a).getNextStartedActivity().getDataString());
        shadowOf(a).clickMenuItem(R.id.m_tw_help);
        // Help shows its dialog only once the looper has run.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void kernelTweaksRunOnceFromTheStartUntilATweakPreferenceChanges() throws Exception {
        // The device is reset here instead of through start so the block queue directory can exist
        // before the app launches.
        device = TestDevice.reset(true);
        // The SD read tweak writes read_ahead_kb under this queue path, which must already exist.
        File queue = new File(device, "sys/devices/platform/msm_sdcc.2/mmc_host/mmc1/mmc1:b368/block/mmcblk0/queue");
        assertTrue(queue.mkdirs());
        ActivityController<MainActivity> c = launch(false, "kern_sdread", "kern_ui", "kern_network");
        // Waits for the network tweak's command, then checks the UI one ran and no sysctl did,
        // since kern_sched is off.
        String log = waitFor("setprop net.tcp.buffersize.default");
        assertTrue(log.contains("setprop windowsmgr.max_events_per_sec 60"));
        assertFalse(log.contains("sysctl"));
        // The SD read tweak stores 2048 in read_ahead_kb.
        assertEquals("2048", new String(Files.readAllBytes(new File(queue, "read_ahead_kb").toPath())).trim());
        assertTrue(Settings2.getInstance(c.get()).kernelSettingsApplied);
        c.pause().resume();
        // A second resume leaves the log unchanged, so the tweaks run once per start.
        assertEquals(log, TestDevice.read(device, "commands.log"));

        Intent intent = click(c.get(), view(R.id.tweaks_system_tweaks));
        ActivityController<AutoKillerPreferencesActivity> p = Robolectric.buildActivity(AutoKillerPreferencesActivity.class, intent).setup();
        ((android.preference.CheckBoxPreference) p.get().findPreference("kern_sched")).setChecked(true);
        p.pause();
        c.pause().resume();
        assertTrue(waitFor("sysctl").contains("sysctl -w kernel.sched_latency_ns=5000000"));
    }
}
