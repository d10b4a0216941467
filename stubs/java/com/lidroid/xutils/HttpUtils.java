/*
 * Downloads url into target on a new thread and posts onStart, one onLoading per chunk read, and
 * then onSuccess or onFailure to the main looper; every callback is dropped once the returned
 * handler is cancelled, and only an HTTP 200 response is accepted.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the xUtils HTTP client, which no registry serves: a real HTTP download into the
 * target file on a worker thread, with the callbacks on the main thread until it is cancelled.
 */
public class HttpUtils {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>();
        post(handler, callBack::onStart);
        new Thread(() -> {
            File file = new File(target);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    throw new HttpException("HTTP " + code);
                }
                long total = connection.getContentLengthLong();
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int read;
                    while (!handler.isCancelled() && (read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        current += read;
                        long loaded = current;
                        post(handler, () -> callBack.onLoading(total, loaded, false));
                    }
                } finally {
                    connection.disconnect();
                }
                post(handler, () -> callBack.onSuccess(new ResponseInfo<>(file)));
            } catch (IOException | RuntimeException e) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                post(handler, () -> callBack.onFailure(error, error.getMessage()));
            }
        }).start();
        return handler;
    }

    private void post(HttpHandler<File> handler, Runnable callback) {
        mainHandler.post(() -> {
            if (!handler.isCancelled()) {
                callback.run();
            }
        });
    }
}
