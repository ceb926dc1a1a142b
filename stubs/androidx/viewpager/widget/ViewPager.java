// Stands in for androidx.viewpager.widget.ViewPager: a simple pager that keeps every page, shows the
// current one below its PagerTabStrip and hides the others.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * No swiping or scrolling: pages change only through setCurrentItem, unlike the real pager.
 */
public class ViewPager extends LinearLayout {
    private PagerAdapter adapter;
    private Object[] pages = new Object[0];
    private int current;
    private int offscreenPageLimit = 1;
    private PagerTabStrip strip;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(PagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
        pages = new Object[adapter.getCount()];
        for (int position = 0; position < pages.length; position++) {
            pages[position] = adapter.instantiateItem(this, position);
        }
        adapter.finishUpdate(this);
        // Keeps the old position, clamped; the real pager goes back to page zero when it replaces
        // an adapter.
        setCurrentItem(Math.min(current, Math.max(0, pages.length - 1)));
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /** All pages are kept anyway; the limit is only remembered. */
    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = limit;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || pages.length == 0) {
            current = Math.max(0, item);
            return;
        }
        current = Math.max(0, Math.min(item, pages.length - 1));
        adapter.setPrimaryItem(this, current, pages[current]);
        showCurrentPage();
        if (strip != null) {
            strip.update(this);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof PagerTabStrip) {
            strip = (PagerTabStrip) child;
            if (adapter != null) {
                strip.update(this);
            }
        } else {
            child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            showCurrentPage();
        }
    }

    private void showCurrentPage() {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child != strip && adapter != null) {
                child.setVisibility(adapter.isViewFromObject(child, pages[current]) ? VISIBLE : GONE);
            }
        }
    }
}
