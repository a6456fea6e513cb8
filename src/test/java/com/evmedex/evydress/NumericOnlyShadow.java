/*
 * Replaces the platform's numeric-address check in tests. A string holding anything besides digits
 * and dots, and no colon, is reported as not numeric by returning null. Any other string is
 * resolved with InetAddress.getByName, and a failure there also yields null.
 */
package com.evmedex.evydress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;

/**
 * Test shadow of libcore.net.InetAddressUtils: only literal addresses parse as numeric, so the OSS
 * SDK takes files.example for a host name (CNAME endpoint) and sends PUT /key, as on a device.
 */
@Implements(className = "libcore.net.InetAddressUtils", minSdk = 29, isInAndroidSdk = false)
public class NumericOnlyShadow {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (!address.matches("[0-9.]+") && !address.contains(":"))
            return null;
        try {
            return InetAddress.getByName(address);
        } catch (Exception e) {
            return null;
        }
    }
}
