/*
 * Loads the one UserInfo singleton once from the "user_info" preferences file; the class is also
 * the bean that the login answer maps onto. save and delete change the singleton's fields and the
 * file together.
 */
package com.cyveren.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyveren.lib.util.Tools;
import com.cyveren.webapi.bean.Bean;

/**
 * The logged-in user, kept in SharedPreferences. The login answer is mapped onto this class too.
 */
public class UserInfo extends Bean {
    private static UserInfo instance;

    public String userid;
    public String nick;

    /**
     * Only the first call reads the file; later calls return the held fields, so changes must go
     * through save or delete to be seen.
     */
    public static synchronized UserInfo getInstance(Context context) {
        if (instance == null) {
            SharedPreferences prefs = prefs(context);
            instance = new UserInfo();
            instance.userid = prefs.getString("userid", null);
            instance.nick = prefs.getString("nick", null);
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public boolean hasLogin() {
        // Logged in means a non-empty userid, which is null before any login and after delete.
        return !Tools.isEmptyString(userid);
    }

    public void save(Context context, String userid, String nick) {
        this.userid = userid;
        this.nick = nick;
        prefs(context).edit().putString("userid", userid).putString("nick", nick).commit();
    }

    public void delete(Context context) {
        userid = null;
        nick = null;
        // clear removes every key in the "user_info" file, not just userid and nick.
        prefs(context).edit().clear().commit();
    }
}
