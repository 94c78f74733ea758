/*
 * Common base for screens. It fixes portrait orientation, keeps each activity in the application's
 * activity list from onCreate to onDestroy, shares one display helper, shows or hides a loading
 * popup on the main thread, and records a back-animation code when the screen is left. It also
 * holds shared request-code constants and a helper that requests two permissions.
 */
package com.pelvavik.phone;

import gallara.core.AgoraApplication;

import android.Manifest.permission;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.jalviren.androidutils.MainThreadUtils;
import com.jalviren.androidutils.display.DisplayHelper;
import com.jalviren.androidutils.exception.ExceptionUtils;
import com.jalviren.androidutils.popup.PopupHelper;
import com.pelvavik.navigation.ActivityNavigator;

public class BaseActivity extends BaseFragmentActivity {
    private final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Set to this in onCreate; loading and the back handlers read it, so they only work after
     * onCreate has run.
     */
    protected BaseActivity context = null;
    /**
     * Static and replaced by each onCreate, so every screen uses the helper obtained most
     * recently.
     */
    public static DisplayHelper displayUtil;

    protected final static Object loginLock = new Object();
    protected static boolean loginInProgress = false; //just a flag
    public final static int REQUEST_ALERT_INFO = 300;
    public final static int REQUEST_CODE_RESET = 100;
    public static final int REQUEST_CODE_LOGIN = 200;
    public static final int REQUEST_CODE_PHOTO_FROM_GALLERY = 501;
    /** 拍摄照相成功 */
    public static final int REQUEST_CODE_PHOTO_FROM_CAMERA = 502;
    public static final int REQUEST_CODE_PHOTO_FROM_CROP = 503;
    /** 裁剪图像返回照相成功 */
    public static final int REQUEST_CROP = 504;

    public final static int REQUEST_CODE_BAIDU_LOCATION = 200;
    public final static int REQUEST_CODE_UPLOAD_PHOTO_FROM_ALBUM = 201;
    public final static int REQUEST_CODE_UPLOAD_PHOTO_FROM_CAMERA = 202;
    private int backAnimCode = 0;

    private void init() {
        if (displayUtil == null) {
            displayUtil = DisplayHelper.getInstance(this);
        }
        backAnimCode = getIntent().getIntExtra("backAnimCode", 2);
    }

    @Override
    public void onBackPressed() {
        // The loading popup is dismissed before navigating back, and an exception from the parent
        // handler is reported instead of propagating; the animation code is recorded either way.
        loading(false);
        try {
            super.onBackPressed();
        } catch (Exception e) {
            ExceptionUtils.report(e);
        }
        ActivityNavigator.recordAnimCode(context, backAnimCode);
    }

    /**
     * Unlike onBackPressed, this leaves the loading popup alone and records the fixed code 8
     * instead of backAnimCode.
     */
    public void onDownPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            ExceptionUtils.report(e);
        }
        ActivityNavigator.recordAnimCode(context, 8);
    }

    public void grand(){

        // 检查是否已经有这个权限
        if ((ContextCompat.checkSelfPermission(this, permission.DISABLE_KEYGUARD))  != PackageManager.PERMISSION_GRANTED) {
            // 如果没有权限，那么就执行请求权限提交给用户操作
            ActivityCompat.requestPermissions(this, new String[]{ permission.DISABLE_KEYGUARD },1);
        }
        // Each missing permission gets its own request, both with request code 1, so two prompts
        // can follow one another.
        if ((ContextCompat.checkSelfPermission(this, permission.WAKE_LOCK))  != PackageManager.PERMISSION_GRANTED) {
            // 如果没有权限，那么就执行请求权限提交给用户操作
            ActivityCompat.requestPermissions(this, new String[]{ permission.WAKE_LOCK },1);
        }
    }

    @Override
    public void loading(boolean status) {
        loading(status, true);
    }

    @Override
    public void loading(final boolean status, final boolean outside) {

        // Posted to the main thread so callers on any thread can toggle the popup.
        MainThreadUtils.post(new Runnable() {

            @Override
            public void run() {
                // The "loading" style is registered once, on first use, with sizes taken from the
                // display helper, including the screen height less 120 dp.
                if (!PopupHelper.hasStyle("loading")) {
                    PopupHelper.registerStyle("loading", R.layout.view_pop_win_loading,
                            R.layout.view_pop_win_loading, R.id.loading_tv, 0,
                            displayUtil.dpToPx(50),
                            displayUtil.getWidth(),
                            displayUtil.getHeight() - displayUtil.dpToPx(120),
                            context.getString(R.string.loading_with_point));
                }
                if (status) {
                    PopupHelper.show(context, "loading");
                } else {
                    PopupHelper.dismiss(context);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        displayUtil = DisplayHelper.getInstance(context);
        //让activity预设为竖屏显示
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.i(TAG, "onCreate :" + this);
        // Paired with the removal in onDestroy, so the list holds only activities that have not
        // yet been destroyed.
        AgoraApplication.getInstance().getActivities().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AgoraApplication.getInstance().getActivities().remove(this);
    }
}
