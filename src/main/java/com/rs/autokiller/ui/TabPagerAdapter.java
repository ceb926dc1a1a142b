/*
 * Feeds the main screen's tab pager from the static fragment list in MainActivity, taking each tab
 * title from the fragment itself.
 */
package com.rs.autokiller.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.rs.autokiller.MainActivity;

public final class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        return MainActivity.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return MainActivity.fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        //Generate title based on item position
        TitleSource f = (TitleSource) this.getItem(position);
        return f != null ? f.getTitle() : "";
    }

    public interface TitleSource {
        String getTitle();
    }
}
