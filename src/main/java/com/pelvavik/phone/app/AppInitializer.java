package com.pelvavik.phone.app;

import android.app.Application;

/**
 * The app's own start hook, run from AgoraApplication.onCreate.
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init(Application application) {
    }
}
