/*
 * Robolectric tests of MainActivity's process tab (pager index 2) and services tab (index 3), run
 * against the real processes of the JVM executing the tests and a rooted device directory from
 * TestDevice.reset. setUp resets the device and saves the static LowMemoryManager.grouping, and
 * tearDown restores it because some tests replace it. open builds the activity and show switches
 * the pager and idles the looper so the tab's fragment loads its list; rows are then read through
 * the list adapter. Actions that go through the root shell run on another thread, so their effects
 * are read with deviceFile, which polls the device files. The test process's own pid gives every
 * test a row it can rely on.
 */
package com.rs.autokiller.ui.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rs.ads.LicenseChecker;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.TestDevice;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.misc.AutoKillerPreferencesActivity;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.common.util.ProcessListProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Processes (2) and Services (3) tabs of MainActivity, on this machine's processes and the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProcessTabsTest {
    private File device;
    /**
     * The test JVM's own pid is used as the row every test looks for, because that process is
     * known to exist while the test runs.
     */
    private final int ownPid = (int) ProcessHandle.current().pid();
    private MainActivity activity;
    private LowMemoryManager.OomGrouping grouping;

    @Before
    public void setUp() throws Exception {
        device = TestDevice.reset(true);
        // grouping is static, so it is saved here and restored in tearDown to keep one test's
        // replacement from leaking into the next.
        grouping = LowMemoryManager.grouping;
    }

    @After
    public void tearDown() {
        LowMemoryManager.grouping = grouping;
    }

    private static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** Starts MainActivity and shows the given tab; returns that tab's list. */
    private ListView open(int tab) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return show(tab);
    }

    private ListView show(int tab) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
        // MainActivity keeps its fragments in a static list indexed by tab position, which is how
        // the tab's list is reached after the switch.
        return ((ProcessListFragment) MainActivity.fragments.get(tab)).getListView();
    }

    private static ProcessEntry entry(ListView list, int position) {
        return (ProcessEntry) list.getAdapter().getItem(position);
    }

    private int ownRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (entry(list, i).pid == ownPid) return i;
        throw new AssertionError("own process not listed");
    }

    /** The row view at a position, scrolled into sight. */
    private static View rowView(ListView list, int position) {
        // The selection scroll plus idle lays out the row, and getChildAt is offset by the first
        // visible position because children exist only for visible rows.
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(ListView list, int position, int id) {
        // getView with no convertView builds a fresh row, so the text can be read for any position
        // without scrolling to it.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks an item of its context menu; returns the menu's item count. */
    private static int pick(ListView list, int position, int item) {
        // The context menu appears as an AlertDialog; its item count is read before the click
        // dismisses it.
        list.showContextMenuForChild(rowView(list, position));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        int count = menu.getListView().getAdapter().getCount();
        shadowOf(menu).clickOnItem(item);
        ShadowLooper.idleMainLooper();
        return count;
    }

    /** The device stand-in's file once it holds the expected text (its shell runs on its own thread). */
    private String deviceFile(String path, String expected) throws Exception {
        File file = new File(device, path);
        String content = "";
        // Up to 100 reads 50 ms apart, about five seconds; the last content is returned even
        // without a match, leaving the failure to the caller's assertion.
        for (int i = 0; i < 100 && !content.contains(expected); i++) {
            Thread.sleep(50);
            if (file.exists()) content = new String(Files.readAllBytes(file.toPath()));
        }
        return content;
    }

    @Test
    public void processesTabLoadsSortedRowsWhenShown() {
        // With sortByImportance off the list is ordered by label, checked as case-insensitive
        // ascending.
        prefs().putBoolean("sortByImportance", false).commit();
        ListView list = open(2);
        ProcessListFragment tab = (ProcessListFragment) MainActivity.fragments.get(2);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            assertTrue(entry(list, i - 1).label.compareToIgnoreCase(entry(list, i).label) <= 0);
        int own = ownRow(list);
        assertEquals(entry(list, own).label, text(list, own, R.id.ptitle));
        assertEquals("(oom: " + entry(list, own).oomAdj + ", pid: " + ownPid + ")", text(list, own, R.id.pstatus));
        assertTrue(text(list, own, R.id.pmem).matches("[\\d.,]+ MB"));
    }

    @Test
    public void tapKillsTheProcessAfterTheFadeAndRefreshListsItAgain() throws Exception {
        ListView list = open(2);
        int own = ownRow(list);
        ProcessEntry entry = entry(list, own);
        list.performItemClick(rowView(list, own), own, own);
        // Idling one second lets the delayed kill run after the row's fade.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(entry.label + " was ended.", ShadowToast.getTextOfLatestToast());
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // The tap path ends the process through ActivityManager, whose shadow records the package
        // name passed to killBackgroundProcesses.
        assertEquals(entry.processName, shadowOf(am).getBackgroundPackage());
        assertFalse(items(list).contains(entry));
        // The tap path does not use the root shell, so commands.log is either absent or lacks a
        // kill -9 line.
        assertFalse(new File(device, "commands.log").exists()
                && new String(Files.readAllBytes(new File(device, "commands.log").toPath())).contains("kill -9"));
        shadowOf(activity).clickMenuItem(R.id.m_pm_refresh);
        ShadowLooper.idleMainLooper();
        // The test process is still alive, so ownRow finds it again after the refresh.
        ownRow(list);
    }

    private static List<ProcessEntry> items(ListView list) {
        List<ProcessEntry> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(entry(list, i));
        return items;
    }

    @Test
    public void contextMenuActsThroughTheRootShell() throws Exception {
        prefs().putBoolean("cnmodeEnabled", true).commit();
        // Six adj thresholds, the same grouping the OOM level test uses, so the details line below
        // can name a level.
        LowMemoryManager.grouping = new LowMemoryManager.OomGrouping("0,1,2,4,9,15".split(","));
        ListView list = open(2);
        int own = ownRow(list);
        ProcessEntry entry = entry(list, own);

        // Item 1 sets the process's adj to -17 through the root shell, written under proc in the
        // device directory.
        assertEquals(6, pick(list, own, 1)); // OOM
        assertEquals("-17", deviceFile("proc/" + ownPid + "/oom_adj", "-17").trim());
        assertEquals("Foreground (Ignored)", text(list, own, R.id.pdetails));

        pick(list, own, 2); // More
        // Dialog id 8 is the details dialog, titled with the label and listing the pid.
        AlertDialog details = (AlertDialog) shadowOf(activity).getDialogById(8);
        assertEquals(entry.label + " details", shadowOf(details).getTitle().toString());
        assertTrue(shadowOf(details).getMessage().toString().contains("Pid: " + ownPid + "\n"));

        pick(list, own, 4); // Uninstall
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + entry.processName, uninstall.getDataString());

        // Kill from the context menu runs kill -9 in the device's root shell, logged to
        // commands.log, and removes the row.
        pick(list, own, 0); // Kill: kill -9 in the device's root shell, not on this machine
        assertTrue(deviceFile("commands.log", "kill -9 " + ownPid).contains("kill -9 " + ownPid));
        assertEquals("Ended: " + entry.label, ShadowToast.getTextOfLatestToast());
        assertFalse(items(list).contains(entry));
    }

    @Test
    public void optionsMenu() {
        open(2);
        LicenseChecker.pro = true;
        // invalidateOptionsMenu plus idle rebuilds the menu so it reflects the changed pro flag.
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.m_pm_donate).isEnabled());
        LicenseChecker.pro = false;
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.m_pm_donate).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.m_pm_help);
        // The help item shows dialog id 7.
        assertEquals(7, (int) shadowOf(activity).getLastShownDialogId());
        shadowOf(activity).clickMenuItem(R.id.m_pm_settings);
        assertEquals(AutoKillerPreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void servicesTabListsServicesAndItsMenuActsOnItsOwnList() {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.pid = ownPid;
        service.process = RuntimeEnvironment.getApplication().getPackageName();
        service.clientCount = 2;
        service.crashCount = 1;
        service.started = true;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager returns this one service, so the services tab has exactly one
        // row.
        shadowOf(am).setServices(Collections.singletonList(service));
        ListView processes = open(2);
        int processCount = processes.getAdapter().getCount();
        ListView services = show(3);
        assertEquals("Services", ((ProcessListFragment2) MainActivity.fragments.get(3)).getTitle());
        assertEquals(1, services.getAdapter().getCount());
        assertEquals(service.process, text(services, 0, R.id.ptitle));
        assertEquals("Clients: 2", text(services, 0, R.id.pdetails));

        // The service menu has only two items, Kill and More.
        assertEquals(2, pick(services, 0, 1)); // Kill, More
        AlertDialog details = (AlertDialog) shadowOf(activity).getDialogById(8);
        assertEquals("AutoKiller details", shadowOf(details).getTitle().toString());
        assertTrue(shadowOf(details).getMessage().toString().contains("Clients count: 2\nCrash count: 1\n"));

        pick(services, 0, 0); // Kill
        assertEquals(0, services.getAdapter().getCount());
        // Killing the service removes it from the services list only; the process list keeps its
        // count.
        assertEquals(processCount, processes.getAdapter().getCount());
    }

    @Test
    public void oomLevelsFollowTheDeviceGroupingAndAGoneProcessHasNone() throws Exception {
        ProcessEntry entry = new ProcessEntry("x", new ProcessListProvider.ProcessInfo(ownPid, "x"));
        entry.oomAdj = 4;
        LowMemoryManager.grouping = null;
        // With no grouping the level is -1 whatever the adj.
        assertEquals(-1, entry.getOomLevel()); // no lowmemorykiller adj grouping known
        LowMemoryManager.grouping = new LowMemoryManager.OomGrouping("0,1,2,4,9,15".split(","));
        int[] adj = {-17, 0, 1, 2, 3, 4, 5, 9, 10, 15};
        // The level is the index of the first threshold not below adj: with 0,1,2,4,9,15 adj 3 and
        // 4 give 3, 5 through 9 give 4, 10 through 15 give 5, and -17 gives 0.
        int[] level = {0, 0, 1, 2, 3, 3, 4, 4, 5, 5};
        for (int i = 0; i < adj.length; i++) {
            entry.oomAdj = adj[i];
            assertEquals("adj " + adj[i], level[i], entry.getOomLevel());
        }
        // No process has pid Integer.MAX_VALUE, so both the level and the memory text come back
        // empty.
        ProcessEntry gone = new ProcessEntry("x", new ProcessListProvider.ProcessInfo(Integer.MAX_VALUE, "x"));
        assertEquals(-1, gone.getOomLevel());
        assertEquals("", gone.memoryMb); // unknown memory: the rows and details leave it out

        double before = residentMb();
        // The shown size is parsed back with SIZE_FORMAT and must fall within 1 MB of the resident
        // size read just before and just after, which allows for drift between reads.
        double shown = ProcessEntry.SIZE_FORMAT.parse(new ProcessEntry("x", new ProcessListProvider.ProcessInfo(ownPid, "x")).memoryMb).doubleValue();
        double after = residentMb();
        assertTrue(shown + " MB", shown >= Math.min(before, after) - 1 && shown <= Math.max(before, after) + 1);
    }

    /** @return this process's resident size in MB, as its status file gives it */
    private static double residentMb() throws Exception {
        for (String line : Files.readAllLines(new File("/proc/self/status").toPath())) {
            // Strips every non-digit, so a line such as "VmRSS: 2048 kB" becomes 2048, and
            // dividing by 1024 gives 2.0 MB.
            if (line.startsWith("VmRSS:")) return Long.parseLong(line.replaceAll("\\D", "")) / 1024.0;
        }
        throw new IllegalStateException("no VmRSS");
    }

    @Test
    public void sortingByImportanceAndByName() {
        List<ProcessEntry> entries = new ArrayList<>();
        for (String name : Arrays.asList("b", "C", "a")) {
            entries.add(new ProcessEntry(name, new ProcessListProvider.ProcessInfo(ownPid, name)));
        }
        entries.get(0).oomAdj = 15;
        entries.get(1).oomAdj = -17;
        entries.get(2).oomAdj = 6;
        // OomComparator orders by adj ascending: C at -17, then a at 6, then b at 15.
        Collections.sort(entries, new ProcessEntry.OomComparator());
        assertEquals("C,a,b", labels(entries));
        // NameComparator ignores case, so C sorts after a and b.
        Collections.sort(entries, new ProcessEntry.NameComparator());
        assertEquals("a,b,C", labels(entries));
    }

    private static String labels(List<ProcessEntry> entries) {
        StringBuilder sb = new StringBuilder();
        for (ProcessEntry e : entries) sb.append(sb.length() > 0 ? "," : "").append(e.label);
        return sb.toString();
    }
}
