/*
 * Unlike Aliyun OSS, an x-oss-process query returns the stored bytes unprocessed, a missing key
 * gets a bare 404 without the XML error body, and HEAD or DELETE get 405.
 */
package com.evmedex.standin;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the file host of the app's backend (Aliyun OSS under the names files.example and
 * erp.example): PUT /<key> keeps the body (answering as OSS does: 200, ETag, x-oss-request-id),
 * GET /<key> serves it back, ignoring the query (e.g. ?x-oss-process=...).
 */
public class Files {
    private static final Map<String, byte[]> DATA = new HashMap<>();
    private static final Map<String, String> TYPES = new HashMap<>();

    /** The stored file of an object key such as "imghead/head_1.jpg", or null. */
    public static synchronized byte[] get(String key) {
        return DATA.get(key);
    }

    public static synchronized void put(String key, byte[] body, String type) {
        DATA.put(key, body);
        TYPES.put(key, type == null ? "application/octet-stream" : type);
    }

    static void handle(HttpExchange ex, byte[] body) throws Exception {
        String key = ex.getRequestURI().getPath().substring(1);
        String method = ex.getRequestMethod().toUpperCase();
        if (method.equals("PUT")) {
            put(key, body, ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] md5 = MessageDigest.getInstance("MD5").digest(body);
            ex.getResponseHeaders().set("ETag", "\"" + String.format("%032X", new BigInteger(1, md5)) + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            ex.sendResponseHeaders(200, -1);
            return;
        }
        byte[] data;
        String type;
        synchronized (Files.class) {
            data = DATA.get(key);
            type = TYPES.get(key);
        }
        if (!method.equals("GET") || data == null) {
            ex.sendResponseHeaders(method.equals("GET") ? 404 : 405, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        ex.getResponseBody().write(data);
    }
}
