package com.evmedex.evydress;

import java.net.InetAddress;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "libcore.net.InetAddressUtils", minSdk = 29, isInAndroidSdk = false)
public class NumericOnlyShadow {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (!address.matches("[0-9.]+") && !address.contains(":")) return null;
        try { return InetAddress.getByName(address); } catch (Exception e) { return null; }
    }
}
