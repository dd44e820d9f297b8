/*
 * Stand-in for an unknown HTTP downloader that the app uses under shrunk names (com.b.a.a).
 * a(url, callback) GETs the url off the main thread with HttpURLConnection and answers on the main
 * thread; a() cancels what is in flight, so no callback arrives after it. When the system property
 * stubs.http.base is set (e.g. http://127.0.0.1:8080) it replaces the url's scheme, host and port.
 */
package com.b.a.a;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a {
    private static final String TAG = "HttpDownloader";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    // Bumped by a(); a response whose request started under an older value is dropped.
    private volatile int generation;

    public void a(final String url, final c callback) {
        final int started = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] body = null;
                try {
                    body = get(url);
                } catch (IOException e) {
                    Log.w(TAG, "GET " + url + " failed: " + e);
                }
                final byte[] result = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started != generation) {
                            return;
                        }
                        if (result != null) {
                            callback.a(result);
                        } else {
                            callback.a();
                        }
                    }
                });
            }
        });
    }

    public void a() {
        generation++;
    }

    private static byte[] get(String url) throws IOException {
        String base = System.getProperty("stubs.http.base");
        URL target = new URL(url);
        if (base != null && !base.isEmpty()) {
            target = new URL(base.replaceAll("/+$", "") + target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
