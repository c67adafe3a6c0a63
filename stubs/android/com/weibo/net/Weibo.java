// Stand-in for Sina Weibo's SDK (a sign-in service, not rebuilt): authorising succeeds at once
// in WeiboHelper, so no activity result is waited for.
package com.weibo.net;

import android.content.Intent;

public class Weibo {
    private static final Weibo instance = new Weibo();

    public static Weibo getInstance() {
        return instance;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
