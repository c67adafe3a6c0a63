/*
 * Fires one page request per arming once a list is scrolled to its end, and the owner re-arms it
 * with setFlag(true).
 */
package com.cyveren.widget;

import android.widget.AbsListView;

/**
 * Calls request() once when the last row shows while the flag is on. The flag turns off then,
 * and the list's owner turns it on again when another page may follow.
 */
public abstract class AutoLoadListScrollListener implements AbsListView.OnScrollListener {
    private boolean flag = false;

    public abstract void request();

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // visibleItemCount > 0 keeps a list with no rows laid out (0 + 0 >= 0) from firing.
        // Otherwise the last row shows, e.g. first 8 + visible 3 >= total 11.
        if (flag && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Cleared before request() so scroll callbacks that arrive while the request runs
            // don't fire it again.
            flag = false;
            request();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
