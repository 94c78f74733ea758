/*
 * Sets up process-wide state when the app process starts. It registers a receiver for
 * connectivity-change broadcasts, publishes the application context in a static field and
 * initialises the preferences helper; onTerminate unregisters the receiver.
 */
package com.pelvavik.context;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.pelvavik.phone.receiver.ConnectionChangeReceiver;
import com.pelvavik.phone.util.PrefsUtil;

public class PelvavikApplication extends Application {
    ConnectionChangeReceiver connectionReceiver;
    /**
     * Static so that code without its own Context can reach the application context; it stays null
     * until onCreate has run.
     */
    public static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        registerConnectionReceiver();
        appContext = getApplicationContext();

        // A failure while initialising the preferences helper is only printed, so startup
        // continues without it.
        try {
            PrefsUtil.getInstance(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterConnectionReceiver();
    }

    private void registerConnectionReceiver() {
        // The same receiver instance is kept in the field so unregisterConnectionReceiver can
        // remove exactly what was registered here.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionReceiver = new ConnectionChangeReceiver();
        registerReceiver(connectionReceiver, filter);
    }

    private void unregisterConnectionReceiver() {
        unregisterReceiver(connectionReceiver);
    }
}
