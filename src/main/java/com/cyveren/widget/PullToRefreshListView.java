/*
 * Tracks one vertical drag from ACTION_DOWN to ACTION_UP through startY. As the user pulls, the
 * header's top padding stretches, and the refresh fires on release. Every event still reaches
 * ListView, so normal scrolling keeps working.
 */
package com.cyveren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one pull header. Pulling down at the top further than THRESHOLD and letting go
 * calls the OnRefreshListener, while the list is refreshable; it stays unrefreshable until its
 * owner sets it again.
 */
public class PullToRefreshListView extends ListView {
    private static final int THRESHOLD = 100;

    private final TextView header;
    private OnRefreshListener refreshListener;
    private boolean refreshable = true;
    /**
     * -1 means no pull is being tracked; ACTION_DOWN sets it only when the first row is visible.
     */
    private float startY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        // The header is not selectable and takes list position 0, so data rows start at position
        // 1.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setAutoLoadListScrollListener(AutoLoadListScrollListener listener) {
        setOnScrollListener(listener);
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    /**
     * Collapses the header but leaves refreshable as it is, so the owner must call
     * setRefreshable(true) before another pull can refresh.
     */
    public void onRefreshComplete() {
        header.setText("");
        header.setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (startY >= 0 && refreshable && event.getY() > startY) {
                int pull = (int) (event.getY() - startY);
                // Padding is half the pull. A drag from y 10 to y 400 pulls 390 pixels, pads 195
                // and shows the release text, since 390 > THRESHOLD.
                header.setPadding(0, pull / 2, 0, 0);
                header.setText(pull > THRESHOLD ? "松开刷新" : "下拉刷新");
            }
            break;
        case MotionEvent.ACTION_UP:
            if (startY >= 0 && refreshable && event.getY() - startY > THRESHOLD
                    && refreshListener != null) {
                // Disarmed before the listener runs, so a second pull during the refresh is
                // ignored.
                refreshable = false;
                header.setText("正在刷新...");
                refreshListener.onRefresh();
            } else if (refreshable) {
                onRefreshComplete();
            }
            startY = -1;
            break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
