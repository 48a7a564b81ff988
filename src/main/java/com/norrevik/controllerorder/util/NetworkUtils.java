/*
 * Finds a local network address by walking every interface and its addresses in the order the
 * system lists them.
 */
package com.norrevik.controllerorder.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

    /**
     * This machine's first non-loopback address on an interface that is up, IPv4 or IPv6 as asked (an IPv6 address without
     * its zone suffix), or "" when there is none or the interfaces cannot be read.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down are skipped, so a configured but disconnected adapter
                // is never reported.
                if (!networkInterface.isUp())
                    continue;
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress())
                        continue;
                    boolean isIPv4 = address instanceof Inet4Address;
                    // The first match wins, so with several interfaces up the result depends on
                    // enumeration order.
                    if (useIPv4 && isIPv4)
                        return address.getHostAddress();
                    if (!useIPv4 && !isIPv4) {
                        String text = address.getHostAddress();
                        int zone = text.indexOf('%');
                        // e.g. "fe80::1%wlan0" gives "FE80::1": hex digits are upper-cased and the
                        // scope after '%' is dropped.
                        return zone < 0 ? text.toUpperCase() : text.substring(0, zone).toUpperCase();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
}
