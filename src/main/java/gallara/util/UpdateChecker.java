/*
 * Checks a server for a newer app version and drives its download. fetchUpdateXml saves an XML
 * descriptor, and parseAndCompare converts it to JSON, keeps its update entry and compares version
 * segments. A confirm dialog then leads to checkUpdate, which checks storage, connectivity and
 * free space before starting UpdateService. The singleton's context and dialog are replaced on
 * every getInstance call. updateInfoBean is written by parseAndCompare and read by checkUpdate and
 * startDownload, so those two must run after a successful parse.
 */
package gallara.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelvavik.phone.R;
import com.pelvavik.phone.bean.XmlUpdateInfoBean;
import com.pelvavik.phone.log.LogUtil;
import com.pelvavik.phone.service.UpdateService;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.PermissionHelper;
import com.pelvavik.phone.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Desc: 檢查軟件更新
 */

public class UpdateChecker {
    private static UpdateChecker mInstance;

    private final String TAG = getClass().getSimpleName();
    private Context context;
    /**
     * One dialog serves both prompts; showConfirmDialog swaps its message and its positive-button
     * listener.
     */
    private android.support.v7.app.AlertDialog mDialog;

    /**
     * 升级信息Bean
     */
    private XmlUpdateInfoBean.ContentBean.UpdateBean.UpdateInfoBean updateInfoBean;
    /**
     * Positive action of the no-Wi-Fi prompt. It dismisses the dialog explicitly because a
     * listener set on the shown button replaces the dialog's default dismissal.
     */
    private View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDialog.dismiss();
            startDownload();
        }
    };
    /**
     * Positive action of the new-version prompt. It runs the storage and network checks in
     * checkUpdate, which may show the no-Wi-Fi prompt in the same dialog.
     */
    private View.OnClickListener reCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDialog.dismiss();
            checkUpdate();
        }
    };

    private UpdateChecker() {
    }

    /**
     * Each call rebinds context and builds a fresh dialog for the given Activity, discarding the
     * previous one, so prompts appear on the most recent caller.
     */
    public static UpdateChecker getInstance(Activity activity) {
        if (mInstance == null)
            mInstance = new UpdateChecker();
        mInstance.context = activity;
        mInstance.buildDialog(activity);
        return mInstance;
    }

    /**
     * 开始下载更新
     */
    private void startDownload() {
        // Passes the URL and MD5 from the parsed descriptor to UpdateService as intent extras.
        // updateInfoBean must already be set, or this throws NullPointerException.
        context.startService(new Intent(context, UpdateService.class)
                .putExtra("url", updateInfoBean.getDownloadurl()).putExtra("md5",updateInfoBean.getMd5()));
    }

    /**
     * The dialog is shown before the listener is attached because AlertDialog creates its buttons
     * only when shown, and getButton returns null before that. If the dialog is already visible,
     * only its message and listener change.
     */
    private void showConfirmDialog(int messageId, View.OnClickListener listener) {
        if (mDialog == null) buildDialog(context);
        mDialog.setMessage(context.getString(messageId));
        if (!mDialog.isShowing()) mDialog.show();
        mDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(listener);
    }

    private void buildDialog(Context context) {
        mDialog = new android.support.v7.app.AlertDialog.Builder(context)
                .setPositiveButton(context.getString(R.string.sure), null)
                .setNegativeButton(context.getString(R.string.cancel), null)
                .create();
    }

    /**
     * 点击“立即更新”按钮时候执行这个方法
     */
    private void checkUpdate() {
        /**
         * 檢查SDCARD是否存在
         */
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Each failed precondition shows a toast, logs and returns without downloading. The
            // checks run in this order: storage state, connectivity, free space.
            ToastUtil.showTextToast(context.getString(R.string.str_sdcard_no_exist));
            LogUtil.logInfo(TAG, "Please insert SD card first return");
            return;
        }

        /**
         * 檢查網絡連接情況
         */
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (null == activeNetworkInfo || !activeNetworkInfo.isConnected()) {
            ToastUtil.showTextToast(context.getString(R.string.network_error));
            LogUtil.logInfo(TAG, "no network, check it return");
            return;
        }

        /**
         * 檢查SDCARD空間是否充足
         */
        if (Environment.getExternalStorageDirectory().getUsableSpace() <= updateInfoBean.getFilesize()) {
            // The download is refused unless usable space, which is in bytes, is strictly greater
            // than the descriptor's file size.
            ToastUtil.showTextToast(context.getString(R.string.str_sdcard_no_enough));
            LogUtil.logInfo(TAG, "SD card space is insufficient");
            return;
        }

        // Any non-Wi-Fi connection, including mobile data, asks the user first; Wi-Fi starts the
        // download at once.
        if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            //如果不是WIFI网络，请求用户确认
            showConfirmDialog(R.string.str_no_wifi, updateListener);
        } else {
            //WIFI网络直接开始下载
            startDownload();
        }
    }

    /**
     * 检查服务器端版本是否大于本地版本
     *
     * @param silent 为true时不弹出是否为最新版本等toast提示；有新版本时都显示升级提示dialog
     */
    private void parseAndCompare(boolean silent) {
        InputStream inputStream;
        String sXmlText;
        String enc = null; // ASCII,UTF-16,UTF-8
        try {
            // Same directory and file name that FileCallback writes to in fetchUpdateXml, so this
            // reads the descriptor just downloaded.
            File file = new File(Constants.updateDir, "UpdateInfo.xml");
            if (file.exists()) {
                inputStream = new FileInputStream(file);
                XmlToJson xmlToJson = new XmlToJson.Builder(inputStream, enc).build();
                inputStream.close();
                sXmlText = xmlToJson.toString();//xml转json
                XmlUpdateInfoBean updateInfoBean = new Gson().fromJson(sXmlText, XmlUpdateInfoBean.class);
                // Overwrites the field shared with checkUpdate and startDownload. If getContent or
                // getUpdate returns null, the chained call throws NullPointerException, which the
                // generic catch reports.
                this.updateInfoBean = updateInfoBean.getContent().getUpdate().getUpdateInfo();
                if (!TextUtils.isEmpty(this.updateInfoBean.getNewversion())) {
                    LogUtil.logInfo(TAG, "Success to get update information");
                    //获取本地软件版本号
                    String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    String[] arrayBackup = this.updateInfoBean.getNewversion().split("\\.");
                    String[] arrayNow = ver.split("\\.");
                    if (arrayNow.length <= 0) {
                        LogUtil.logInfo(TAG, "Get the version of the information failed, please go to the major application market access to the latest version");
                        if (!silent)
                            ToastUtil.showTextToast(context.getString(R.string.str_get_version_err));
                    } else {
                        LogUtil.logInfo(TAG, "Get the version of the information success");
                        //版本号按段比较，例如 1.12.1 分段后为 {1,12,1}，只比较两者都有的段
                        int length = arrayBackup.length > arrayNow.length ?
                                arrayNow.length : arrayBackup.length;
                        boolean versionServerIsNew = false;//服务器端的版本是不是大于本地版本
                        LogUtil.logInfo(TAG, "Compare version service:" + this.updateInfoBean.getNewversion() + " current ：" + ver);
                        // The first unequal segment decides the result, and equal segments move on
                        // to the next one. A non-numeric segment makes Integer.valueOf throw
                        // NumberFormatException, which the generic catch reports with a toast even
                        // when silent.
                        for (int i = 0; i < length; i++) {
                            if (Integer.valueOf(arrayBackup[i]) > Integer.valueOf(arrayNow[i])) {
                                versionServerIsNew = true;//服务器端版本大于本地版本
                                break;
                            }
                            //如果服务器端当前字段小于本地当前字段，说明服务器端版本小于本地版本
                            if (Integer.valueOf(arrayBackup[i]) < Integer.valueOf(arrayNow[i])) {
                                break;
                            }
                        }
                        LogUtil.logInfo(TAG, "Compare version success,isUpdate:" + versionServerIsNew);
                        // A newer version always prompts, even in silent mode; silent suppresses
                        // only the up-to-date and error toasts on the paths that check it.
                        if (versionServerIsNew) {
                            //提示用户要开始升级安装软件
                            showConfirmDialog(R.string.str_to_update, reCheckListener);
                        } else if (!silent) {
                            ToastUtil.showTextToast(context.getString(R.string.str_update_already));
                        }

                    }
                } else {
                    LogUtil.logInfo(TAG, "Failed to get update information, please try again");
                    if (!silent)
                        ToastUtil.showTextToast(context.getString(R.string.str_update_xml_err));
                }
            } else {
                // A missing descriptor file shows the error toast regardless of silent.
                ToastUtil.showTextToast(context.getString(R.string.str_update_xml_err));
            }
        } catch (IOException err) {
            // IO and package-lookup failures are only logged, while parse and other failures also
            // show a toast.
            err.printStackTrace();
            LogUtil.logInfo(TAG, err.getMessage());
        } catch (PackageManager.NameNotFoundException err) {
            err.printStackTrace();
            LogUtil.logInfo(TAG, err.getMessage());
        } catch (JsonParseException err) {
            err.printStackTrace();
            ToastUtil.showTextToast(context.getString(R.string.str_update_parse_err));
            LogUtil.logInfo(TAG, err.getMessage());
        } catch (Exception err) {
            err.printStackTrace();
            ToastUtil.showTextToast(context.getString(R.string.str_update_err) + err.getMessage());
            LogUtil.logInfo(TAG, context.getString(R.string.str_update_err) + err.getMessage());
        }
    }

    /**
     * 请求从服务器端获取软件信息
     *
     * @param silent 为true时不弹出是否为最新版本等toast提示；有新版本时都显示升级提示dialog
     */
    public void fetchUpdateXml(final boolean silent) {
        LogUtil.logInfo(TAG, "Start get Update xml:http://203.0.113.10/app/UpdateInfo.xml");
        // FileCallback saves the response as UpdateInfo.xml in Constants.updateDir, the file
        // parseAndCompare reads. The callbacks run after fetchUpdateXml has returned.
        OkGo.<File>get("http://203.0.113.10/app/UpdateInfo.xml").execute(new FileCallback(Constants.updateDir, "UpdateInfo.xml") {
            @Override
            public void onSuccess(Response<File> response) {
                LogUtil.logInfo(TAG, "Get Update xml success");
                parseAndCompare(silent);
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                LogUtil.logInfo(TAG, "Get Update xml fail :" + response.message());
                if(!silent){
                    ToastUtil.showTextToast(context.getString(R.string.str_update_xml_err));
                }
            }
        });
    }


    /**
     * Asks for external-storage write permission and then immediately starts a non-silent check in
     * the same call, without waiting for the user's answer.
     */
    public void requestStoragePermission(Activity activity) {
        PermissionHelper.requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
        fetchUpdateXml(false);
    }
}
