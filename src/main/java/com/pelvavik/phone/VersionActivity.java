/*
 * Screen that shows the app's version name in a header and text view, goes back on the back click,
 * and asks an update checker for storage permission when the user checks for updates. Permission
 * results are logged and passed to PermissionHelper together with the storage permission and its
 * failure message.
 */
package com.pelvavik.phone;

import gallara.util.UpdateChecker;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvavik.phone.util.PermissionHelper;

import java.util.Arrays;

public class VersionActivity extends BaseActivity {
    private static final String TAG = VersionActivity.class.getSimpleName();

    TextView title_header;

    TextView tv_version;

    /** 检查更新 */
    Button btnCheckUpdate;

    /**
     * Fills the version text first, then the header; both tv_version and title_header must already
     * be bound.
     */
    void setTitle() {
        initData();
        title_header.setText(getString(R.string.softer_version));
    }

    /**
     * 初始化版本号
     */
    private void initData() {
        tv_version.setText(getVersion() + "");
    }

    void setOnClick(View v) {
        onBackPressed();
    }

    /**
     * 返回当前程序版本名
     */
    public String getVersion() {
        // Stays an empty string if the package lookup throws; otherwise it becomes the ibont
        // string followed by the version name, e.g. versionName 1.2 gives the ibont text then 1.2.
        String version = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
            version = getString(R.string.ibont) + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /** 手动检查更新 */
    void clickUpdate() {
        UpdateChecker.getInstance(this).requestStoragePermission(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult:" + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission and its failure message are given as one-element arrays at matching
        // positions.
        PermissionHelper.onPermissionResult(this,
                permissions,
                grantResults,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new String[] { getString(R.string.str_storage_fail_permission) });
    }
}
