/*
 * Downloads an update package from a URL given in the start intent, shows its progress in a
 * notification, checks the finished file against an expected MD5 and then opens the package
 * installer. onStartCommand reads the MODE, url and md5 extras and either pauses a running task or
 * calls startDownload. startDownload derives a download key, clears stale records when the target
 * file is missing, posts the notification and registers a listener. The listener callbacks share
 * the service fields notificationBuilder, lastProgress, url and expectedMd5, and all of them post
 * under notification id 0.
 */
package com.pelvavik.phone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.pelvavik.phone.R;
import com.pelvavik.phone.log.LogUtil;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.ToastUtil;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class UpdateService extends Service {
    private String url;
    /**
     * Set by startDownload; while it and notificationBuilder are non-null, a MODE 2 intent pauses
     * this task instead of starting a new one.
     */
    private DownloadTask downloadTask;
    /**
     * Created once by buildNotification and reused by every listener callback, so title and
     * progress changes accumulate on the same builder.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Last percentage posted to the notification; it throttles updates and keeps its value across
     * later startDownload calls on the same service instance.
     */
    private int lastProgress;
    /**
     * Tag for the task in OkDownload and its DownloadManager record, built as url followed by
     * expectedMd5, so the same URL with another checksum gets its own record.
     */
    private String downloadKey;
    /**
     * Hex digest from the "md5" extra; when null or empty, the finished file is installed without
     * a check.
     */
    private String expectedMd5;

    /**
     * Reads the file in 1024-byte chunks into an MD5 digest and returns it as lowercase hex, or
     * null when the path is not a regular file or any step throws.
     */
    public static String computeMd5(File file)
    {
        if (file.isFile())
        {
            MessageDigest digest = null;
            FileInputStream in;
            byte buffer[] = new byte[1024];
            int len;
            try
            {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1)
                {
                    digest.update(buffer, 0, len);
                }
                in.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            // Signum 1 makes the digest read as unsigned, and %032x pads back the leading zeros
            // BigInteger drops, so a digest starting with byte 0x0a still gives 32 characters, not
            // 31.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return String.format("%032x", bigInt);
        }
        return null;
    }

    private void startDownload() {
        try {
            // With no URL nothing is downloaded and no notification is shown.
            if (TextUtils.isEmpty(url)) {
                LogUtil.logInfo("AppUpdate", "url is empty ,service return");
                return;
            }
            downloadKey = url + expectedMd5;
            String updateDir = Constants.updateDir;
            // The local file name is the last path segment, so "a/b/app.apk" is saved as "app.apk"
            // under Constants.updateDir, with any query string kept in the name.
            String[] urls = url.split("/");
            // split never returns null; the array is empty only when url consists solely of
            // slashes, which leads to the URL error toast.
            if (urls != null && urls.length > 0) {
                String fileName = urls[urls.length - 1];
                final File updateFile = new File(updateDir + File.separator + fileName);
                // A missing local file means any saved progress for this key is stale, so its
                // record and task are dropped and the download starts from zero instead of
                // resuming into a new empty file.
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                    Progress progress = DownloadManager.getInstance().get(downloadKey);
                    if (progress != null) {
                        DownloadManager.getInstance().delete(progress.tag);
                        OkDownload.getInstance().removeTask(progress.tag);
                    }
                }

                NotificationManager  notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The notification is posted before the download starts, so it shows at once with
                // an indeterminate bar.
                buildNotification();

                Notification mNotification = notificationBuilder.build();

                // Swiping the notification away starts this service with MODE 2, which pauses the
                // running task.
                mNotification.deleteIntent = android.app.PendingIntent.getService(this, 0,
                        new Intent(this, UpdateService.class).setAction("ACTION_DELETE").putExtra("MODE", 2),
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT);
                notificationManager.notify(0, mNotification);

                // Tasks for all records saved by DownloadManager are restored into OkDownload
                // before this key is requested.
                OkDownload.getInstance().restore(DownloadManager.getInstance().getAll());
                downloadTask = OkDownload.request(downloadKey, new GetRequest<File>(url)).folder(updateDir)
                        .register(new DownloadListener(downloadKey) {
                            @Override
                            public void onProgress(Progress progress) {


                                long size = progress.currentSize;
                                long total = progress.totalSize;
                                LogUtil.logInfo("AppUpdate","progressL："+size+" total:"+total);
                                // fraction runs from 0 to 1 and is truncated to a whole percent,
                                // so 0.456 becomes 45.
                                int progresslevel = (int) (progress.fraction * 100);
                                // The notification is reposted only while lastProgress is 0, when
                                // the percentage rises, or once size reaches total, not on every
                                // chunk; for example 45 after 45 is skipped.
                                if (lastProgress == 0 || lastProgress < progresslevel || size >= total) {
                                    Log.i("AppUpdate", "update present:" + progresslevel);
                                    // At 100 percent the bar is full, the notification stops being
                                    // ongoing, and tapping it opens the installer for updateFile.
                                    if (progresslevel >= 100) {
                                        notificationBuilder.setContentTitle(getString(R.string.str_file_downloading_complete));
                                        notificationBuilder.setProgress(100, 100, false);
                                        Uri uri = Uri.fromFile(updateFile);
                                        // 安装apk
                                        Intent installIntent = new Intent(
                                                Intent.ACTION_VIEW);
                                        installIntent.setDataAndType(uri,
                                                "application/vnd.android.package-archive");
                                        notificationBuilder.setContentIntent(android.app.PendingIntent.getActivity(getApplicationContext(),
                                                0, installIntent, 0));
                                        notificationBuilder.setOngoing(false);
                                    } else {
                                        notificationBuilder.setProgress(100, progresslevel, false);
                                        notificationBuilder.setContentTitle(getString(R.string.str_file_downloading) + ": " + progresslevel + "%");
                                    }
                                    lastProgress = progresslevel;
                                    notificationManager.notify(0, notificationBuilder.build());
                                }
                            }

                            @Override
                            public void onError(Progress progress) {
                                LogUtil.logInfo("AppUpdate","download onError;"+progress.exception.getMessage()+" start position :"+progress.currentSize);
                                ToastUtil.showTextToast(getString(R.string.str_file_downloading_err) + progress.exception.getMessage());
                                if(progress!=null && progress.exception instanceof  java.net.SocketException){
                                    notificationBuilder.setContentTitle(getString(R.string.str_update_net_err));
                                    notificationBuilder.setContentIntent(android.app.PendingIntent.getService(UpdateService.this, 0,
                                            new Intent(UpdateService.this, UpdateService.class).setAction("ACTION_DEFAULT").putExtra("MODE", 1).putExtra("url", url).putExtra("md5", expectedMd5),
                                            0));
                                    notificationManager.notify(0, notificationBuilder.build());
                                }
                                else {
                                    cancelDownload(progress.tag);
                                }
                            }

                            @Override
                            public void onFinish(File t, Progress progress) {
                                handleFinishedFile(t, progress);
                            }

                            // The file is installed only when no checksum was given or the hex
                            // strings match without regard to case; on a mismatch the file is
                            // deleted and the notification is left as it was.
                            public void handleFinishedFile(File file, Progress progress) {
                                LogUtil.logInfo("AppUpdate","download onFinish");
                                String fileMd5 = computeMd5(file);
                                if (!TextUtils.isEmpty(expectedMd5) && !TextUtils.equals(fileMd5.toLowerCase(), expectedMd5.toLowerCase())) {
                                    LogUtil.logInfo("AppUpdate","md5 fail local:"+fileMd5+" service:"+expectedMd5);
                                    ToastUtil.showTextToast(getString(R.string.str_file_md5_fail));
                                    if (file.exists()) {
                                        boolean re = file.delete();
                                    LogUtil.logInfo("AppUpdate","file delete:"+re);
                                    }
                                    return;
                                }
                                LogUtil.logInfo("AppUpdate","md5 access local:"+fileMd5+" service:"+expectedMd5);
                                Uri uri = Uri.fromFile(file);
                                Intent installIntent = new Intent(
                                        Intent.ACTION_VIEW).setDataAndType(uri,
                                        "application/vnd.android.package-archive").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(installIntent);
                                // The progress notification is removed once the installer has been
                                // launched.
                                notificationManager.cancel(0);
                            }

                            @Override
                            public void onStart(Progress progress) {
                                LogUtil.logInfo("AppUpdate","download onFinish");
                            }

                            @Override
                            public void onRemove(Progress progress) {
                                LogUtil.logInfo("AppUpdate","download onRemove");
                            }
                        });
                downloadTask.start();
            } else
                ToastUtil.showTextToast(getString(R.string.str_url_error));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logInfo("AppUpdate",getString(R.string.str_update_err) + ":" + e.getMessage());
            ToastUtil.showTextToast(getString(R.string.str_update_err) + ":" + e.getMessage());
            cancelDownload(downloadKey);
        }
    }

    /**
     * Removes both the persisted DownloadManager record and the OkDownload task for the tag, so a
     * later request with the same tag starts from zero.
     */
    private void cancelDownload(String tag) {
        DownloadManager.getInstance().delete(tag);
        OkDownload.getInstance().removeTask(tag);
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
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LogUtil.logInfo("AppUpdate", "service onStartCommand ");
        if (!isNetworkAvailable(getApplicationContext())) {
            ToastUtil.showTextToast(getString(R.string.network_error));
            LogUtil.logInfo("AppUpdate", "no network, check it");
            return super.onStartCommand(intent, flags, startId);
        }
        if (intent != null) {
            int mode = intent.getIntExtra("MODE", 1);
            if (2 == mode) {
                if (downloadTask != null && notificationBuilder != null)
                    downloadTask.pause();
                else {
                    url = intent.getStringExtra("url");
                    expectedMd5 = intent.getStringExtra("md5");
                    startDownload();
                }
            } else {
                url = intent.getStringExtra("url");
                expectedMd5 = intent.getStringExtra("md5");
                startDownload();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * True only when there is an active network and it reports itself available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
        return netWorkInfo != null && netWorkInfo.isAvailable();
    }

    /**
     * The builder is created once, but each call resets the title, ticker and indeterminate bar,
     * so a restarted download first shows the plain downloading state again.
     */
    private void buildNotification() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.mipmap.applogo_b).setSound(null).setContentIntent(null).setOngoing(false);
        }
        notificationBuilder.setContentTitle(getString(R.string.str_file_downloading)).setTicker(getString(R.string.str_file_downloading)).setProgress(100, 0, true);
        notificationBuilder.setDeleteIntent(android.app.PendingIntent.getService(this, 0,
                new Intent(this, UpdateService.class).setAction("ACTION_DELETE").putExtra("MODE", 2),
                android.app.PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
