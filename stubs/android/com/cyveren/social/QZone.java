// Stand-in for the QQ Zone sign-in (a sign-in service, not rebuilt): authorising succeeds at once
// and the open id is remembered in SharedPreferences.
package com.cyveren.social;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

public class QZone {
    private final SharedPreferences prefs;
    public String mOpenId;

    private QZone(Context context) {
        prefs = context.getSharedPreferences("qzone", Context.MODE_PRIVATE);
        mOpenId = prefs.getString("openid", null);
    }

    public static QZone getInstance(Context context) {
        return new QZone(context);
    }

    public boolean satisfyConditions() {
        return mOpenId != null;
    }

    public void auth(OAuthListener listener) {
        mOpenId = "qq" + System.currentTimeMillis();
        prefs.edit().putString("openid", mOpenId).commit();
        listener.onCompelete();
    }

    public void logout() {
        prefs.edit().clear().commit();
        mOpenId = null;
    }

    public void getUserInfo(Callback callback) {
        // Gives a fixed nickname at once and never fails, where the real service returns the
        // account's own nickname.
        callback.onSuccess(new UserInfo("QQ用户"));
    }

    public interface OAuthListener {
        void onCompelete();

        void onFailed();
    }
}
