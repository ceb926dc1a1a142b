/*
 * Robolectric tests that drive MainActivity's memory screen against the device directory from
 * TestDevice.reset, checking what the screen shows and what lands in the lowmemorykiller minfree
 * file and the default shared preferences. Each test prepares the device, rooted or not, and
 * optionally the minfree file and preferences before calling start, because the activity reads
 * them while it is built. Every click or list pick is followed by idling the main looper so posted
 * work runs, and values that come back from the shell thread are polled with waitFor. Expected
 * preset numbers are computed with scaled and mb, so the assertions follow whatever RAM
 * MemoryReader reports.
 */
package com.rs.autokiller.ui.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rs.ads.LicenseChecker;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.TestDevice;
import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.misc.AutoKillerPreferencesActivity;
import com.rs.autokiller.ui.BuyProVersionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The Memory tab as MainActivity builds it, on the device stand-in, rooted and unrooted. */
@RunWith(RobolectricTestRunner.class)
public class MemoryTabTest {
    /**
     * Used as the getString default when checking lastSetting, so that check passes whether the
     * key is absent or holds exactly this string.
     */
    static final String STOCK = "1536,2048,4096,5120,5632,6144";
    /**
     * Moderate preset values in pages before scaling; tests pass them through scaled to get what
     * the app writes on this machine's RAM.
     */
    static final int[] MODERATE = {1536, 3072, 4096, 7680, 8960, 10240};

    File device;
    MainActivity activity;

    @After
    public void tearDown() {
        // The busybox test sets this system property, and clearing it here keeps it from reaching
        // later tests in the same JVM.
        System.clearProperty("device.busybox");
    }

    static SharedPreferences prefs() {
        // This is the Robolectric application's default preference store, the one the activity
        // reads lastSetting, customSetting, mfe_preset and the interval from.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    void device(boolean rooted) throws Exception {
        // Tests that touch minfree must call this first, because minfreeFile resolves against this
        // directory.
        device = TestDevice.reset(rooted);
    }

    void start() {
        // setup drives the activity through its creation and resume callbacks; the idle afterwards
        // runs work those callbacks posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shell output reaches the screen from the device shell's thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, idling the looper each
        // round so results posted from the shell thread reach the views; the final assert fails
        // the test if the condition never became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    File minfreeFile() {
        return new File(device, "sys/module/lowmemorykiller/parameters/minfree");
    }

    String minfree() throws Exception {
        // trim drops the trailing newline that setMinfree writes, so the comparison is with the
        // bare comma-separated values.
        return new String(Files.readAllBytes(minfreeFile().toPath())).trim();
    }

    void setMinfree(String value) throws Exception {
        // mkdirs lets the write succeed even when the parameters directory does not exist yet.
        minfreeFile().getParentFile().mkdirs();
        Files.write(minfreeFile().toPath(), (value + "\n").getBytes());
    }

    /**
     * Depth-first search of the view tree that returns the first ListView it meets, or null when
     * the subtree holds none.
     */
    static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The rows of the list dialog on screen. */
    static ListView rows() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's list is found by walking its decor view, and the assert above makes the
        // test fail if the newest dialog is not showing.
        return list(dialog.getWindow().getDecorView());
    }

    static String row(ListView rows, int position) {
        return rows.getAdapter().getItem(position).toString();
    }

    static void pick(ListView rows, int position) {
        // Passes no row view and reuses the position as the item id, which is enough to fire the
        // list's item-click listener.
        rows.performItemClick(null, position, position);
        idle();
    }

    /** Built-in presets are tuned for 512 MB and scaled up to the device's RAM. */
    static String scaled(int[] pages) {
        // The scale never drops below 1, so at 512 MB or less the table values are used unchanged.
        // With 2048 MB the factor is 4, so 1536 becomes 6144; each value is rounded on its own.
        float scale = Math.max(1f, new MemoryReader().getTotalMemoryMb() / 512f);
        StringBuilder setting = new StringBuilder();
        for (int value : pages) setting.append(setting.length() > 0 ? "," : "").append(Math.round(value * scale));
        return setting.toString();
    }

    static String mb(String setting, int index) {
        // Takes the entry at index and divides it by 256, rounding; for example 10240 gives 40 and
        // 6144 gives 24, the form the labels show.
        return String.valueOf(Math.round(Integer.parseInt(setting.split(",")[index]) / 256d));
    }

    @Test
    public void rootedShowsTheLastAppliedPresetAndTheDevicesLimits() throws Exception {
        device(true);
        String moderate = scaled(MODERATE);
        setMinfree(moderate);
        // Storing the same string that is in the file lets the screen name the preset Moderate
        // instead of treating it as custom.
        prefs().edit().putString("lastSetting", moderate).commit();
        start();
        assertEquals("Moderate", text(R.id.memory_label_preset_type));
        // The empty-app label reads "?" until the shell's read of minfree arrives, so the test
        // waits for it to change before comparing the three values.
        waitFor(() -> !text(R.id.memory_label_empty_app_value).equals("?"));
        assertEquals(mb(moderate, 3), text(R.id.memory_label_hidden_app_value));
        assertEquals(mb(moderate, 4), text(R.id.memory_label_content_provider_value));
        assertEquals(mb(moderate, 5), text(R.id.memory_label_empty_app_value));
        assertEquals(View.GONE, activity.findViewById(R.id.system_error_container).getVisibility());
        // On a rooted device the emulator's value block is not in the layout at all.
        assertNull(activity.findViewById(R.id.mfe_values_container));
    }

    @Test
    public void changeAppliesAScaledPresetAndSavesTheCurrentOneAsCustom() throws Exception {
        device(true);
        start();
        click(R.id.memory_btn_change);
        ListView rows = rows();
        String moderate = scaled(MODERATE);
        // Eight rows: the system default, the built-in presets, and the save-current row last,
        // since no custom setting is stored yet.
        assertEquals(8, rows.getCount());
        // The default row is compared as a literal, while the Moderate row is built from scaled
        // values and so depends on this machine's RAM.
        assertEquals("System default (20,22,24)", row(rows, 0));
        assertEquals("Moderate (" + mb(moderate, 3) + "," + mb(moderate, 4) + "," + mb(moderate, 5) + ")", row(rows, 1));
        assertEquals("--save current as custom--", row(rows, 7));
        pick(rows, 1);
        assertEquals(moderate, minfree());
        assertEquals(moderate, prefs().getString("lastSetting", ""));
        assertEquals("Moderate", text(R.id.memory_label_preset_type));
        waitFor(() -> text(R.id.memory_label_empty_app_value).equals(mb(moderate, 5)));

        click(R.id.memory_btn_change);
        // Row 7 stores the current minfree, which is now the Moderate string, as customSetting.
        pick(rows(), 7);
        assertEquals(moderate, prefs().getString("customSetting", ""));
        click(R.id.memory_btn_change);
        rows = rows();
        // With a custom setting saved, a Custom row takes position 7 and the list grows to nine.
        assertEquals(9, rows.getCount());
        assertTrue(row(rows, 7).startsWith("Custom ("));
    }

    @Test
    public void advancedShowsTheSixValuesAndApplyWritesThemAsACustomSetting() throws Exception {
        device(true);
        start();
        click(R.id.memory_btn_advanced);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adv_minfree_container).getVisibility());
        // 24 comes from the stock last value 6144 divided by 256; 6 on the next line is 1536
        // divided by 256.
        waitFor(() -> text(R.id.eaText).equals("24"));
        assertEquals("6", text(R.id.fgaText));
        // changeBtn toggles the fields between megabytes and raw pages, so one click shows 1536
        // and the second switches back before editing.
        click(R.id.changeBtn);
        assertEquals("1536", text(R.id.fgaText));
        click(R.id.changeBtn);
        ((EditText) activity.findViewById(R.id.eaText)).setText("40");
        click(R.id.applyBtn);
        assertEquals("1536,2048,4096,5120,5632,10240", minfree());
        assertEquals("Custom preset", text(R.id.memory_label_preset_type));

        ((EditText) activity.findViewById(R.id.cpText)).setText("");
        // An empty field makes apply show the wrong-number toast and leaves the file as it was.
        click(R.id.applyBtn);
        assertEquals(activity.getString(R.string.pop_wrongnumber), ShadowToast.getTextOfLatestToast());
        assertEquals("1536,2048,4096,5120,5632,10240", minfree());

        // The button label is kept so the test can show that the refused toggle left the unit
        // unchanged.
        String label = text(R.id.changeBtn);
        ((EditText) activity.findViewById(R.id.cpText)).setText(""); // again, past the read the apply started
        click(R.id.changeBtn); // refused: no field converted, the unit stays
        assertEquals("6", text(R.id.fgaText));
        assertEquals(label, text(R.id.changeBtn));
    }

    @Test
    public void unrootedEmulatorPresetSchedulesTheAlarmAndDisableCancelsIt() throws Exception {
        device(false);
        start();
        // Without root both the system-error block and the emulator error block are visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.system_error_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.minfree_emulator_error_container).getVisibility());
        assertNotNull(activity.findViewById(R.id.minfree_container).findViewById(234567));
        assertEquals("not defined", text(R.id.memory_label_minfree_emulator_preset_type));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        click(R.id.memory_btn_minfree_emulator_change);
        ListView rows = rows();
        assertEquals("Disabled", row(rows, 0));
        // The emulator's Moderate row shows the first three scaled values; the zeros only pad the
        // array to the six entries scaled expects.
        String[] moderate = scaled(new int[] {30, 35, 40, 0, 0, 0}).split(",");
        assertEquals("Moderate (" + moderate[0] + "," + moderate[1] + "," + moderate[2] + ")", row(rows, 1));
        pick(rows, 1);
        assertEquals("Moderate", prefs().getString("mfe_preset", null));
        assertEquals("Moderate", text(R.id.memory_label_minfree_emulator_preset_type));
        assertEquals(moderate[0], text(R.id.memory_label_minfree_emulator_hidden_app_value));
        assertEquals(moderate[2], text(R.id.memory_label_minfree_emulator_empty_app_value));
        // Picking a preset schedules an alarm whose PendingIntent carries the TimedAlarm action.
        assertEquals("com.rs.autokiller.TimedAlarm",
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());

        click(R.id.memory_btn_minfree_emulator_change);
        pick(rows(), 0);
        // Picking Disabled stores an empty mfe_preset, resets the label and cancels the alarm.
        assertEquals("", prefs().getString("mfe_preset", null));
        assertEquals("not defined", text(R.id.memory_label_minfree_emulator_preset_type));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void shortIntervalsArePro() throws Exception {
        device(false);
        start();
        click(R.id.btn_mfe_timer);
        ListView rows = rows();
        assertEquals("5 minutes", row(rows, 0));
        pick(rows, 0);
        assertEquals(BuyProVersionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // 120 is also the getInt default, so this passes whether or not the key exists, as long as
        // the 5 minute choice wrote nothing else.
        assertEquals(120, prefs().getInt("mfe_time_interval", 120));

        click(R.id.btn_mfe_timer);
        // Row 3 is 45 minutes, which a non-pro user may pick; it is saved and shown in the
        // interval label.
        pick(rows(), 3);
        assertEquals(45, prefs().getInt("mfe_time_interval", 0));
        assertEquals("45 minutes", text(R.id.interval_value));

        // With the pro flag set, the 5 minute row is applied instead of opening the buy screen.
        LicenseChecker.pro = true;
        click(R.id.btn_mfe_timer);
        pick(rows(), 0);
        assertEquals("5 minutes", text(R.id.interval_value));
    }

    @Test
    public void systemInfoShowsRootAndOffersBusybox() throws Exception {
        device(true);
        // The property is set before start so the device check done while the activity is built
        // sees busybox as missing.
        System.setProperty("device.busybox", "false");
        start();
        TextView busybox = activity.findViewById(R.id.memory_label_busybox_check);
        assertEquals("get it", busybox.getText().toString());
        assertEquals(0xFFC79100, busybox.getCurrentTextColor());
        assertEquals(0xFF2E9E3A, ((TextView) activity.findViewById(R.id.memory_label_rooted_check)).getCurrentTextColor());
        assertTrue(text(R.id.memory_label_android_version).startsWith("Android "));
        busybox.performClick();
        // Tapping the busybox label starts an activity whose data URI ends with the package id
        // asserted here.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=stericson.busybox"));
    }

    @Test
    public void menuOpensSettingsHelpAndTheProStorePage() throws Exception {
        device(true);
        start();
        RoboMenu menu = new RoboMenu(activity);
        // onCreatePanelMenu fills the RoboMenu the same way the options menu would be filled.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.m_ak_donate).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.m_ak_settings);
        assertEquals(AutoKillerPreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.m_ak_help);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(activity).clickMenuItem(R.id.m_ak_donate);
        assertNotNull(shadowOf(activity).getNextStartedActivity().getData());

        LicenseChecker.pro = true;
        menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Once pro is set, a freshly built menu has the donate item disabled.
        assertTrue(!menu.findItem(R.id.m_ak_donate).isEnabled());
    }

    @Test
    public void aFailedRootWriteIsReportedNotThrown() throws Exception {
        device(true);
        start();
        // applySetting with an empty string returns null and shows a toast instead of throwing,
        // and lastSetting keeps its earlier value.
        assertNull(LowMemoryManager.applySetting(activity, "", activity.uiHandler));
        assertEquals("Unknown error.", ShadowToast.getTextOfLatestToast());
        assertEquals(STOCK, prefs().getString("lastSetting", STOCK));
    }

    @Test
    public void withoutReadableMinfreeTheLastPresetIsAppliedNotSavedAsCustom() throws Exception {
        device(true);
        // A minfree file that cannot be parsed as numbers removes the option to save the current
        // value.
        setMinfree("unreadable");
        start();
        click(R.id.memory_btn_change);
        ListView rows = rows();
        // Seven rows: the save-current row is left out because there is no readable current value.
        assertEquals(7, rows.getCount());
        pick(rows, 6);
        // Row 6 is the last preset, written with the same RAM scaling as the others, and
        // customSetting stays empty.
        assertEquals(scaled(new int[] {1536, 3072, 4096, 51200, 57600, 64000}), minfree());
        assertEquals("", prefs().getString("customSetting", ""));
    }
}
