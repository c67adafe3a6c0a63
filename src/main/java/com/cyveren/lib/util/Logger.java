/*
 * Writes error logs under the "easyrecipe" tag in debug builds only; release builds drop every
 * message.
 */
package com.cyveren.lib.util;

import android.util.Log;

import com.cyveren.easyrecipe.BuildConfig;

public class Logger {
    public static final boolean DEBUG = BuildConfig.DEBUG;

    public static void e(String msg) {
        if (DEBUG) {
            Log.e("easyrecipe", msg);
        }
    }
}
