/*
 * Reports whether an HTTP proxy is set, reading the JVM proxy system properties on API 14 and
 * later and android.net.Proxy before that.
 */
package com.talnevio.repairbook.util;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

public class AppUtils {

    private boolean isWifiProxy(Context context) {

        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            // A missing port property becomes -1, so the final check fails; a non-numeric value
            // makes parseInt throw NumberFormatException.
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        // True only when the host is non-empty and the port is not -1.
        return (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1);
    }
}
