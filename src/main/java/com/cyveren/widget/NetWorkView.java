/*
 * Builds a footer in code from a progress bar and a text view, and its show methods switch it
 * between three states. The progress bar's visibility doubles as the busy flag that gates taps.
 */
package com.cyveren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list footer that shows a request in progress, a "more" entry or a no-data message. A tap,
 * when no request is in progress, goes to the NetWorkViewClickListener.
 */
public class NetWorkView extends LinearLayout {
    private final ProgressBar progress;
    private final TextView text;

    public NetWorkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // A new ProgressBar is visible, so taps are ignored until showMoreItem or showNoData is
        // called.
        progress = new ProgressBar(context);
        text = new TextView(context);
        text.setPadding(20, 30, 20, 30);
        addView(progress);
        addView(text);
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
        text.setText("正在加载...");
    }

    public void showMoreItem() {
        progress.setVisibility(GONE);
        text.setText("查看更多");
    }

    public void showNoData(String message) {
        progress.setVisibility(GONE);
        text.setText(message);
    }

    public void setNetWorkViewClickListener(final NetWorkViewClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the progress bar shows is dropped, so a request in flight can't be
                // started a second time.
                if (progress.getVisibility() != VISIBLE) {
                    listener.onClick(v);
                }
            }
        });
    }

    public interface NetWorkViewClickListener {
        void onClick(View v);
    }
}
