// Stand-in for the Tencent Weibo sign-in (a sign-in service, not rebuilt): the grant opens
// TencentAuthActivity for a result, which succeeds at once; the open id is remembered in
// SharedPreferences.
package com.cyveren.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class TencentWeibo {
    static final int REQUEST_CODE = 5;

    private final Context context;
    private final SharedPreferences prefs;

    public TencentWeibo(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("tencentweibo", Context.MODE_PRIVATE);
    }

    public boolean hasOAuthed() {
        return getOpenId() != null;
    }

    public String getOpenId() {
        return prefs.getString("openid", null);
    }

    public void deleteToken() {
        prefs.edit().clear().commit();
    }

    public void getOAuthV2ImplicitGrant() {
        ((Activity) context).startActivityForResult(
                new Intent(context, TencentAuthActivity.class), REQUEST_CODE);
    }

    public void oAuthCallBack(int requestCode, int resultCode, Intent data,
            TencentWeiboListener listener) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            prefs.edit().putString("openid", data.getStringExtra("openid")).commit();
            listener.onComplete(new JSONObject());
        } else {
            listener.onError();
        }
    }

    public void getUserInfo(TencentWeiboListener listener) {
        try {
            // The name is fixed, where the real service returns the account's own name; onError is
            // reached only if building the JSON throws.
            listener.onComplete(new JSONObject().put("data",
                    new JSONObject().put("openid", getOpenId()).put("name", "腾讯微博用户")));
        } catch (Exception e) {
            listener.onError();
        }
    }

    public interface TencentWeiboListener {
        void onComplete(JSONObject response);

        void onError();
    }
}
