package androidx.e.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The fragment, pager and dialog stand-ins that the app's screens rest on, inside Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentStandInTest {
    static int picked = -1;

    public static class Page extends d {
        boolean visible;

        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new TextView(k());
        }

        @Override
        public void c(boolean isVisibleToUser) {
            super.c(isVisibleToUser);
            visible = isVisibleToUser;
        }
    }

    public static class Rows extends s {
        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle state) {
            super.a(inflater, container, state);
            LinearLayout root = new LinearLayout(k());
            ListView list = new ListView(k());
            list.setId(android.R.id.list);
            root.addView(list);
            return root;
        }

        @Override
        public void c(Bundle state) {
            super.c(state);
            b();
            a(new ArrayAdapter<>(k(), android.R.layout.simple_list_item_1, new String[] {"x", "y"}));
        }
    }

    public static class Picker extends c {
        @Override
        public Dialog b() {
            return new AlertDialog.Builder(k()).a("pick").setItems(new String[] {"one"},
                    (dialog, which) -> { picked = which; a(false); }).a();
        }
    }

    public static class Host extends AppCompatActivity {
        ViewPager pager;
        final d[] pages = {new Page(), new Rows()};

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            pager = new ViewPager(this);
            pager.setId(View.generateViewId());
            pager.addView(new PagerTabStrip(this));
            setContentView(pager);
            pager.setAdapter(new m(e()) {
                @Override
                public d a(int position) {
                    return pages[position];
                }

                @Override
                public int b() {
                    return pages.length;
                }

                @Override
                public CharSequence b(int position) {
                    return "tab" + position;
                }
            });
        }
    }

    @Test
    public void pagerShowsCurrentFragmentAndTabsSwitchPages() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Page page = (Page) host.pages[0];
        Rows rows = (Rows) host.pages[1];
        assertTrue(page.visible);
        assertEquals(View.VISIBLE, page.S.getVisibility());
        assertEquals(View.GONE, rows.S.getVisibility());
        assertEquals(2, rows.b_3.getAdapter().getCount());

        LinearLayout strip = (LinearLayout) host.pager.getChildAt(0);
        assertEquals("tab1", ((TextView) strip.getChildAt(1)).getText().toString());
        strip.getChildAt(1).performClick();
        assertEquals(1, host.pager.getCurrentItem());
        assertFalse(page.visible);
        assertEquals(View.GONE, page.S.getVisibility());
        assertEquals(View.VISIBLE, rows.S.getVisibility());
    }

    @Test
    public void dialogFragmentShowsItsDialogAndLeavesOnDismiss() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        new Picker().a(host.e(), "picker");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(host.e().a("picker") instanceof Picker);

        ListView items = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        items.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, picked);
        assertFalse(dialog.isShowing());
        assertNull(host.e().a("picker"));
    }
}
