/*
 * Shows the default resource at once, then downloads and decodes the picture on a new thread and
 * posts it to the main looper. The url field remembers the latest request. The posted task sets
 * the bitmap only when that field still matches the url it downloaded.
 */
package com.cyveren.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads one image view's picture off the main thread. A recycled row asks again with its new url,
 * and an image that arrives for an older url is dropped.
 */
public class ImageViewHolder {
    /**
     * Bound to the main looper, so the task posted from the download thread runs where the view
     * may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String url;

    public ImageViewHolder(Context context) {
    }

    public void request(final ImageView view, int defaultRes, final String url) {
        // Recorded before the early return, so an empty url also makes any older download still
        // running fail its check and be dropped.
        this.url = url;
        view.setImageResource(defaultRes);
        if (url == null || url.length() == 0) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    // decodeStream returns null for data it cannot decode, and the check below
                    // then keeps the default image.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // url here is the parameter captured for this download, while the
                            // field holds the newest request.
                            if (bitmap != null && url.equals(ImageViewHolder.this.url)) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // The default image stays.
                }
            }
        }.start();
    }
}
