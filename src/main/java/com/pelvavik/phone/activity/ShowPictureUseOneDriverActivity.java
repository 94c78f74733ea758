/*
 * Shows a picture named by the launching intent: an existing file under the external photo folder
 * is loaded straight into the zoom view, otherwise, with a network, it is downloaded through
 * OkHttpUtils behind a progress dialog and then loaded. Unlike the video screen, the activity
 * stays open after success or failure. downloadingFlag, set by the download callbacks, gates the
 * share button, and the request tag lets onDestroy cancel the download.
 */
package com.pelvavik.phone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelvavik.phone.R;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.FileUtils;
import com.pelvavik.phone.util.ImageLoader;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.PathUtils;
import com.pelvavik.phone.util.ShareUtil;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.view.ZoomImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class ShowPictureUseOneDriverActivity extends Activity {
    private static String TAG = ShowPictureUseOneDriverActivity.class.getSimpleName();
    private Context mContext;
    private String photoSavePath = "",destFileName;
    private Dialog mDialog;
    private String downloadImageUrl = "";

    /**
     * Asynchronous GET into savePath/fileName; the callbacks update mDialog and downloadingFlag
     * and display the result in zoom_mage_view.
     */
    private void downloadFile(String url,final String savePath, final String fileName){
        FileCallBack fileCallBack = new FileCallBack(savePath,fileName){

            @Override
            public void onResponse(File response,int id) {
                downloadingFlag = false;
                DialogUtils.dismissDialog(mDialog);
                Logger.debug("ONE_DRIVER", TAG + ">>>onResponse()>>>" + "File:" + response.getAbsolutePath());
                ImageLoader.loadImage(mContext,response.getAbsolutePath(),zoom_mage_view);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                DialogUtils.dismissDialog(mDialog);
                downloadingFlag = false;
                if(call.isCanceled()) {
                    Logger.debug("ONE_DRIVER", TAG + ">>>onError()>>>" + "call.isCanceled():" + call.isCanceled());
                }else{
                    ToastUtil.showCenterToast(mContext, getString(R.string.load_error));
                }
                // Deletes the partial file so initData, which checks only existence, does not load
                // it as a complete picture on the next launch.
                FileUtils.deleteFilePath(savePath+File.separator+fileName);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                downloadingFlag = true;
                //检查界面是否销毁，否则会出现窗口泄漏异常
                if(!((Activity) mContext).isDestroyed()){
                    // For example, progress 0.82f shows ":82%". The returned dialog is kept in
                    // mDialog for the next update and for dismissal.
                    mDialog = DialogUtils.showOrUpdateProgress(mContext,mDialog,getString(R.string.loading_progress) + ":" + (int) (progress * 100) + "%");

                }
                Logger.debug("ONE_DRIVER", TAG + ">>>inProgress()>>>" + "thread-name:" + Thread.currentThread().getName() + "\n progress:" + progress + "\n total:" + total);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                downloadingFlag = true;
                Logger.debug("ONE_DRIVER", TAG + ">>>onBefore()>>>" + ":");
                mDialog = DialogUtils.showOrUpdateProgress(mContext,mDialog,getString(R.string.loading_with_point));
            }

        };
        OkHttpUtils.get().url(url)//下载链接
                .tag(this)//用于终止下载
                .build().execute(fileCallBack);//回调
    }

    private ImageView iv_back,iv_share;
    private ZoomImageView zoom_mage_view;

    private void initViews() {
        zoom_mage_view = findViewById(R.id.zoom_mage_view);
        iv_share = findViewById(R.id.iv_share);
        iv_back = findViewById(R.id.iv_back);
    }

    private void registerListener() {
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a download is running the share is refused, so a partly written file is
                // never shared.
                if(downloadingFlag){
                    ToastUtil.showCenterToast(mContext,getString(R.string.image_loading_try_later_to_share));

                }else if (!NetworkUtil.isNetworkAvailable(mContext)) { //无网络
                    ToastUtil.showCenterToast(mContext,getString(R.string.net_not_connect));
                }else {
                    //存在本地文件则分享
                    if (FileUtils.pathExists(photoSavePath+File.separator+destFileName)) {
                        ShareUtil.shareContent(mContext, "", "", "", "", photoSavePath+File.separator+destFileName);
                    }else{
                        ToastUtil.showCenterToast(mContext,getString(R.string.text_no_file_cannot_share));
                    }

                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
    /**
     * True from onBefore until onResponse or onError; read by the share button.
     */
    private boolean downloadingFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture_use_onedriver);
        mContext = this;
        initViews();
        initData();
        registerListener();
    }

    private void initData() {
        downloadingFlag = false;
        photoSavePath = PathUtils.getExternalRootPath(this)+ Constants.photoRelativePath;
        String downloadUrl = getIntent().getStringExtra(Constants.downloadUrlExtraKey);
        destFileName =getIntent().getStringExtra(Constants.fileNameExtraKey);
        Logger.debug("ONE_DRIVER",TAG+">>initData()>>>downloadUrl:"+downloadUrl+"\n,destFileName:"+destFileName);
        File file = new File(photoSavePath,destFileName);
        //本地已存在该文件
        if (FileUtils.pathExists(photoSavePath+File.separator+destFileName)) {

            ImageLoader.loadImage(this,photoSavePath+File.separator+destFileName,zoom_mage_view);

        } else if (!NetworkUtil.isNetworkAvailable(this)) { //无本地文件，且无网络
            // With no file and no network, only a toast is shown; the screen stays open with an
            // empty image view.
            ToastUtil.showCenterToast(mContext,getString(R.string.net_not_connect));

        } else {  //无本地文件，但有网络
            downloadFile(downloadUrl,photoSavePath,destFileName);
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
        // Cancels the download tagged with this activity; its onError then sees a cancelled call,
        // logs it, and deletes the partial file.
        OkHttpUtils.getInstance().cancelTag(this);
        Logger.debug("ONE_DRIVER", TAG + ">>>" + "onDestroy():");


    }
}
