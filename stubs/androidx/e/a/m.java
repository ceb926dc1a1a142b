// Stands in for the androidx FragmentPagerAdapter (shrunk name androidx.e.a.m): the pager's pages are
// fragments added by the framework fragment manager into the pager view; all pages are kept.
package androidx.e.a;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class m extends PagerAdapter {
    private final i manager;
    private FragmentTransaction transaction;
    private Fragment primary;

    public m(i manager) {
        this.manager = manager;
    }

    /** getItem */
    public abstract d a(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = manager.fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = a(position);
            if (transaction == null) {
                transaction = manager.fm.beginTransaction();
            }
            transaction.add(container.getId(), fragment, tag);
        }
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == primary) {
            return;
        }
        if (primary != null) {
            primary.setMenuVisibility(false);
            primary.setUserVisibleHint(false);
        }
        fragment.setMenuVisibility(true);
        fragment.setUserVisibleHint(true);
        primary = fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
