// Stand-in for the Evernote sign-in (a sign-in service, not rebuilt): authorising succeeds at
// once and is remembered in SharedPreferences.
package com.cyveren.social.evernote;

import android.content.Context;
import android.content.SharedPreferences;

public class Evernote {
    private final SharedPreferences prefs;

    public Evernote(Context context) {
        prefs = context.getSharedPreferences("evernote", Context.MODE_PRIVATE);
    }

    public boolean isAuth() {
        return prefs.getBoolean("auth", false);
    }

    public boolean isAuthcomplete() {
        return isAuth();
    }

    public void startAuth(EvernoteRequestListener listener) {
        prefs.edit().putBoolean("auth", true).commit();
        listener.completed();
    }

    public void cancelAuth() {
        prefs.edit().clear().commit();
    }
}
