/*
 * Performs one blocking HTTP GET and hands back either the parsed JSON object or an error text on
 * the main thread. connect needs a worker thread. It accepts only status 200, reads the whole body
 * as UTF-8 and posts exactly one callback: onSuccess with the object, or onFailed with the
 * message.
 */
package com.ralvevio.kannadasong.api;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiConnection {

    /**
     * Milliseconds, used for both connecting and each read, so a slow server can hold a call for
     * about 15 s to connect and 15 s per stalled read.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Calls the backend with a GET; run it off the main thread. The parsed answer, or why there is none,
     * reaches the listener on the main thread. The callers put their values in the url and pass no params.
     */
    public void connect(final OnApiResponseListener listener, HashMap<String, String> params, String url) {
        JSONObject result = null;
        String error = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            try {
                // Any other status, even another 2xx, becomes an IOException and so reaches
                // onFailed like a network error; getResponseCode itself throws IOException when
                // the connection fails.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
                }
                StringBuilder body = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                // Line breaks are dropped; in valid JSON they can only be whitespace between
                // tokens, so parsing is unaffected.
                for (String line; (line = reader.readLine()) != null; ) {
                    body.append(line);
                }
                result = new JSONObject(body.toString());
            } finally {
                // Runs after success and after either failure, so the connection is released
                // before the callback is posted.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            // valueOf turns a null message into the text "null", so onFailed is never handed null.
            error = String.valueOf(e.getMessage());
        }

        final JSONObject response = result;
        final String message = error;
        // Posting to the main looper lets listeners touch views; the results were copied into
        // finals above because the Runnable can only capture effectively final locals.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    listener.onSuccess(response);
                } else {
                    listener.onFailed(message);
                }
            }
        });
    }
}
