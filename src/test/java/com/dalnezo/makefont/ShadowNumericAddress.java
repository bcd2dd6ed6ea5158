package com.dalnezo.makefont;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** As on a device, a host name is not a numeric address (the JVM host's resolver would call "localhost" one). */
@Implements(InetAddresses.class)
public class ShadowNumericAddress {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("[0-9.]+") || address.contains(":");
    }
}
