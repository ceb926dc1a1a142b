// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshListView:
// a ListView (id android.R.id.list, so list screens find it) that, once a refresh listener is set,
// carries a header row; dragging the list down from its top calls the listener until
// onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Refreshing here only adds a plain text row as the list header and changes its text, while the
 * list itself never moves during a drag. This is unlike the library's view, which draws the
 * content down with the finger to reveal its loading header.
 */
public class PullToRefreshListView extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ListView listView;
    private final TextView header;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        listView = new ListView(context);
        listView.setId(android.R.id.list);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        header = new TextView(context);
        header.setPadding(0, 16, 0, 16);
        header.setText("Pull to refresh");
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onListTouch(event);
            }
        });
    }

    public final void setOnRefreshListener(OnRefreshListener refreshListener) {
        if (listener == null && refreshListener != null) {
            listView.addHeaderView(header, null, false);
        }
        listener = refreshListener;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        header.setText("Pull to refresh");
    }

    private boolean atTop() {
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    private boolean onListTouch(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing) {
                    header.setText(event.getY() - downY > getHeight() / 4f ? "Release to refresh" : "Pull to refresh");
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && !refreshing && event.getY() - downY > getHeight() / 4f) {
                    refreshing = true;
                    header.setText("Loading...");
                    listener.onRefresh();
                }
                downY = -1;
                break;
            default:
                downY = -1;
        }
        return false;
    }
}
