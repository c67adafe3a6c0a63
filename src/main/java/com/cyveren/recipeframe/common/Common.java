/*
 * Shared UI helpers: toasts, one static progress dialog, error toasts for failed requests and
 * dialog builders.
 */
package com.cyveren.recipeframe.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.cyveren.easyrecipe.R;

import java.io.IOException;

public class Common {
    /** The one progress dialog that may show at a time. */
    private static ProgressDialog progress;

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showProgress(Context context, boolean cancelable) {
        // Any earlier dialog is dismissed first, so at most one is tracked and none is left open
        // without a reference.
        dismissProgress();
        progress = ProgressDialog.show(context, null, "请稍候...", true, cancelable);
    }

    public static void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            // Cleared so a second dismiss does nothing.
            progress = null;
        }
    }

    /**
     * Ends the progress and toasts a failed request: R.string.IOExceptionPoint for a network
     * fault, otherwise refused, or the server's message when refused is null.
     */
    public static void showError(Context context, Exception e, String refused) {
        dismissProgress();
        // An IOException always gives the network text, whatever refused is; any other exception
        // with refused "x" gives "x".
        showToast(context, e instanceof IOException ? context.getString(R.string.IOExceptionPoint)
                : refused == null ? e.getMessage() : refused, Toast.LENGTH_SHORT);
    }

    public static AlertDialog.Builder builder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
