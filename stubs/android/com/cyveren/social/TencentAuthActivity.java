// Stand-in for Tencent Weibo's authorisation page (a sign-in service, not rebuilt): it grants at
// once and returns a new open id as its result.
package com.cyveren.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TencentAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("openid", "tx" + System.currentTimeMillis()));
        finish();
    }
}
