/*
 * Keeps a context, an instance and a SharedPreferences handle in static fields. init must run once
 * first, because putInt calls init again with the saved context, and that call throws
 * NullPointerException while the context is still null.
 */
package com.talnovan.android.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private static PreferenceStore instance;

    private static Context context;

    public static PreferenceStore init(Context context) {
        PreferenceStore.context = context;
        instance = new PreferenceStore();
        prefs = context.getSharedPreferences("KanCart", Context.MODE_MULTI_PROCESS);
        return instance;
    }

    private static SharedPreferences prefs;


    public static void putInt(String key, int value) {
        init(context);
        if (prefs != null) {
            // commit writes synchronously before putInt returns.
            prefs.edit().putInt(key, value).commit();
        }
    }

}
