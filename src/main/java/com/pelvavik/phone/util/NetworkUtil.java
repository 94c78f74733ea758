/*
 * Answers three questions: is there a connection, is it mobile, is it Wi-Fi. The aliases just
 * forward, so each question has one body. The general check is delegated to
 * gallara.util.NetworkUtil. The mobile and Wi-Fi checks read the active NetworkInfo through
 * activeNetwork.
 */
package com.pelvavik.phone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device. The callers use several names for the same three questions.
 */
public class NetworkUtil {

    /**
     * getActiveNetworkInfo returns null when there is no active network, and every caller here
     * checks for that.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        // The body that isConnected and isNetworkAvailable both call.
        return gallara.util.NetworkUtil.isNetworkConnected(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * ConnectivityManager's type of the active network (TYPE_MOBILE 0, TYPE_WIFI 1), -1 without one.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // For example, on Wi-Fi this returns 1, and in airplane mode it returns -1.
        return info == null ? -1 : info.getType();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Both conditions must hold: a mobile network that is still connecting reports false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isMobileNetwork(Context context) {
        return isMobileConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiNetwork(Context context) {
        return isWifiConnected(context);
    }
}
