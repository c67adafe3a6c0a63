// Stand-in for the app exchange screen (an ad service, not rebuilt): a plain screen that says so.
package com.cyveren.recipe;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class RecommendAppsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("推荐应用（应用交换服务的替身）");
        setContentView(text);
    }
}
