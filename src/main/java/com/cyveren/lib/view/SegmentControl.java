/*
 * Puts a click listener on each child present when setChangeFocusListener runs, and keeps the
 * focused index in position. A child added later gets no listener.
 */
package com.cyveren.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of segments, one per child view. Tapping another segment blurs the old position and then
 * focuses the new one. Position 0 has the focus at first.
 */
public class SegmentControl extends LinearLayout {
    private int position = 0;

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChangeFocusListener(final ChangeFocusListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the focused segment does nothing. Blur goes out with the old index
                    // before position changes; going from 0 to 2 calls onBlur(0) and then
                    // onFocus(2).
                    if (index != position) {
                        listener.onBlur(SegmentControl.this, position);
                        position = index;
                        listener.onFocus(SegmentControl.this, index);
                    }
                }
            });
        }
    }
}
