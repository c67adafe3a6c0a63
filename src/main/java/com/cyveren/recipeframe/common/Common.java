package com.cyveren.recipeframe.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class Common {
    /** The one progress dialog that may show at a time. */
    private static ProgressDialog progress;

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showProgress(Context context, boolean cancelable) {
        dismissProgress();
        progress = ProgressDialog.show(context, null, "请稍候...", true, cancelable);
    }

    public static void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    public static AlertDialog.Builder builder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
