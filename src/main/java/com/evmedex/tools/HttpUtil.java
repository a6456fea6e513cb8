/*
 * Builds the request signature JSON and performs blocking HTTP requests with HttpURLConnection.
 * post wraps request and turns any exception into a JSON error text with code 0, so callers always
 * get a string to parse. request is package-visible so other classes in this package can send
 * other methods through the same code. It blocks until the whole response is read, so it must run
 * off the Android main thread.
 */
package com.evmedex.tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求工具：请求签名、同步 POST，以及 AccessNetwork 共用的请求代码。
 */
public class HttpUtil {
    /**
     * Both timeouts are in milliseconds: 10 s to connect and 30 s of waiting between reads.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * 请求签名，返回 JSON 对象文本，直接拼接在 {"sign": 之后。
     */
    public static String getSign(Long accid, Long userid, String accesskey, String title) {
        // Each value passes through orNull because JSONObject.put with a null value drops the key;
        // this way a null userid still appears as "userid":null.
        JSONObject sign = new JSONObject();
        try {
            sign.put("accid", orNull(accid));
            sign.put("userid", orNull(userid));
            sign.put("accesskey", orNull(accesskey));
            sign.put("progtitle", orNull(title));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sign.toString();
    }

    /**
     * 同步 POST，返回服务器应答文本；网络失败时返回 {"code":0,"msg":"网络连接异常..."}，从不返回 null。
     */
    public static String post(String url, String body) {
        try {
            // Exceptions are caught broadly, so an unreachable host, a timeout and an HTTP error
            // status all produce the same error JSON.
            return request("POST", url, body);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject err = new JSONObject();
            try {
                err.put("code", 0);
                err.put("msg", "网络连接异常，请检查！");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return err.toString();
        }
    }

    static String request(String method, String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            // A body is written only for non-GET methods; when body is null, no output stream is
            // opened.
            if (body != null && !"GET".equals(method)) {
                byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                // The fixed length is the UTF-8 byte count, not the character count; e.g. a body
                // holding two Chinese characters is 6 bytes.
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            // getInputStream throws IOException for 4xx and 5xx statuses, so only successful
            // responses are read; the text is always decoded as UTF-8, whatever charset the server
            // declares.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    private static Object orNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }
}
