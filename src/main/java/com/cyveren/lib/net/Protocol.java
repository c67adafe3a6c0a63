/*
 * Runs one GET request on a new thread and turns its JSON answer into a bean of the listener's
 * class through ReflectionFactory. startTrans first looks in the static cache when the request is
 * cacheable and not forced. Otherwise it calls fetch, which opens the connection, reads the body
 * with read and turns an error status into an exception. After a successful parse, a cacheable
 * request stores its body under the url. The listener gets exactly one call, onResult or
 * onException, so callers post back to their own thread before touching views.
 */
package com.cyveren.lib.net;

import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.webapi.bean.Bean;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * One GET request whose JSON answer is mapped onto the listener's bean class. The request runs
 * off the main thread, and the listener is called on that thread.
 */
public class Protocol {
    /** Answers of cacheable requests, by url. */
    private static final HashMap<String, String> cache = new HashMap<String, String>();

    private final String url;
    private final boolean cacheable;
    private final boolean force;

    /**
     * Plain request: not cacheable, so it always fetches and never reads or writes the cache.
     */
    public Protocol(String url) {
        this(url, false, true);
    }

    /**
     * A cacheable request may answer from an identical earlier one unless force is set.
     */
    public Protocol(String url, boolean cacheable, boolean force) {
        this.url = url;
        this.cacheable = cacheable;
        this.force = force;
    }

    public void startTrans(final OnJsonProtocolResult listener) {
        new Thread() {
            @Override
            public void run() {
                Bean bean;
                try {
                    String body;
                    // The cache is a plain HashMap shared by every worker thread, so each read and
                    // write holds its lock.
                    synchronized (cache) {
                        // A forced cacheable request skips the lookup but still stores its fresh
                        // answer below.
                        body = cacheable && !force ? cache.get(url) : null;
                    }
                    if (body == null) {
                        body = fetch();
                    }
                    // A body that is not JSON, or does not map onto beanClass, throws here and
                    // reaches onException.
                    bean = (Bean) ReflectionFactory.create(new JSONObject(body), listener.beanClass);
                    // Stored only after the parse succeeded, so an answer that failed to map is
                    // never cached; a body taken from the cache is written back unchanged.
                    if (cacheable) {
                        synchronized (cache) {
                            cache.put(url, body);
                        }
                    }
                } catch (Exception e) {
                    // The return keeps onResult from running after a failure.
                    listener.onException(e);
                    return;
                }
                // Outside the try, so an exception thrown by onResult itself is not reported
                // through onException.
                listener.onResult(bean);
            }
        }.start();
    }

    /**
     * Network faults throw IOException. An error answer throws an Exception with the server's
     * "msg".
     */
    private String fetch() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Times in milliseconds: 5 s to connect and 10 s per read; a timeout is raised as an
        // IOException subtype.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            int code = conn.getResponseCode();
            // A status of 400 or more carries its body on the error stream; a 404, for example,
            // reads getErrorStream.
            String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (code >= 400) {
                // The error body is parsed as JSON; without a "msg" key the text falls back to a
                // form such as "HTTP 500", and a non-JSON error body throws a JSONException
                // instead.
                throw new Exception(new JSONObject(body).optString("msg", "HTTP " + code));
            }
            return body;
        } finally {
            // Runs on every path, including the throw above.
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The whole answer is decoded at once, so a multibyte character split across two buffers
        // is still decoded intact.
        return out.toString("UTF-8");
    }

    /**
     * Carries the class that startTrans maps the answer onto; subclasses supply the two callbacks.
     */
    public static abstract class OnJsonProtocolResult {
        private final Class<?> beanClass;

        public OnJsonProtocolResult(Class<?> beanClass) {
            this.beanClass = beanClass;
        }

        public abstract void onResult(Bean bean);

        public abstract void onException(Exception e);
    }
}
