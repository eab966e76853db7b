/*
 * Works out which IP versions the device can use, taking the configured stack first and otherwise
 * scanning the local addresses into a bit mask.
 */
package com.tencent.itop.httpdns.base;

import com.tencent.itop.httpdns.core.config.Config;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network stack: 1 IPv4, 2 IPv6, 3 dual stack
 */
public final class NetworkStack {

    /**
     * The stack the game set at init, or (when it set none) the one the device's addresses show
     */
    public static int getCurrent() {
        int stack = Config.getNetworkStack();
        // 0 means no stack was configured.
        if (stack != 0) {
            return stack;
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        // The bits combine, so an IPv4 address plus a global IPv6 address give 1 |
                        // 2 = 3, dual stack. With no usable address, or after a SocketException,
                        // the result stays 0.
                        stack |= address instanceof Inet4Address ? 1 : 2;
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return stack;
    }
}
