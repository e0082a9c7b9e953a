package com.selsario.basemarkgpu.launcher;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks that the Power Board answers: connectionSuccess is set when a GET to its address returns
 * 200. The system property powerboard.url overrides the address.
 */
public class ConnectionTester implements Runnable {
    private static final String POWERBOARD_URL = "https://powerboard.assets.example/";
    private static final int TIMEOUT_MS = 5000;

    boolean connectionSuccess = false;

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(System.getProperty("powerboard.url", POWERBOARD_URL));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connectionSuccess = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
