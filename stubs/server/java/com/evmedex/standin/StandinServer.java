package com.evmedex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (the real server cannot be had). HTTP on the address of erp.example (127.0.0.1), port 19090:
 * POST /api/<entity>/<action>[.do] (any case) goes to the Api registry; GET /update/version.xml is
 * the update descriptor; any other path is the file host (Files). The same is served on port 80
 * when it can be bound (for http://files.example/), and over TLS on 443 (https://files.example/)
 * with the JVM's default key (javax.net.ssl.keyStore: the certificate for files.example that the
 * build makes, which the test JVM also trusts). UDP on 19091 (Udp). Started once from the
 * tests (start()) or alone (main()).
 */
public class StandinServer {
    public static final String HOST = "erp.example";
    public static final int PORT = Integer.getInteger("standin.port", 19090), UDP_PORT = PORT + 1;
    public static final String VERNO = "1.0";
    public static final int VERCODE = 1;
    /** The version the update descriptor offers; above VERCODE means "update available". */
    public static volatile int updateVersion = VERCODE;

    private static Api api;
    private static boolean started;

    /** Every family of endpoints registers here, one line each. */
    static void families(Api api) throws Exception {
        ShellFamily.register(api);
        AccountFamily.register(api);
        MembersFamily.register(api);
        PeopleFamily.register(api);
        GoodsFamily.register(api);
        MoneyFamily.register(api);
        DocumentFamily.register(api);
        StocktakeFamily.register(api);
        TransferFamily.register(api);
        RetailFamily.register(api);
        ReportFamily.register(api);
    }

    public static synchronized void start() {
        if (started)
            return;
        started = true;
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(address(), PORT), 50);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            api = new Api();
            families(api);
            Seed.load(api);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", StandinServer::handle);
        server.setExecutor(pool());
        server.start();
        try {
            HttpServer files = HttpServer.create(new InetSocketAddress(address(), 80), 50);
            files.createContext("/", StandinServer::handle);
            files.setExecutor(pool());
            files.start();
        } catch (IOException e) {
            // not root, or taken: the files stay on 19090 only
        }
        try {
            if (System.getProperty("javax.net.ssl.keyStore") != null) {
                HttpsServer files = HttpsServer.create(new InetSocketAddress(address(), 443), 50);
                files.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
                files.createContext("/", StandinServer::handle);
                files.setExecutor(pool());
                files.start();
            }
        } catch (Exception e) {
            // not root, taken or no key: no https
        }
        Udp.start(UDP_PORT);
    }

    /** The address HOST names on this machine (the tests' hosts file maps it to a loopback address). */
    static InetAddress address() {
        try {
            return InetAddress.getByName(HOST);
        } catch (IOException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    public static Api api() {
        return api;
    }

    private static ExecutorService pool() {
        return Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
    }

    static void handle(HttpExchange ex) {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            if (path.toLowerCase().startsWith("/api/")) {
                String route = path.substring(5).toLowerCase().replaceAll("/+$", "");
                if (route.endsWith(".do"))
                    route = route.substring(0, route.length() - 3);
                JSONObject reply = api.call(route, new String(body, StandardCharsets.UTF_8));
                send(ex, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equalsIgnoreCase("/update/version.xml")) {
                send(ex, "text/xml;charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><info><version>" + updateVersion
                        + "</version><url>http://" + HOST + ":" + PORT + "/update/evydress.apk</url>"
                        + "<description>新版本 " + updateVersion + "</description></info>").getBytes(StandardCharsets.UTF_8));
            } else {
                Files.handle(ex, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        ex.getResponseBody().write(data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[standin] http://" + HOST + ":" + PORT + "/api/  udp " + UDP_PORT + "  account demo, ADMIN / 123456");
        Thread.currentThread().join();
    }
}
