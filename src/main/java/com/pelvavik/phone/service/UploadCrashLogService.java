/*
 * Uploads each file in the crash log directory to a fixed HTTP endpoint and deletes a file once
 * the server sends back a response. onStartCommand moves the work to a background thread, where
 * uploadCrashLogs checks connectivity, makes sure the directory exists and posts the files one at
 * a time. A failed upload leaves its file in place for a later run.
 */
package com.pelvavik.phone.service;

import gallara.core.AgoraApplication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.FileUtils;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.ThreadUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCrashLogService extends Service {


    /**
     * Tag for Logger calls, set to the simple class name.
     */
    private final String logTag;

    public UploadCrashLogService() {
        logTag = UploadCrashLogService.class.getSimpleName();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The loop sleeps between uploads, so it runs on a background thread rather than the main
        // thread that delivers Service callbacks.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                uploadCrashLogs();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void uploadCrashLogs() {
        Logger.debug(logTag, ">>>>checkCrashLogFilesTimer()>>>isNetworkConnected>:" + NetworkUtil.isNetworkConnected(AgoraApplication.getInstance()));
        // With no network, or if the directory cannot be created, the method returns without
        // calling stopSelf, so the service is not stopped here.
        if (NetworkUtil.isNetworkConnected(AgoraApplication.getInstance())) {
            if (FileUtils.createDirectoryPath(Constants.Dirs.crashDir)) {
                File file = new File(Constants.Dirs.crashDir);
                File[] mFilesArrays = file.listFiles();
                if (mFilesArrays != null) {
                    for (int i = 0; i < mFilesArrays.length; i++) {
                        uploadCrashFile(mFilesArrays[i]);
                        // Two seconds pass between files, so five crash files take about ten
                        // seconds in all.
                        SystemClock.sleep(2 * 1000);
                    }
                    stopSelf();
                } else {
                    stopSelf();
                }
            }
        }
    }

    /**
     * Files that no longer exist are skipped; otherwise the file is sent as a multipart part named
     * "files" with its own file name.
     */
    private void uploadCrashFile(final File file) {
        Logger.debug(logTag, ">>>>uploadCrashFile()>>>");
        if (FileUtils.exists(file)) {
            Logger.debug(logTag, ">>>>uploadCrashFile()>>>\n getAbsolutePath:" + file.getAbsolutePath() + "\n file.getName():" + file.getName());
            OkHttpUtils.post().addFile("files", file.getName(),
                    file).url("http://log.upload-host.example/upload").build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    Logger.debug(logTag, ">>>>uploadCrashFile()>>onResponse>>>\n id:" + id + "\n response:" + response);
                    // The body is parsed only to log its Message and Status fields; a body that is
                    // not JSON is logged as well.
                    try {
                        JSONObject jObj = new JSONObject(response);
                        if (jObj != null) {
                            Logger.debug(logTag, ">>>>uploadCrashFile()>>onResponse>>>\n Message:" + jObj.get("Message") + "\n Status:" + jObj.getInt("Status"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.debug(logTag, ">>>>uploadCrashFile()>>JSONException:" + e.getMessage());
                    }
                    // The file is deleted after any response, whatever the parsed Status says.
                    FileUtils.deleteFile(file);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.debug(logTag, logTag + ">>>>uploadCrashFile()>>onError>>>\n id:" + id + "\n Exception:" + e.getMessage());
                }
            });
        }
    }
}
