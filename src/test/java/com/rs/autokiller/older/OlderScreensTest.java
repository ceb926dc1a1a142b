/*
 * Starts MainActivity_old on a freshly reset rooted device and checks its tab specs, the shortcut
 * intent that opens the processes tab, the minfree tab's edit and apply, the process and service
 * lists with their context menus, and the links in AutoKillerPreferences. tab builds a tab's
 * activity from the content intent of its spec and sets the host as its parent. The process and
 * service activities fill their lists later, so tests wait with waitFor, which sleeps and idles
 * the main looper by turns.
 */
package com.rs.autokiller.older;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rs.ads.AppConstants;
import com.rs.autokiller.MainActivity_old;
import com.rs.autokiller.R;
import com.rs.autokiller.TestDevice;
import com.rs.autokiller.autokiller.AutoKillerActivity;
import com.rs.autokiller.misc.AutoKillerPreferences;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.processmanager.ProcessManagerActivity;
import com.rs.autokiller.processmanager.ServiceManagerActivity;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.autokiller.ui.BuyProVersionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TabActivity-era screens: the tab host, its three tabs (started as the tab host starts them) and the old preferences. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * Package-private so OlderPagesTest reads the same file.
     */
    static final String MINFREE = "sys/module/lowmemorykiller/parameters/minfree";
    private File device;
    private MainActivity_old host;

    @Before
    public void setUp() throws Exception {
        device = TestDevice.reset(true);
        host = Robolectric.buildActivity(MainActivity_old.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 300 rounds of 10 ms, about 3 s; on timeout it returns quietly and the caller's next
     * assertion reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Starts a tab's activity the way the tab host does: with the tab's intent, inside the host. */
    @SuppressWarnings("unchecked")
    private <T extends android.app.Activity> T tab(String tag) {
        // ShadowTabHost finds the spec by its tag, and the spec's shadow gives the intent the tab
        // would start.
        Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        ActivityController<T> controller = Robolectric.buildActivity(OlderScreensTest.<T>classOf(intent), intent);
        // The parent is set before setup, so the tab's whole lifecycle runs with the host as its
        // parent.
        shadowOf(controller.get()).setParent(host);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tabHostShowsItsThreeTabsAndOpensProcessesFromTheShortcut() throws Exception {
        ShadowTabHost tabs = shadowOf(host.getTabHost());
        assertEquals(host.getString(R.string.tab_mem), shadowOf(tabs.getSpecByTag("autokiller")).getIndicatorLabel());
        assertEquals(ProcessManagerActivity.class.getName(),
                shadowOf(tabs.getSpecByTag("processes")).getContentAsIntent().getComponent().getClassName());
        assertEquals(ServiceManagerActivity.class.getName(),
                shadowOf(tabs.getSpecByTag("services")).getContentAsIntent().getComponent().getClassName());
        // A plain start shows tab 0; the ProcessShortcuts action opens tab 1, the processes tab.
        assertEquals(0, host.getTabHost().getCurrentTab());
        MainActivity_old shortcut = Robolectric.buildActivity(MainActivity_old.class,
                new Intent("com.rs.autokiller.ProcessShortcuts")).setup().get();
        assertEquals(1, shortcut.getTabHost().getCurrentTab());
    }

    @Test
    public void minfreeTabShowsTheDeviceValuesAndAppliesEdits() throws Exception {
        AutoKillerActivity memory = tab("autokiller");
        EditText ea = memory.findViewById(R.id.eaText);
        String[] shown = TestDevice.read(device, MINFREE).split(",");
        assertEquals(AutoKillerUtils.formatPagesAsMb(shown[5], false), ea.getText().toString());
        ea.setText("30");
        memory.findViewById(R.id.applyBtn).performClick();
        // Expected file: only the sixth value is replaced, by "30" passed through formatPagesAsMb
        // with true; the other five stay as they were read.
        shown[5] = AutoKillerUtils.formatPagesAsMb("30", true);
        assertEquals(String.join(",", shown), TestDevice.read(device, MINFREE));
    }

    /**
     * Pid of this JVM, so the listed process and service entries point at a live process.
     */
    private final int ownPid = (int) ProcessHandle.current().pid();

    private ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks an item of its context menu. */
    private static void pick(ListView list, int position, int item) {
        // Selecting the row keeps it laid out; the child index subtracts the first visible
        // position because a ListView holds only its visible rows as children.
        list.setSelection(position);
        idle();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void processesTabListsRunningAppsAndKillsOne() throws Exception {
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo("com.rs.autokiller", ownPid, null);
        shadowOf(activityManager()).setProcesses(Collections.singletonList(own));
        ProcessManagerActivity processes = tab("processes");
        ListView list = processes.getListView();
        // The list is filled after the activity starts, so the test waits until it holds one row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        String label = ((ProcessEntry) list.getAdapter().getItem(0)).label;
        assertEquals(label, text(list, 0, R.id.ptitle));
        assertTrue(text(list, 0, R.id.pmem).endsWith(" MB"));
        // Status text must end with the pid in parentheses.
        assertTrue(text(list, 0, R.id.pstatus).endsWith("pid: " + ownPid + ")"));
        // Context-menu item 0 must remove the row and toast the label with pop_iskilled.
        pick(list, 0, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(label + " " + processes.getString(R.string.pop_iskilled),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void servicesTabListsServicesWithTheirClients() throws Exception {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = "com.rs.autokiller";
        service.pid = ownPid;
        // The client count shows as "Clients: 2" in the row and as "Clients count: 2" in the
        // details dialog opened by context-menu item 1.
        service.clientCount = 2;
        service.service = new android.content.ComponentName("com.rs.autokiller", "com.rs.autokiller.AutoKillerService");
        shadowOf(activityManager()).setServices(Collections.singletonList(service));
        ServiceManagerActivity services = tab("services");
        ListView list = services.getListView();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("com.rs.autokiller", text(list, 0, R.id.ptitle));
        assertEquals("Clients: 2", text(list, 0, R.id.pdetails));
        pick(list, 0, 1);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf((android.app.AlertDialog) details).getMessage().toString().contains("Clients count: 2"));
    }

    private static Intent tap(PreferenceActivity screen, String key) {
        // Clicks the preference within its screen and returns the next started activity's intent,
        // or null if none was started.
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void oldPreferencesOpenTheirPagesAndKeepProTogglesLocked() throws Exception {
        AutoKillerPreferences prefs = Robolectric.buildActivity(AutoKillerPreferences.class).setup().get();
        // donate and home open their URLs; alternateEnabled opens BuyProVersionActivity and stays
        // unchecked, since reset leaves the user without pro.
        assertEquals(AppConstants.DONATE_URL, tap(prefs, "donate").getDataString());
        assertEquals(AppConstants.HOME_URL, tap(prefs, "home").getDataString());
        assertEquals(BuyProVersionActivity.class.getName(), tap(prefs, "alternateEnabled").getComponent().getClassName());
        assertFalse(((CheckBoxPreference) prefs.findPreference("alternateEnabled")).isChecked());
    }
}
