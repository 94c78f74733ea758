package com.pelvavik.phone.app;

import android.app.Application;
import android.content.Intent;

import com.pelvavik.phone.service.ReStartService;
import com.pelvavik.phone.service.UploadCrashLogService;

/**
 * The app's own start hook, run from AgoraApplication.onCreate.
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init(Application application) {
        // startServiceDefaut keeps the main screen closed now; the sticky service opens it when the
        // system brings the service back after a kill.
        Intent restart = new Intent(application, ReStartService.class);
        restart.putExtra("startServiceDefaut", true);
        application.startService(restart);
        // Uploads the crash logs left in Constants.Dirs.crashDir, then stops.
        application.startService(new Intent(application, UploadCrashLogService.class));
    }
}
