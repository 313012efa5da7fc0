package com.jalnolin;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One form POST, made at most once. execute() runs it on the calling thread; enqueue() runs it on
 * a background thread and hands the outcome to the callback on the main thread.
 */
public class ApiCall<T> {

    public static final int CONNECT_TIMEOUT_MS = 30000;
    public static final int READ_TIMEOUT_MS = 60000;

    private final String url;
    private final String formBody;
    private final Type responseType;
    private boolean executed;

    public ApiCall(String url, String formBody, Type responseType) {
        this.url = url;
        this.formBody = formBody;
        this.responseType = responseType;
    }

    public synchronized ApiResponse<T> execute() throws IOException {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        }
        executed = true;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bytes = formBody.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                String text = readAll(connection.getInputStream());
                T body = new Gson().fromJson(text, responseType);
                return new ApiResponse<>(code, body, null);
            }
            return new ApiResponse<>(code, null, readAll(connection.getErrorStream()));
        } finally {
            connection.disconnect();
        }
    }

    public void enqueue(final ApiCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final ApiResponse<T> response = execute();
                mainHandler.post(() -> callback.onResponse(ApiCall.this, response));
            } catch (final Throwable t) {
                mainHandler.post(() -> callback.onFailure(ApiCall.this, t));
            }
        }, "ApiCall").start();
    }

    public String url() {
        return url;
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
