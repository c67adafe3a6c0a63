// Stand-in for the Sina Weibo authorisation (a sign-in service, not rebuilt): it succeeds at once
// with a new account id.
package com.cyveren.social.sinaweibo;

import android.content.Context;

public class WeiboHelper {

    public static void reqAccessToken(Context context, RequestTokenListener listener) {
        String uid = "sina" + System.currentTimeMillis();
        SinaWeibo.prefs(context).edit().putString("uid", uid).putString("nick", "微博用户")
                .commit();
        SinaWeibo.isTokenCorrect(context);
        listener.onCompleted();
    }

    public interface RequestTokenListener {
        void onCompleted();

        void onFailed();
    }
}
