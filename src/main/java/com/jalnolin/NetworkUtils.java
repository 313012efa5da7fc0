package com.jalnolin;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * The device's own IP address, read from its network interfaces, for requests that report the
 * client address. Callers name the one lookup in several ways; all of them lead to getIpAddress.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * First non-loopback address of an interface: IPv4 when useIPv4 is true, else IPv6 without its
     * zone suffix. Gives "" when there is none or the interfaces can't be read.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    String host = address.getHostAddress();
                    boolean isIPv4 = host.indexOf(':') < 0;
                    if (useIPv4 && isIPv4) {
                        return host;
                    }
                    if (!useIPv4 && !isIPv4) {
                        int zone = host.indexOf('%');
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase();
                    }
                }
            }
        } catch (Exception ignored) {
            // No readable interface: the caller gets "" and uses its own fallback.
        }
        return "";
    }

    public static String getLocalIpAddress(boolean useIPv4) {
        return getIpAddress(useIPv4);
    }

    public static String getLocalIp(boolean useIPv4) {
        return getIpAddress(useIPv4);
    }

    public static String getDeviceIp(boolean useIPv4) {
        return getIpAddress(useIPv4);
    }

    public static String getClientIp(boolean useIPv4) {
        return getIpAddress(useIPv4);
    }
}
