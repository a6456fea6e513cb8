package com.evmedex.standin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SMS service behind the app's backend: send() makes a 6-digit code for a mobile
 * and only logs it ("[standin] SMS <mobile>: <code>"); a test reads it with last().
 */
public class Sms {
    private static final Map<String, String> CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static synchronized String send(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(mobile, code);
        System.out.println("[standin] SMS " + mobile + ": " + code);
        return code;
    }

    /** The last code sent to the mobile, or null. */
    public static synchronized String last(String mobile) {
        return CODES.get(mobile);
    }

    public static synchronized boolean check(String mobile, String code) {
        return code != null && code.equals(CODES.get(mobile));
    }
}
