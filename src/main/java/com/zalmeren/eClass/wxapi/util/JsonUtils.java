/*
 * Fetches a URL with a GET and parses the whole body, decoded as UTF-8, as one JSON object. A
 * failing connection or read throws IOException, and a body that is not a JSON object throws
 * JSONException.
 */
package com.zalmeren.eClass.wxapi.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the JSON answers of the WeChat login API (a GET over https).
 */
public class JsonUtils {

    public static JSONObject initSSLWithHttpClinet(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        InputStream in = null;
        try {
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            // Runs on success and on failure, so the stream is closed and the connection released
            // either way.
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
    }
}
