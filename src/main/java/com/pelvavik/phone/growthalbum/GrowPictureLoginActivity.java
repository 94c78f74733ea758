/*
 * Login screen for parents that posts the mobile number and an AES-encrypted password to a server
 * and routes the user by the JSON status it returns. initData prefills the fields from
 * preferences, decrypting the stored password with the same charset, key and IV that onClickLogin
 * uses to encrypt it. On success the mobile number, the encrypted password and the raw response
 * are saved. The next screen is either a prompt to change the password or the album list. Each
 * request is tagged with the activity so onDestroy can cancel it.
 */
package com.pelvavik.phone.growthalbum;

import gallara.util.LogUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelvavik.phone.R;
import com.pelvavik.phone.util.AesCrypto;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class GrowPictureLoginActivity extends Activity {

    private static String TAG = GrowPictureLoginActivity.class.getSimpleName();
    public static final String EXTRA_MOBILE_NUMBER = "extra_mobile_number";
    public static final String EXTRA_PASSWORD = "extra_password";
    private Context mContext;

    private EditText et_mobile_number;
    private EditText et_pwd;
    private Dialog mDialog;

    /**
     * Minimum password length. It is used both in the check and in the text of the error toast.
     */
    private final int PASSWORD_LENGTH_LIMIT = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_picture_login);
        mContext = this;
        initViews();
        initData();
        registerListener();
    }

    private void initViews() {
        et_mobile_number = (EditText) findViewById(R.id.et_mobile_number);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
    }

    /**
     * Only non-empty stored values are copied into the fields, so a first visit or a value cleared
     * at logout leaves the inputs blank.
     */
    private void initData() {
        String mobile = Preference.growPictureMobile.get();
        String password = Preference.growPicturePassword.get();
        if (!TextUtils.isEmpty(mobile)) {
            et_mobile_number.setText(mobile);
        }
        if (!TextUtils.isEmpty(password)) {
            try {
                // The stored password is the ciphertext saved after a successful login. Any
                // decryption error only prints a stack trace, and the password field stays empty.
                String pwdDecrypt = AesCrypto.getInstance().decrypt(password,
                        "UTF-8", "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY");
                if (!TextUtils.isEmpty(pwdDecrypt)) {
                    et_pwd.setText(pwdDecrypt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerListener() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request sent with tag(this), so a late login response is not handled after
        // the screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    public void onClickLogin(View view) {
        final String mobile = et_mobile_number.getText().toString().trim();
        final String pwd = et_pwd.getText().toString().trim();
        // The mobile number is checked after trimming and must have at least 8 characters. For
        // example, "1234567" is rejected and "12345678" passes.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 8) {
            ToastUtil.showTextToast(getString(R.string.str_mobile_number) +
                    getString(R.string.str_format)  + getString(R.string.str_error));
            return;
        }
        // With the limit of 6, a 5-character password is rejected and the toast shows the number
        // 6.
        if (TextUtils.isEmpty(pwd) || pwd.length() < PASSWORD_LENGTH_LIMIT) {
            ToastUtil.showTextToast(getString(R.string.password) +
                    getString(R.string.str_xliff_common_length_limit_tip_1, PASSWORD_LENGTH_LIMIT));
            return;
        }
        // The network is checked before any encryption or progress dialog, so an offline attempt
        // leaves no dialog to dismiss.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showTextToast(""+ getString(R.string.net_not_connect));
            return;
        }
        try {
            // This ciphertext is both posted and, on success, stored, which is why initData must
            // decrypt with identical parameters.
            final String pwdEncrypt = AesCrypto.getInstance().encrypt(pwd,
                    "UTF-8", "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY");

            // The progress dialog is dismissed in both onError and onResponse, so every completed
            // request closes it.
            mDialog = DialogUtils.showProgress(this, getString(R.string.logining));
            Map<String, String> params = new HashMap<>();
            params.put("cmd", "1");
            params.put("phone", mobile);
            params.put("pwd", pwdEncrypt);
            OkHttpUtils.post()
                    .url("http://edu.growthalbum.example/kindphone")
                    .tag(this)
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.error(TAG,"onError()>>>e.getMessage():" + e.getMessage());
                            DialogUtils.dismissDialog(mDialog);
                            ToastUtil.showTextToast(getString(R.string.server_buy_try_later));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Logs the thread the callback runs on. The code below touches
                            // dialogs, toasts and activities from it.
                            LogUtil.error(TAG,"currentThread().getName():" + Thread.currentThread().getName());
                            DialogUtils.dismissDialog(mDialog);
                            LogUtil.error(TAG,"response:" + response);
                            Gson gson = new Gson();
                            ParentLoginResponseBean bean = null;
                            try {
                                bean = gson.fromJson(response, ParentLoginResponseBean.class);
                            } catch (JsonSyntaxException e) {
                                // not JSON (e.g. an error page): told as a failure below
                            }
                            LogUtil.debug(TAG,"ParentLoginResponseBean:" + bean);
                            // Only Status 200 counts as success. The saved mobile number and
                            // encrypted password are what initData and the main screen's login
                            // check read later.
                            if (bean != null && bean.Status == 200) {
                                Preference.growPictureMobile.save(mobile);
                                Preference.growPicturePassword.save(pwdEncrypt);
                                Preference.parentLoginResponse.save(response);
                                // Reads the response back from preferences and parses it again,
                                // purely so the stored copy appears in the debug log.
                                ParentLoginResponseBean verfiyBean =
                                        gson.fromJson(Preference.parentLoginResponse.get(), ParentLoginResponseBean.class);
                                LogUtil.debug(TAG,"ParentLoginResponseBean>>verfiyBean:" + verfiyBean.toString());
                                // first login: offer to change the initial password
                                if (bean.logincount <= 0 ) {
                                    showModifyPwdDialog(bean);
                                } else {
                                    // The album list is started with isTeacher set to false,
                                    // matching the other parent entry points.
                                    Intent intent = new Intent(mContext, AlbumListActivity.class);
                                    intent.putExtra("isTeacher", false);
                                    startActivity(intent);
                                    finish();
                                }
                            } else if (bean != null && bean.Status == 106)  {
                                ToastUtil.showTextToast(getString(R.string.str_mobile_number) + getString(R.string.str_or)
                                        + getString(R.string.password) +
                                        getString(R.string.str_error));
                            } else {
                                ToastUtil.showTextToast(getString(R.string.server_buy_try_later));
                            }

                        }
                    });

        } catch (Exception e) {
            // An exception from encryption or request setup is only logged, and the user sees no
            // toast.
            LogUtil.error(TAG, e.getMessage());
        }
    }

    /**
     * Either button finishes this login screen. Confirm opens the password change screen, and
     * cancel goes to the album list exactly as a non-first login would.
     */
    private void showModifyPwdDialog(ParentLoginResponseBean bean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.str_whether) + getString(R.string.str_modify_password));
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mContext, ParentModifyPasswordActivity.class);
                startActivity(intent);
                finish();
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mContext, AlbumListActivity.class);
                intent.putExtra("isTeacher", false);
                startActivity(intent);
                finish();
            }
        };
        builder.setPositiveButton(getString(R.string.affirm), okListener);
        builder.setNegativeButton(getString(R.string.cancel), cancelListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
