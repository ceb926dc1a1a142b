package com.rs.autokiller.ui;

import androidx.e.a.d;
import androidx.e.a.i;
import androidx.e.a.m;

import com.rs.autokiller.MainActivity;

/**
 * Pages are taken from MainActivity.fragments, so the tab order and count follow that list.
 */
public final class TabPagerAdapter extends m {

    public TabPagerAdapter(i fm) {
        super(fm);
    }

    @Override
    public final d a(int position) {
        return MainActivity.fragments.get(position);
    }

    @Override
    public final int b() {
        return MainActivity.fragments.size();
    }

    @Override
    public final CharSequence b(int position) {
        //Generate title based on item position
        TitleSource f = (TitleSource) this.a(position);
        return f != null ? f.getTitle() : "";
    }

    public interface TitleSource {
        String getTitle();
    }
}
