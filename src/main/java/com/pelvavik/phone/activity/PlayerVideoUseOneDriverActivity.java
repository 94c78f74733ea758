/*
 * Shows a video named by the launching intent: if the file already exists under the external video
 * folder it is handed to a player through ACTION_VIEW, otherwise, when a network is available, it
 * is downloaded with OkHttpUtils behind a progress dialog, then played, and the activity finishes.
 * The download callbacks share mDialog and downloadingFlag with the activity, and the request tag
 * lets onDestroy cancel it. A second route enqueues the file with the system DownloadManager and
 * keeps lastDownloadId, which a completion receiver and a content observer both pass to
 * queryDownloadStatus for logging.
 */
package com.pelvavik.phone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.pelvavik.phone.R;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.FileUtils;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.PathUtils;
import com.pelvavik.phone.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class PlayerVideoUseOneDriverActivity extends Activity {
    private static String TAG = PlayerVideoUseOneDriverActivity.class.getSimpleName();
    private Context mContext;
    private String fileSavePath = "",destFileName;
    private Dialog dialog;
    private Dialog mDialog;
    private String downloadImageUrl = "";

    /**
     * Starts an asynchronous GET that writes into savePath/fileName and returns at once; results
     * arrive only through the callbacks below.
     */
    private void downloadFile(String url,final String savePath, final String fileName){
        FileCallBack fileCallBack = new FileCallBack(savePath,fileName){

            @Override
            public void onResponse(File response,int id) {
                // The flag is cleared and the dialog dismissed before the file is handed off. The
                // activity then finishes whether or not a player was found.
                downloadingFlag = false;
                DialogUtils.dismissDialog(mDialog);
                Logger.debug("ONE_DRIVER", TAG + ">>>onResponse()>>>" + "File:" + response.getAbsolutePath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(response);
                intent.setDataAndType(uri,"video/*");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }else{
                    ToastUtil.showCenterToast(mContext,getString(R.string.text_tip_install_video_player));
                }

                finish();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                DialogUtils.dismissDialog(mDialog);
                downloadingFlag = false;
                // A cancelled call, such as one stopped by cancelTag in onDestroy, is only logged.
                // Any other failure shows the load_error toast.
                if(call.isCanceled()) {
                    Logger.debug("ONE_DRIVER", TAG + ">>>onError()>>>" + "call.isCanceled():" + call.isCanceled());
                }else{
                    ToastUtil.showCenterToast(mContext, getString(R.string.load_error));
                }
                // The partial file is removed on every error because initData checks only whether
                // the path exists, so a leftover fragment would be opened as a finished video on
                // the next launch.
                FileUtils.deleteFilePath(savePath+File.separator+fileName);
                finish();
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                downloadingFlag = true;
                //检查界面是否销毁，否则会出现窗口泄漏异常
                if(!((Activity) mContext).isDestroyed()){
                    // progress is a fraction from 0 to 1, so 0.457f becomes (int)45.7 = 45 and
                    // shows ":45%". The returned dialog replaces mDialog, and that field is what
                    // the next update and dismissDialog receive.
                    mDialog = DialogUtils.showOrUpdateProgress(mContext,mDialog,getString(R.string.loading_progress) + ":" + (int) (progress * 100) + "%");

                }
                Logger.debug("ONE_DRIVER", TAG + ">>>inProgress()>>>" + "thread-name:" + Thread.currentThread().getName() + "\n progress:" + progress + "\n total:" + total);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                downloadingFlag = true;
                Logger.debug("ONE_DRIVER", TAG + ">>>onBefore()>>>" + ":");
                // Shows the first dialog before any bytes arrive, so the user sees feedback while
                // the connection opens.
                mDialog = DialogUtils.showOrUpdateProgress(mContext,mDialog,getString(R.string.loading_with_point));
            }

        };
        // Here this is the activity, not the callback, because the anonymous class has already
        // closed; it matches the cancelTag(this) call in onDestroy.
        OkHttpUtils.get().url(url)//下载链接
                .tag(this)//用于终止下载
                .build().execute(fileCallBack);//回调
    }

    private void initViews() {

    }

    private void registerListener() {
    }

    private DownloadManager dowanloadmanager;
    private long lastDownloadId;
    /**
     * Delegates the download to the system service; the file lands in the public external
     * directory under Constants.videoRelativePath. The enqueue id is stored so the receiver and
     * the observer can query this request.
     */
    private void downloadWithDm(String url,String savePath,String fileName){
        dowanloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //用来设置用于下载时的网络状态
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(true)
                .setDestinationInExternalPublicDir(Constants.videoRelativePath,fileName)
                .setVisibleInDownloadsUi(true);
        lastDownloadId = dowanloadmanager.enqueue(request);
        // 注册广播接收者，监听下载状态
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        DownloadObserver downloadObserver = new DownloadObserver(null);
        Uri mUri = Uri.parse("content://"
                + Environment.getExternalStorageDirectory()+ File.separator+Constants.videoRelativePath);
        getContentResolver().registerContentObserver(mUri, true,downloadObserver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id in the broadcast is only logged, defaulting to 0 when absent; the query below
            // always uses lastDownloadId.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Logger.debug("ONE_DRIVER", TAG + ">>>" + downloadId);
            queryDownloadStatus(dowanloadmanager,lastDownloadId);

        }
    };

    /**
     * Reads the one row matching id and only logs its title, byte counts and status. A null or
     * empty cursor does nothing.
     */
    private void queryDownloadStatus(DownloadManager downManager, long id) {
        int reason = -1;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downManager.query(query);
        Logger.debug("ONE_DRIVER", TAG + ">>>" + "queryDownloadStatus()>>>>>Cursor:" + c);
        if (c != null && c.moveToFirst()) {
            // 获取状态
            int downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
            //获取任务名称
            int titleIndex = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
            // 获取文件大小
            int sizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            // 获取下载了多少个字节
            int downIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            String title = c.getString(titleIndex);
            int size = c.getInt(sizeIndex);
            int downSize = c.getInt(downIndex);
            StringBuilder builder = new StringBuilder();
            builder.append(title + "\n");
            builder.append("Downloaded " + downSize + " / " + size);
            Logger.debug("ONE_DRIVER", TAG + ">>>:" + builder.toString());

            switch (downloadStatus) {
                case DownloadManager.STATUS_PAUSED:
                    Logger.debug("ONE_DRIVER", TAG + ">>>:" + "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Logger.debug("ONE_DRIVER", TAG + ">>>:" + "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    Logger.debug("ONE_DRIVER", TAG + ">>>:" + "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Logger.debug("ONE_DRIVER", TAG + ">>>:" + "下载完成");
                    break;
                case DownloadManager.STATUS_FAILED:
                    Logger.debug("ONE_DRIVER", TAG + ">>>:" + "STATUS_FAILED");
                    // A failed request is removed from DownloadManager, which also deletes its
                    // partial download.
                    downManager.remove(id);//删除已经下载的内容
                    break;
            }
        }
    }

    /**
     * True from onBefore until onResponse or onError.
     */
    private boolean downloadingFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video_use_onedriver);
        // Must be set before initData, whose toasts and download callbacks use mContext.
        mContext = this;
        initViews();
        initData();
        registerListener();
    }

    /**
     * Chooses one of three cases: play an existing local file, report no network, or download.
     */
    private void initData() {
        downloadingFlag = false;
        fileSavePath = PathUtils.getExternalRootPath(this)+File.separator+ Constants.videoRelativePath;
        String downloadUrl = getIntent().getStringExtra(Constants.downloadUrlExtraKey);
        destFileName =getIntent().getStringExtra(Constants.fileNameExtraKey);
        Logger.debug("ONE_DRIVER",TAG+">>initData()>>>downloadUrl:"+downloadUrl+"\n,destFileName:"+destFileName);
        File file = new File(fileSavePath,destFileName);
        //本地已存在该文件
        if (FileUtils.pathExists(fileSavePath+File.separator+destFileName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri,"video/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }else{
                ToastUtil.showCenterToast(mContext,getString(R.string.text_tip_install_video_player));
            }

            // Finishing right after the handoff leaves the player in front instead of this screen.
            finish();
        } else if (!NetworkUtil.isNetworkAvailable(this)) { //无本地文件，且无网络
            // With no file and no network, only a toast is shown and the activity stays open on
            // its layout.
            ToastUtil.showCenterToast(mContext,getString(R.string.net_not_connect));

        } else {  //无本地文件，但有网络
            downloadFile(downloadUrl,fileSavePath,destFileName);
        }
    }

    class DownloadObserver extends ContentObserver {
        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            queryDownloadStatus(dowanloadmanager,lastDownloadId);
            Logger.debug("ONE_DRIVER", TAG + ">>>" + "onChange()>>>>>:");

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("ONE_DRIVER", TAG + ">>>" + "onPause():");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("ONE_DRIVER", TAG + ">>>" + "onStop():");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any download tagged with this activity, so its onError sees a cancelled call and
        // only logs.
        OkHttpUtils.getInstance().cancelTag(this);
        Logger.debug("ONE_DRIVER", TAG + ">>>" + "onDestroy():");


    }
}
