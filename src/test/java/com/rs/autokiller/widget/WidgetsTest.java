/*
 * Exercises the home screen widgets, their configuration screen, quick restart and the preset
 * shortcuts as a launcher would, against a device folder the app finds through the device.dir
 * system property. Setup marks that device rooted and pro and reports 1500 MB of available memory,
 * so each free-RAM text reads 1500. Widgets are created through ShadowAppWidgetManager; tap clicks
 * a view in a widget's drawn layout and returns the activity it started, or else the first
 * broadcast it sent. Root commands land in commands.log on the shell's thread, so commands polls
 * for the file before reading it.
 */
package com.rs.autokiller.widget;

import com.rs.autokiller.TestDevice;
import com.rs.autokiller.ui.BuyProVersionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rs.ads.RootUtils;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.autokiller.LauncherShortcuts;
import com.rs.autokiller.misc.AlarmReceiver;
import com.rs.autokiller.misc.Settings2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

/** Widgets, their configuration, quick restart and the launcher shortcuts, started as a launcher starts them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * A new folder for each test, so commands.log and written files never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder device = new TemporaryFolder();
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        // Set before anything touches the device, so all reads and writes stay in the temporary
        // folder.
        System.setProperty("device.dir", device.getRoot().getPath());
        rooted(true);
        // Each test starts pro; tests that need a free user reset the device or remove a
        // preference first.
        TestDevice.pro();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1500L << 20 is 1500 × 1,048,576 = 1,572,864,000 bytes, which the widgets show as 1500.
        memory.availMem = 1500L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @After
    public void tearDown() {
        // device.rooted is cleared here and set again by the next setUp; device.dir is simply
        // overwritten there.
        System.clearProperty("device.rooted");
    }

    /**
     * Sets the property the device reads, then resets RootUtils' private cachedRooted so the next
     * root check looks again instead of reusing an earlier answer.
     */
    private static void rooted(boolean rooted) throws Exception {
        System.setProperty("device.rooted", String.valueOf(rooted));
        Field cached = RootUtils.class.getDeclaredField("cachedRooted");
        cached.setAccessible(true);
        // The field is static, so the target object is null.
        cached.set(null, null);
    }

    private String commands() throws Exception {
        // Polls at most 50 × 100 ms = 5 s and stops as soon as the file appears; if it never does
        // the result is an empty string.
        for (int i = 0; i < 50 && !new File(device.getRoot(), "commands.log").exists(); i++) {
            Thread.sleep(100); // root commands run on the shell's thread
        }
        File log = new File(device.getRoot(), "commands.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
    }

    /**
     * Opens the configuration screen for the widget id with the launcher's configure action and
     * clicks the chosen preview, which must report the click handled.
     */
    private WidgetsConfigurationActivity configure(int id, int choice) {
        WidgetsConfigurationActivity a = Robolectric.buildActivity(WidgetsConfigurationActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        assertTrue(a.findViewById(choice).performClick());
        return a;
    }

    /** Taps the widget's view and returns the component of the activity or broadcast it sent. */
    private Intent tap(int id, int view) {
        // The view comes from the layout the shadow drew from the widget's latest views.
        View v = widgets.getViewFor(id).findViewById(view);
        assertNotNull(v);
        // Cleared first so get(0) below is this tap's broadcast.
        shadowOf(app).clearBroadcastIntents();
        v.performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        // A started activity wins over a broadcast; with neither, get(0) throws.
        return started != null ? started : shadowOf(app).getBroadcastIntents().get(0);
    }

    /**
     * Checks the free-RAM text is visible and sized for four-digit values before returning it.
     */
    private String freeRam(int id) {
        TextView text = widgets.getViewFor(id).findViewById(R.id.widget_free_ram_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        // 9 sp converted to pixels through scaledDensity.
        assertEquals(9f * app.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f); // 1000 MB or more
        return text.getText().toString();
    }

    @Test
    public void proLayoutsSendAFreeUserToTheBuyProScreen() throws Exception {
        // The device is reset after setUp made it pro, so configuring runs as the free user the
        // test describes.
        TestDevice.reset(true);
        int id = widgets.createWidget(AutokillerWidgets.class, R.layout.wdg_default);
        // Both pro layouts must start the buy screen and cancel, leaving the widget unconfigured.
        for (int choice : new int[]{R.id.rl_reclaim_container, R.id.rl_restart_container}) {
            Activity a = configure(id, choice);
            assertEquals(BuyProVersionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
    }

    @Test
    public void configuredWidgetDrawsTheLayoutSavedForItsId() {
        // Three widgets start with the same default layout; configuration decides what each one
        // draws.
        int ram = widgets.createWidget(AutokillerWidgets.class, R.layout.wdg_default);
        int reclaim = widgets.createWidget(AutokillerWidgets.class, R.layout.wdg_default);
        int restart = widgets.createWidget(AutokillerWidgets.class, R.layout.wdg_default);

        Activity a = configure(reclaim, R.id.rl_reclaim_container);
        // RESULT_OK with the same widget id is the answer a launcher needs before it keeps a
        // configured widget.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(reclaim, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(a.isFinishing());
        configure(ram, R.id.rl_widget_container);
        configure(restart, R.id.rl_restart_container);

        // a later update from the host redraws each widget with its own layout
        new AutokillerWidgets().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{ram, reclaim, restart});
        // Both the RAM and reclaim layouts show the 1500 from setUp.
        assertEquals("1500", freeRam(ram));
        assertEquals(MainActivity.class.getName(), tap(ram, R.id.widget_layout_container).getComponent().getClassName());
        assertEquals("1500", freeRam(reclaim));
        // A reclaim tap opens no activity; it broadcasts a prompt alarm to AlarmReceiver with
        // reclaim set.
        Intent prompt = tap(reclaim, R.id.memory_reclaim_widget_container);
        assertEquals(AlarmReceiver.class.getName(), prompt.getComponent().getClassName());
        assertEquals("com.rs.autokiller.PromptAlarm", prompt.getAction());
        assertTrue(prompt.getBooleanExtra("reclaim", false));
        assertEquals(QuickRestartActivity.class.getName(), tap(restart, R.id.quick_restart_widget_container).getComponent().getClassName());
    }

    @Test
    public void cancelAndAMissingIdLeaveTheWidgetUnconfigured() {
        int id = widgets.createWidget(AutokillerWidgets.class, R.layout.wdg_default);
        // Built by hand rather than with configure, so no choice is clicked before cancel.
        Activity a = Robolectric.buildActivity(WidgetsConfigurationActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ArrayList<View> cancel = new ArrayList<>();
        // The cancel button is found by the platform's cancel string, not by an id.
        a.getWindow().getDecorView().findViewsWithText(cancel, app.getString(android.R.string.cancel), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(cancel.get(0).performClick());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // 0 means no layout was saved for the id.
        assertEquals(0, WidgetHelper.loadWidgetLayout(app, id));

        // With no intent there is no widget id, so the screen cancels, finishes and shows the
        // create-error toast.
        a = Robolectric.buildActivity(WidgetsConfigurationActivity.class).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals(app.getString(R.string.widget_create_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickRestartNeedsRootOnAnUnrootedDevice() throws Exception {
        // Root is switched off and the cached answer dropped before the screen is built.
        rooted(false);
        int id = widgets.createWidget(AutokillerWidgets.class, R.layout.wdg_default);
        Activity a = configure(id, R.id.rl_restart_container);
        // Unlike the pro case, the screen stays open to show the no-root dialog and saves no
        // layout.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertFalse(a.isFinishing());
        assertEquals(app.getString(R.string.dialog_no_root_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals(0, WidgetHelper.loadWidgetLayout(app, id));
        // the root-only badge sits on the restart preview, as the pro badges do
        View badge = ((ViewGroup) a.findViewById(R.id.tv_widget_restart_container)).getChildAt(1);
        // getRules holds a nonzero value for each rule that is set, here ALIGN_PARENT_RIGHT.
        assertTrue(((RelativeLayout.LayoutParams) badge.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
    }

    @Test
    public void quickRestartAsksAndRestartsThroughTheRootShell() throws Exception {
        // The activity asks first; No finishes it without sending any command, so commands.log is
        // never created.
        Activity a = Robolectric.buildActivity(QuickRestartActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertFalse(new File(device.getRoot(), "commands.log").exists());

        // a free user's Yes restarts nothing and is told that pro is needed
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("lcn132").commit();
        // A fresh activity, since the first one has finished.
        Robolectric.buildActivity(QuickRestartActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.pop_pro_enable), ShadowToast.getTextOfLatestToast());
        // Still no log, so nothing reached the shell.
        assertFalse(new File(device.getRoot(), "commands.log").exists());

        // Back to pro, with toasts reset so the count below sees only this run's toast.
        TestDevice.pro();
        ShadowToast.reset();
        a = Robolectric.buildActivity(QuickRestartActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        // Exactly one toast, the restarting one.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.pop_restarting), ShadowToast.getTextOfLatestToast());
        // commands waits for the log, whose first command kills system_server.
        assertTrue(commands().startsWith("busybox killall -9 system_server\n"));
    }

    @Test
    public void olderWidgetsShowFreeRamReclaimAndRestart() {
        // The older widget classes draw on creation, without the configuration screen.
        int ram = widgets.createWidget(AutoKillerWidget.class, R.layout.widget_layout);
        assertEquals("1500", ((TextView) widgets.getViewFor(ram).findViewById(R.id.widget_free_ram_text)).getText().toString());
        assertEquals(MainActivity.class.getName(), tap(ram, R.id.widget_layout_container).getComponent().getClassName());
        int restart = widgets.createWidget(QuickRestartWidget.class, R.layout.quick_restart_widget_layout);
        assertEquals(QuickRestartActivity.class.getName(), tap(restart, R.id.quick_restart_widget_container).getComponent().getClassName());

        // The older reclaim widget opens MemoryReclaimActivity, which must finish at once and
        // still send its report a second later.
        int reclaim = widgets.createWidget(MemoryReclaimWidget.class, R.layout.memory_reclaim_widget_layout);
        Intent open = tap(reclaim, R.id.memory_reclaim_widget_container);
        assertEquals(MemoryReclaimActivity.class.getName(), open.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(MemoryReclaimActivity.class, open).setup().get();
        assertTrue(a.isFinishing());
        // Moves the main looper's clock one second on so the delayed report is sent.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("org.adw.launcher.counter.SEND", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void shortcutIsCreatedForAPresetAndAppliesIt() throws Exception {
        // Launched with ACTION_CREATE_SHORTCUT, the activity asks for a preset in a list dialog.
        LauncherShortcuts a = Robolectric.buildActivity(LauncherShortcuts.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pick a preset", shadowOf(dialog).getTitle());
        ListView list = (ListView) shadowOf(dialog).getView();
        // The second preset's label must become the shortcut's name.
        String name = list.getAdapter().getItem(1).toString();
        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(name, result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.drawable.icon), icon.resourceName);
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // Launching the returned shortcut applies its preset: the preset string is written to the
        // lowmemorykiller minfree file and a toast starts with the set-to text.
        Robolectric.buildActivity(LauncherShortcuts.class, shortcut).setup();
        String preset = shortcut.getStringExtra("com.rs.autokiller.LauncherShortcuts.Preset");
        assertEquals(preset, new String(Files.readAllBytes(new File(device.getRoot(), "sys/module/lowmemorykiller/parameters/minfree").toPath())).trim());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.pop_setto) + " "));

        // A preset string that matches no known preset ends with the not-found toast instead.
        Robolectric.buildActivity(LauncherShortcuts.class, shortcut.putExtra("com.rs.autokiller.LauncherShortcuts.Preset", "9,9,9,9,9,9")).setup();
        assertEquals(app.getString(R.string.pop_settoNotFound), ShadowToast.getTextOfLatestToast());
    }
}
