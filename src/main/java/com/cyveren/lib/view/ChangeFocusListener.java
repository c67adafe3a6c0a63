/*
 * Callback pair SegmentControl uses to report the segment that lost focus and the one that gained
 * it.
 */
package com.cyveren.lib.view;

import android.view.View;

public interface ChangeFocusListener {
    void onFocus(View parent, int position);

    void onBlur(View parent, int position);
}
