/*
 * Downloads the file for a font source and notifies the registered callbacks. execute runs on the
 * http pool: it reports start, then fetches the request the source builds, with its URL passed
 * through AppConfig.serverUrl. It streams the body to a .tmp file beside the cache path while
 * reporting progress, renames it into place and reports success. Any error deletes the temp file
 * and reports failure. Callbacks run on that worker thread.
 */
package com.dalnezo.makefont.net.download;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.data.fontsource.BaseFontSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads a source's file to its cache path on the http thread pool and reports to the callbacks. */
public class FontSourceRequest<S extends BaseFontSource> {
    /**
     * One client shared by every request.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final List<FontSourceCallback<S>> callbacks = new ArrayList<>();

    public synchronized void addCallback(FontSourceCallback<S> callback) {
        // A callback equal to one already present is not added twice.
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public synchronized void removeCallback(FontSourceCallback<S> callback) {
        callbacks.remove(callback);
    }

    private synchronized List<FontSourceCallback<S>> callbacks() {
        // Dispatch iterates this copy, so callbacks may add or remove callbacks while being
        // notified.
        return new ArrayList<>(callbacks);
    }

    public void execute(final S source) {
        ThreadManager.executeHttp(new Runnable() {
            @Override
            public void run() {
                for (FontSourceCallback<S> c : callbacks()) c.onStart(source);
                File target = new File(source.getCachePath());
                File temp = new File(target.getPath() + ".tmp");
                try {
                    Request request = source.createRequestBuilder().build();
                    request = request.newBuilder().url(AppConfig.serverUrl(request.url().toString())).build();
                    try (Response response = client.newCall(request).execute()) {
                        if (!response.isSuccessful() || response.body() == null) {
                            // Non-2xx statuses and missing bodies go to the failure path with the
                            // status code in the message.
                            throw new Exception("http " + response.code());
                        }
                        // contentLength is -1 when the server sends no length, and progress then
                        // reports a length of -1.
                        long length = response.body().contentLength(), read = 0;
                        target.getParentFile().mkdirs();
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) != -1; ) {
                                out.write(buf, 0, n);
                                read += n;
                                // Progress is reported after every chunk of up to 8192 bytes, with
                                // the running total.
                                for (FontSourceCallback<S> c : callbacks()) c.onProgress(source, read, length);
                            }
                        }
                    }
                    // Writing to the temp file first means the cache path never holds a partial
                    // download.
                    if (target.exists()) target.delete();
                    if (!temp.renameTo(target)) throw new Exception("cannot write " + target);
                } catch (Exception e) {
                    temp.delete();
                    // String.valueOf turns a null exception message into the text "null".
                    for (FontSourceCallback<S> c : callbacks()) c.onFailure(source, String.valueOf(e.getMessage()));
                    return;
                }
                for (FontSourceCallback<S> c : callbacks()) c.onSuccess(source);
            }
        });
    }
}
