/*
 * Thin wrappers that send a tagged message to Android's debug or error log.
 */
package com.pelvavik.phone.util;

import android.util.Log;

public class Logger {

    public static void debug(String TAG, String log){
        Log.d(TAG, log);
    }

    public static void error(String TAG, String log){
        Log.e(TAG, log);
    }
}
