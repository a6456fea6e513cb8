package com.evmedex.standin;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the app's backend: the push/print UDP service (the login's pushserip:pushserport).
 * It records every datagram (the app's PrintActivity sends "*prtgo={...}" through UDPClient) and
 * answers a print command with "*prtok=" + the same JSON, as a print station that took the job;
 * it prints nothing. push() sends a message (e.g. "*megcount=3") to every phone heard from.
 */
public class Udp {
    private static final List<String> RECEIVED = new ArrayList<>();
    private static final Set<SocketAddress> CLIENTS = new LinkedHashSet<>();
    private static DatagramSocket socket;

    static void start(int port) {
        try {
            socket = new DatagramSocket(new InetSocketAddress(StandinServer.address(), port));
        } catch (Exception e) {
            return;
        }
        Thread t = new Thread(Udp::listen, "standin-udp");
        t.setDaemon(true);
        t.start();
    }

    private static void listen() {
        byte[] buf = new byte[4096];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String text = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8);
                System.out.println("[standin] udp " + p.getSocketAddress() + ": " + text);
                synchronized (Udp.class) {
                    RECEIVED.add(text);
                    CLIENTS.add(p.getSocketAddress());
                }
                if (text.startsWith("*prtgo=")) {
                    byte[] ok = ("*prtok=" + text.substring(7)).getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(ok, ok.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Every datagram received so far, oldest first. */
    public static synchronized List<String> received() {
        return new ArrayList<>(RECEIVED);
    }

    /** The print jobs received so far: the JSON of each "*prtgo=" command. */
    public static List<JSONObject> printJobs() throws Exception {
        List<JSONObject> jobs = new ArrayList<>();
        for (String s : received())
            if (s.startsWith("*prtgo="))
                jobs.add(new JSONObject(s.substring(7)));
        return jobs;
    }

    public static void push(String msg) throws Exception {
        byte[] b = msg.getBytes(StandardCharsets.UTF_8);
        List<SocketAddress> to;
        synchronized (Udp.class) {
            to = new ArrayList<>(CLIENTS);
        }
        for (SocketAddress a : to)
            socket.send(new DatagramPacket(b, b.length, a));
    }
}
