/*
 * Backs a ViewPager with the static MainActivity.pages list, so every page must be both a Fragment
 * and a TabPage or the casts fail. Tab titles come from TabPage.getName, and selecting a page
 * calls that page's onTabSelected.
 */
package com.rs.autokiller.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.rs.autokiller.MainActivity;
import com.viewpagerindicator.TitleProvider;

public class FragmentAdapter extends FragmentPagerAdapter implements OnPageChangeListener, TitleProvider {

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		return (Fragment) MainActivity.pages.get(i);
	}

	@Override
	public int getCount() {
		return MainActivity.pages.size();
	}	

	@Override
	public String getTitle(int i) {
		return ((TabPage) getItem(i)).getName();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {		
	}

	/**
	 * Looks the page up through getItem in the shared pages list, then notifies it that its tab
	 * was selected.
	 */
	@Override
	public void onPageSelected(int page) {
		((TabPage)getItem(page)).onTabSelected();
	}
}
