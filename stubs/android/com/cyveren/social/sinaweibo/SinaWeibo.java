// Stand-in for the Sina Weibo sign-in (a sign-in service, not rebuilt): the account that
// WeiboHelper authorises is remembered in SharedPreferences.
package com.cyveren.social.sinaweibo;

import android.content.Context;
import android.content.SharedPreferences;

public class SinaWeibo {
    public static String userId;
    public static String userNick;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sinaweibo", Context.MODE_PRIVATE);
    }

    public static boolean isTokenCorrect(Context context) {
        userId = prefs(context).getString("uid", null);
        userNick = prefs(context).getString("nick", null);
        return userId != null;
    }

    public static void deleteToken(Context context) {
        prefs(context).edit().clear().commit();
        userId = null;
        userNick = null;
    }
}
