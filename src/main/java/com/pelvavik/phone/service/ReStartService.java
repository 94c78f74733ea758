/*
 * Service that opens MainActivity_ with rebootMainActivity set to true. A null start intent opens
 * it at once. An IsLauncherBoot start schedules a Timer task that waits for a network before
 * opening it, and is skipped if agoraLoggedIn is already true. Any other start opens it unless
 * startServiceDefaut is true. Each path goes through startMainActivity, which starts the activity
 * only when the system can resolve the intent.
 */
package com.pelvavik.phone.service;

import gallara.util.AppState;
import gallara.util.LogUtil;
import gallara.util.NetworkUtil;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.pelvavik.phone.MainActivity_;
import com.pelvavik.phone.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class ReStartService extends Service {
    private final String logTag = ReStartService.class.getSimpleName();

    public ReStartService() {
    }

    private void startMainActivity(){
        Intent intent = new Intent(this, MainActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("rebootMainActivity",true);
        Logger.error(logTag, "startActivity-->>>:" + getPackageManager().resolveActivity(intent, PackageManager.GET_INTENT_FILTERS));
        // If the intent resolves to nothing, the call is skipped and no exception is thrown.
        if (getPackageManager().resolveActivity(intent, PackageManager.GET_INTENT_FILTERS) != null){
            startActivity(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(logTag, "onDestroy---->>>>:");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the boot and startServiceDefaut checks and opens MainActivity_
        // directly.
        if (intent == null) {
            LogUtil.debug(logTag, "onStartCommand---->>>>intent:" + intent);
            startMainActivity();
        } else {
            LogUtil.debug(logTag, "Constants.AgoraConfig.LOGIN_AGORA_STATE:" + AppState.Settings.agoraLoggedIn);
            boolean isBootRecevier = intent.getBooleanExtra("IsLauncherBoot",false);
            if (isBootRecevier){
                // Each boot start creates its own Timer, so two boot starts run two independent
                // waiting loops.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Checks every 2 s on the Timer thread, with no upper bound. It stops only
                        // when a network is connected or agoraLoggedIn becomes true.
                        while (!AppState.Settings.agoraLoggedIn) {
                            boolean connected = NetworkUtil.isNetworkConnected(getApplicationContext());
                            if (connected) {
                                // break ends the loop even though agoraLoggedIn may still be
                                // false, so MainActivity_ is started at most once per task.
                                startMainActivity();
                                break;
                            } else {
                                LogUtil.debug(logTag, "isConnectedToNetwork:" + connected);
                                SystemClock.sleep(2000);
                            }
                        }
                    }
                };
                // The first check runs 2 s after scheduling, and only if agoraLoggedIn is still false.
                if (!AppState.Settings.agoraLoggedIn){
                    timer.schedule(task, 2000);
                }
            } else {
                boolean startServiceDefaut = intent.getBooleanExtra("startServiceDefaut", false);
                LogUtil.debug(logTag, "onStartCommand---->>>>flags:" + flags + ",startId:" + startId + ",startServiceDefaut:" + startServiceDefaut);
                // A missing extra reads as false, so the activity opens unless startServiceDefaut
                // is explicitly true.
                if (!startServiceDefaut) {
                    startMainActivity();
                }
            }
        }
        // Boot, null and plain starts all return the same restart mode.
        return START_STICKY_COMPATIBILITY;
    }
}
