/*
 * Funnels all background work into one shared thread pool and all main-thread work into one
 * Handler on the main Looper. The other method names are aliases.
 */
package com.pelvavik.phone.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread or back on it. The callers use several names for each.
 */
public class ThreadUtils {
    /**
     * The cached pool reuses idle threads and creates new ones when all are busy, with no upper
     * limit.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();
    /**
     * Bound to the main Looper when the class loads, so it can post from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public static void execute(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // When already on the main thread, the runnable runs at once, before this method returns.
        // Otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Unlike runOnUiThread, this always queues, even on the main thread, so the runnable runs
     * after the current work finishes.
     */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
