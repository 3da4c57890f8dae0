/*
 * Fires each HTTP GET on its own new thread so the caller never blocks. The response body is never
 * read; only the status code, or the failure, is written to the log.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends HTTP GET requests off the UI thread and logs the answer's status.
 */
public class DoNetRequest {

    private static final String TAG = "DoNetRequest";
    private static Activity sActivity = null;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void DoGetRequest(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    // Connecting and reading each give up after 5000 ms, which lands in the catch
                    // and is logged as a failure.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // getResponseCode is what actually connects and sends the request.
                    Log.d(TAG, "DoGetRequest " + url + " status: " + connection.getResponseCode());
                } catch (Exception e) {
                    Log.e(TAG, "DoGetRequest " + url + " failed: " + e);
                } finally {
                    // openConnection may throw before the assignment, so disconnect runs only on a
                    // connection that exists.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
