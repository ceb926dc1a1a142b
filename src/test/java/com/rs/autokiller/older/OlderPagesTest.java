/*
 * Hosts the older fragments inside a real MainActivity and checks them: the six-value minfree page
 * with its pages/MB toggle and bad-input refusal, both process list pages, and the interval and
 * preset dialogs. setUp resets the rooted device and starts the activity; host adds a fragment
 * with commitNow and then idles, so the fragment's view exists when a test looks it up. Lists
 * filled by a load thread are awaited by polling, with the main looper idled between polls.
 */
package com.rs.autokiller.older;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.TestDevice;
import com.rs.autokiller.core.PresetUtils;
import com.rs.autokiller.autokiller.AutoKillerFragment;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.autokiller.ui.dialogs.MFETimePickerDialogFragment;
import com.rs.autokiller.ui.dialogs.PresetDialogFragment;
import com.rs.autokiller.ui.processmanager.ProcessManagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older fragment pages and dialogs, hosted by the program's MainActivity (their host). */
@RunWith(RobolectricTestRunner.class)
public class OlderPagesTest {
    private File device;
    /**
     * New for each test; fragments are added to its content view.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        device = TestDevice.reset(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Fragment> T host(T page) {
        // commitNow adds the fragment at once, so getView is set on return; the idle runs anything
        // the fragment posted while starting.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
        return page;
    }

    @Test
    public void sixValuePageShowsTheDeviceValuesInPagesOrMb() throws Exception {
        AutoKillerFragment page = host(AutoKillerFragment.newInstance());
        EditText ea = page.getView().findViewById(R.id.eaText);
        // The sixth minfree value, in pages, as the device holds it; the field shows it converted
        // to MB.
        String pages = TestDevice.read(device, OlderScreensTest.MINFREE).split(",")[5];
        assertEquals(AutoKillerUtils.formatPagesAsMb(pages, false), ea.getText().toString());
        // The first click shows raw pages and the second switches back, so the rest of the test
        // starts in MB.
        page.getView().findViewById(R.id.changeBtn).performClick();
        assertEquals(pages, ea.getText().toString());
        page.getView().findViewById(R.id.changeBtn).performClick();

        String before = TestDevice.read(device, OlderScreensTest.MINFREE);
        ((EditText) page.getView().findViewById(R.id.cpText)).setText("");
        page.getView().findViewById(R.id.applyBtn).performClick();
        idle();
        assertEquals(activity.getString(R.string.pop_wrongnumber), ShadowToast.getTextOfLatestToast());
        assertEquals(before, TestDevice.read(device, OlderScreensTest.MINFREE));
        // After the refused apply, the fga field keeps its MB text even when changeBtn is clicked.
        EditText fga = page.getView().findViewById(R.id.fgaText);
        String mb = fga.getText().toString();
        page.getView().findViewById(R.id.changeBtn).performClick(); // refused: no field converted
        assertEquals(mb, fga.getText().toString());
    }

    @Test
    public void processPageListsAppsAndKillsOneFromItsQuickActions() throws Exception {
        // This JVM's own pid, so the app entry points at a live process.
        int ownPid = (int) ProcessHandle.current().pid();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.rs.autokiller", ownPid, null)));
        ProcessManagerFragment page = host(ProcessManagerFragment.newInstance());
        page.setUserVisibleHint(true);
        idle();
        ListView list = page.getListView();
        // Two rows for the single process set; row 1 holds the app's ProcessEntry.
        assertEquals(2, list.getCount());
        ProcessEntry entry = (ProcessEntry) list.getItemAtPosition(1);
        // Tapping the row's icon opens the quick-action popup; its first child must remove the
        // entry, close the popup and toast the label with pop_iskilled.
        list.getAdapter().getView(1, null, list).findViewById(R.id.icon).performClick();
        PopupWindow quickActions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) quickActions.getContentView()).getChildAt(0).performClick();
        idle();
        assertEquals(1, list.getCount());
        assertFalse(quickActions.isShowing());
        assertEquals(entry.label + " " + activity.getString(R.string.pop_iskilled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderProcessPageLoadsAgainOnEachRefresh() throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo own =
                new ActivityManager.RunningAppProcessInfo("com.rs.autokiller", (int) ProcessHandle.current().pid(), null);
        shadowOf(am).setProcesses(Collections.singletonList(own));
        com.rs.autokiller.processmanager.ProcessManagerFragment page =
                host(com.rs.autokiller.processmanager.ProcessManagerFragment.createInstance());
        // awaitRows returns the real count, so after refresh the list must hold at least one more
        // row than the first load gave.
        int rows = awaitRows(page, 1);
        shadowOf(am).setProcesses(Arrays.asList(own, new ActivityManager.RunningAppProcessInfo("com.android.phone", 1, null)));
        page.refresh();
        awaitRows(page, rows + 1);
    }

    /** Runs the main looper until the page's load thread has put at least that many rows in the list. */
    private static int awaitRows(ListFragment page, int rows) throws InterruptedException {
        // Up to 500 rounds, idling and then sleeping 10 ms, about 5 s in all; a larger count also
        // passes.
        for (int i = 0; i < 500 && page.getListView().getCount() < rows; i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(page.getListView().getCount() >= rows);
        return page.getListView().getCount();
    }

    @Test
    public void dialogsStoreTheIntervalAndApplyThePickedPreset() throws Exception {
        MFETimePickerDialogFragment.newInstance().show(activity.getFragmentManager(), "time");
        idle();
        // Item 0 of the time picker must store an interval of 5 in Settings2.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        assertEquals(5, Settings2.getInstance(activity).mfeTimeInterval);

        PresetDialogFragment.newInstance().show(activity.getFragmentManager(), "preset");
        idle();
        AlertDialog presets = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is compared with the second value of loadPresets, a TreeMap, so in ascending key
        // order; the dialog closes and the minfree file must equal that preset's setting.
        shadowOf(presets).clickOnItem(1);
        idle();
        assertFalse(presets.isShowing());
        String current = TestDevice.read(device, OlderScreensTest.MINFREE);
        assertEquals(new ArrayList<>(PresetUtils.loadPresets(activity).values()).get(1).setting, current);

        PresetDialogFragment.newInstance().show(activity.getFragmentManager(), "custom");
        idle();
        presets = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(presets).clickOnItem(presets.getListView().getCount() - 1); // --save current as custom--
        idle();
        // The file value read above becomes customSetting, and the toast ends with it followed by
        // " is set".
        assertEquals(current, Settings2.getInstance(activity).customSetting);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(current + " is set"));
        assertFalse(presets.isShowing());
    }
}
