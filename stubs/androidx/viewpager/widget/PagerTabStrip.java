// Stands in for androidx.viewpager.widget.PagerTabStrip: a row of page titles inside a ViewPager,
// the current one underlined; tapping a title turns to its page.
package androidx.viewpager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A LinearLayout here, where the real strip is a PagerTitleStrip view group that lays out its own
 * titles.
 */
public class PagerTabStrip extends LinearLayout {
    private final Paint paint = new Paint();
    private boolean drawFullUnderline;
    private float nonPrimaryAlpha = 0.6f;
    private int current;

    public PagerTabStrip(Context context) {
        this(context, null);
    }

    public PagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(0xff33b5e5);
    }

    public void setTabIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setDrawFullUnderline(boolean drawFull) {
        drawFullUnderline = drawFull;
        invalidate();
    }

    public void setNonPrimaryAlpha(float alpha) {
        nonPrimaryAlpha = alpha;
        update((ViewPager) getParent());
    }

    /** Shows one title per page of the pager's adapter. */
    void update(final ViewPager pager) {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // A title for every page; the real strip shows only the previous, current and next titles.
        for (int position = 0; position < adapter.getCount(); position++) {
            final int page = position;
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(position));
            title.setGravity(Gravity.CENTER);
            title.setPadding(padding, padding, padding, padding);
            title.setAlpha(position == pager.getCurrentItem() ? 1f : nonPrimaryAlpha);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        current = pager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        int bottom = getHeight();
        if (drawFullUnderline) {
            canvas.drawRect(0, bottom - density, getWidth(), bottom, paint);
        }
        View title = getChildAt(current);
        if (title != null) {
            canvas.drawRect(title.getLeft(), bottom - 3 * density, title.getRight(), bottom, paint);
        }
    }
}
