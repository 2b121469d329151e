/*
 * Sends one HTTP request per call on a new thread and returns the outcome to a callback on the
 * main thread, with an optional progress dialog shown while it waits. postAPI first resolves the
 * address through serverAddress. For POST it writes the XML body, then reads the response or error
 * stream with read. It then posts to the main looper, where the dialog is dismissed and onSuccess
 * or onError is chosen by the status code.
 */
package com.brivavel.dian.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivavel.dian.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the shop's backend: the request runs on its own thread and its answer comes back on the
 * main thread. The system property dian.server (e.g. http://127.0.0.1:8080/), when set, takes the
 * place of the scheme and host of every address.
 */
public class DataLoader {

    /**
     * Only "post", in any letter case, sends xml as a body; any other method value leaves the
     * connection's default GET with no body. When isShowLoading is true, context must be able to
     * show a dialog.
     */
    public static void postAPI(final String method, boolean isShowLoading, Context context, String api, final String xml, final StringRequestCallback callback) {
        final ProgressDialog loading = isShowLoading ? ProgressDialog.show(context, null, context.getString(R.string.txt_loading)) : null;
        final Handler handler = new Handler(Looper.getMainLooper());
        final String address = serverAddress(api);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This stays 0 if the connection fails before a status arrives, so such failures
                // reach onError with code 0 and the exception's message.
                int status = 0;
                String body;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    if (method.equalsIgnoreCase("post")) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(xml.getBytes("UTF-8"));
                        out.close();
                    }
                    status = connection.getResponseCode();
                    // Codes of 400 and above read the error stream, which may be null; in that
                    // case the status line's message is used as the body.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? connection.getResponseMessage() : read(in);
                    connection.disconnect();
                } catch (IOException e) {
                    body = e.getMessage();
                }
                final int code = status;
                final String response = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check guards against a dialog that was already closed, for example
                        // by its activity going away.
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        // Only 200 counts as success; every other code, including other 2xx codes,
                        // goes to onError with the body text.
                        if (code == HttpURLConnection.HTTP_OK) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(code, response);
                        }
                    }
                });
            }
        }).start();
    }

    static String serverAddress(String api) {
        String server = System.getProperty("dian.server");
        if (server == null || server.length() == 0) {
            return api;
        }
        String path = api.substring(api.indexOf('/', api.indexOf("://") + 3) + 1);
        // A slash is added only when server lacks one, so the join never doubles or drops it.
        return (server.endsWith("/") ? server : server + "/") + path;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Copies the stream in 8 KB chunks until read signals the end.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
