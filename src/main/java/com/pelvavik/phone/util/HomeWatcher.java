/*
 * Turns the system's close-system-dialogs broadcast into home-key callbacks. The receiver is
 * registered on the given Context only between startWatch and stopWatch, and the watching flag
 * makes repeated calls to either one do nothing. The listener can be set or replaced at any time,
 * because the receiver reads it on each broadcast.
 */
package com.pelvavik.phone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells the listener when the user presses the home key (or holds it for the recent apps), from
 * the system's close-system-dialogs broadcast. It listens between startWatch and stopWatch.
 */
public class HomeWatcher {
    private final Context context;
    private HomeWatcherListener listener;
    /**
     * Guards both calls, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean watching;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other reason, and a broadcast without one, is ignored.
            String reason = intent.getStringExtra("reason");
            if (listener == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                listener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setListener(HomeWatcherListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            // Registered on the Context given to the constructor, so that Context must still be
            // alive when stopWatch runs.
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            context.unregisterReceiver(receiver);
            watching = false;
        }
    }

    public interface HomeWatcherListener {
        void onHomePressed();

        void onHomeLongPressed();
    }
}
