/*
 * Entry screen offering account login, visitor login, the growth album and authorization by
 * scanning a QR code. Authorizing first checks the camera permission: when it is granted the
 * scanner opens, and when it is refused a dialog can send the user to the app's settings page. A
 * scan-result broadcast is split into main account, authority, child account and password, which
 * are saved to preferences along with a derived host id before login opens and this screen closes.
 * The login button is hidden when no child account is stored.
 */
package com.pelvavik.phone;

import mivovik.openlive.ui.VisitorLoginActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelvavik.phone.entry.LoginEntry;
import com.pelvavik.phone.growthalbum.AlbumListActivity;
import com.pelvavik.phone.growthalbum.GrowPictureLoginActivity;
import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.Preference;
import com.zxing.android.CaptureActivity;

import org.androidannotations.annotations.Receiver;

public class AuthorizeAndLoginActivity extends BaseActivity {
    private final String TAG = AuthorizeAndLoginActivity.class.getSimpleName();

    private AlertDialog mDialog;
    Button btnLogin;

    //显示dialog提示用户跳到Settting界面开起权限
    private void showDialogTipUserGoToAppSettting() {
        // The dialog is built once and reused; it cannot be cancelled by tapping outside, so the
        // user must pick one of its buttons.
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.str_camera_fail_permission))
                    .setCancelable(false)
                    .setPositiveButton(R.string.str_toset, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package" scheme with this app's package name opens this app's
                            // own details page in the system settings.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void onClickLogin(View view) {
        LoginEntry.openLogin(context);
        finish();
    }

    public void onClickLoginVisitor(View view) {
        startActivity(new Intent(this, VisitorLoginActivity.class));
    }

    public void onClickToGrowthalbum(View view) {
        // Without a saved album password the album login screen opens first; otherwise the album
        // list opens directly with isTeacher set to false.
        if (TextUtils.isEmpty(Preference.growPicturePassword.get())) {
            startActivity(new Intent(this, GrowPictureLoginActivity.class));
        } else {
            Intent intent = new Intent(this, AlbumListActivity.class);
            intent.putExtra("isTeacher", false);
            startActivity(intent);
        }
    }

    public void onClickAuthorize(View view) {
        checkCamera();
    }

    void checkCamera() {
        final String[] perms = new String[]{"android.permission.CAMERA"};

        if (ContextCompat.checkSelfPermission(this, perms[0]) != PackageManager.PERMISSION_GRANTED) {
            // 321 is the request code that onRequestPermissionsResult matches to continue this
            // flow.
            ActivityCompat.requestPermissions(this, perms, 321);
        } else {
            startActivity(new Intent(context, CaptureActivity.class));
        }
    }

    void init() {
        // Hides and disables the login button when no child account is saved; otherwise the button
        // keeps its layout state.
        if (TextUtils.isEmpty(Preference.childAccount.get())) {
            btnLogin.setVisibility(View.GONE);
            btnLogin.setEnabled(false);
        }
    }


    @Receiver(actions = "com.rq.result")
    void getQR(Context context, Intent intent) {
        // main:authority:child:password; the limit -1 keeps an empty child account and password.
        String msg = intent.getStringExtra("msg");
        String account[] = msg == null ? new String[0] : msg.split(":", -1);
        // A missing message or one with fewer than four fields leaves every preference unchanged.
        if (account.length < 4) {
            return;
        }
        Preference.mainAccount.save(account[0]);
        // Account paths are recomputed right after the main account is saved and before the
        // remaining fields are stored.
        Constants.setAccountPaths();
        Preference.authority.save(account[1]);
        Log.i("Authority", account[1]);
        Preference.childAccount.save(account[2]);
        Preference.childPassword.save(account[3]);
        //主帐号首位替换为0即为hostID
        String hostID = "0" + account[0].substring(1, account[0].length());
        Preference.hostId.save(hostID);

        Logger.error(TAG, "主帐号->" + account[0] + ",权限->" + account[1] + ",子帐号->" + account[2] + ",CacheManager.HostID:" + Preference.hostId.get());

        // The message service is initialised only when a child account was scanned; the logout
        // flag is reset and login opened in either case.
        if (!TextUtils.isEmpty(account[2])) {//扫描二维码登录
            MessageServiceApi.init(context, hostID, account[2], account[3], null);
        }

        Preference.ecodeLogoutKicked.save("0");
        LoginEntry.openLogin(this);
        finish();
    }

    @Receiver(actions = "com.rq.result")
    void doFinish() {
        Logger.error(TAG, "doFinish()---->>>>>");
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {
            // Only the first result is checked, matching the single permission that was requested.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showDialogTipUserGoToAppSettting();
            } else {
                // The success toast is shown after the scanner has already been started.
                context.startActivity(new Intent(context, CaptureActivity.class));
                Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each destruction records this screen as the logout type, however the screen was left.
        Preference.logOutType.save("LoginActivity");
    }
}
