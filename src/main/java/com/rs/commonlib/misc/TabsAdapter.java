/*
 * Keeps a TabHost and a ViewPager in step, and the pager hosts one fragment per tab. The
 * constructor makes this object the pager's adapter and the listener of both widgets. addTab
 * appends a TabInfo and the matching tab in the same call, so a tab's index equals its pager
 * position. Choosing a tab moves the pager and refreshes the shown fragment if it is Refreshable,
 * and swiping the pager selects the matching tab.
 */
package com.rs.commonlib.misc;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Adapter for Viewpager
 * In the code,
 * Create the TabSpecs, then create an adapter like this
 * adapter = new TabsAdapter(this_fragment_activity, tabHost, mViewPager);
 * <p/>
 * Then add the tabs like this
 * adapter.addTab(defTabSpec, DefaultFragment.class);
 */
public class TabsAdapter extends FragmentPagerAdapter implements
        ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

    private final TabHost tabHost;
    private final ViewPager viewPager;
    /**
     * Holds TabInfo entries indexed by pager position; only addTab fills it.
     */
    private final ArrayList tabs = new ArrayList<>();
    private final Context mContext;

    private final FragmentManager mFragmentManager;

    /**
     * @param activity    fragment activity
     * @param tabHost     TabHost instance
     * @param pager       ViewPager instance
     */
    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        mFragmentManager = activity.getSupportFragmentManager();
        mContext = activity;
        this.tabHost = tabHost;
        viewPager = pager;
        this.tabHost.setOnTabChangedListener(this);
        viewPager.setAdapter(this);
        viewPager.setOnPageChangeListener(this);
    }

    public final void addTab(TabHost.TabSpec tabSpec, Class class_) {
        // TabHost requires content on a spec before addTab, and a dummy factory meets that while
        // the pager shows the real fragment.
        tabSpec.setContent(new DummyTabFactory(mContext));
        String tabTag = tabSpec.getTag();
        TabInfo direcory = new TabInfo(tabTag, class_);
        tabs.add(direcory);
        tabHost.addTab(tabSpec);
        // Tells the pager that its count grew.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int index) {
        TabInfo direcory2 = (TabInfo) tabs.get(index);
        // Builds a new fragment from the entry's class name and args. FragmentPagerAdapter calls
        // this only when no fragment exists yet under that position's tag.
        return Fragment.instantiate(mContext, direcory2.clss.getName(), direcory2.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Reads the index from getCurrentTab rather than tabId, which works because tab indexes
        // and pager positions are aligned.
        int index = this.tabHost.getCurrentTab();
        this.viewPager.setCurrentItem(index);
        Fragment frag = getFragmentAt(tabHost.getCurrentTab());
        if (frag != null && frag instanceof Refreshable) {
            // refresh the newly shown fragment if it supports it
            Refreshable refItem = (Refreshable) frag;
            refItem.refresh();
        }
    }

    /**
     * Looks up the fragment the pager created for the given position by its generated tag.
     */
    public final Fragment getFragmentAt(int position) {
        // This matches the tag FragmentPagerAdapter gives its fragments, so pager id 42 at
        // position 1 gives "android:switcher:42:1". The lookup returns null if that position has
        // not been created yet.
        String tagg = "android:switcher:" + viewPager.getId() + ":" + position;
        return mFragmentManager.findFragmentByTag(tagg);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // A swipe selects the matching tab, and that tab change then runs onTabChanged.
        tabHost.setCurrentTab(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
