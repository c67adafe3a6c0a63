/*
 * Reads and writes strings in the private "share_persistent" preferences file through a lazily
 * created singleton.
 */
package com.cyveren.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string values kept in one SharedPreferences file, such as the feedback drafts.
 */
public class SharePersistent {
    private static SharePersistent instance;

    public static synchronized SharePersistent getInstance() {
        if (instance == null) {
            instance = new SharePersistent();
        }
        return instance;
    }

    /**
     * Looked up on every call, so the instance holds no Context, and any Context of the app
     * reaches the same file.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("share_persistent", Context.MODE_PRIVATE);
    }

    public void putString(Context context, String key, String value) {
        // commit writes to disk synchronously before it returns.
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Returns "" for a key that was never stored.
     */
    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void deletePerference(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
