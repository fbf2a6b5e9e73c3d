/*
 * Returns the host address of the first non-loopback address found on the device's network
 * interfaces, or null if there is none or the lookup fails.
 */
package com.velviren.app.util;

import android.support.annotation.Nullable;

import com.velviren.app.MyCrashlytics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class IpUtil {
    @Nullable
    public static String getMobileIPAddress() {
        try {
            // Interfaces and addresses are walked in the order the system lists them, so the
            // result may be an IPv4 or an IPv6 address.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and falls through to the null return instead of propagating.
            MyCrashlytics.INSTANCE.logException(e);
        }
        return null;
    }
}
