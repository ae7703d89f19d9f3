package com.example.snmnotes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the web service and reads its JSON answer. When the system property
 * server.url is set (for example http://127.0.0.1:8080), it takes the place of the scheme, host
 * and port of every URL.
 */
public class HttpJsonParser {

    public JSONObject makeHttpRequest(String url, String method, Map<String, String> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) query.append('&');
                String value = param.getValue() == null ? "" : param.getValue();
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            String server = System.getProperty("server.url");
            if (server != null) url = server + new URL(url).getFile();
            if (method.equals("GET")) url += "?" + query;

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes("UTF-8"));
                }
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) answer.write(buffer, 0, n);
            }
            return new JSONObject(answer.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            //The screens read success and details: a request that fails answers success 0 and why
            Map<String, Object> failed = new HashMap<>();
            failed.put("success", 0);
            failed.put("details", "Connection failed: " + e.getMessage());
            return new JSONObject(failed);
        }
    }
}
