/*
 * Lets a logged-in parent change the account password. onCreate fills the mobile field from the
 * saved preference, or closes the screen with a login prompt if none is saved. onModifyPassword, a
 * View click handler, validates the fields in order and stops at the first failure with a toast.
 * When all checks pass, it shows a progress dialog, AES-encrypts the old and new passwords and
 * posts them with the phone number, and the reply's Status decides between saving the new
 * credentials and closing, or showing an error. onDestroy cancels the pending request by its tag.
 */
package com.pelvavik.phone.growthalbum;

import gallara.util.LogUtil;
import gallara.util.ToastHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class ParentModifyPasswordActivity extends Activity{

    private Context mContext;
    private static String TAG = ParentModifyPasswordActivity.class.getSimpleName();
    private EditText et_mobile_number;
    private EditText et_old_pwd;
    private EditText et_new_pwd;
    private EditText et_new_pwd_confirm;
    /**
     * Minimum length for the old and new passwords after trimming; abc12 with 5 characters is
     * rejected, while abc123 passes.
     */
    private final int PASSWORD_LENGTH_LIMIT = 6;
    /**
     * Progress dialog shown while the request runs; both onResponse and onError dismiss it.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_modify_password);
        mContext = this;
        // initViews must run first, because initData writes into et_mobile_number.
        initViews();
        initData();
        registerListener();
    }

    private void initViews() {
        et_mobile_number = (EditText)findViewById(R.id.et_mobile_number);
        et_old_pwd = (EditText)findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText)findViewById(R.id.et_new_pwd);
        et_new_pwd_confirm = (EditText)findViewById(R.id.et_new_pwd_confirm);
    }

    private void initData() {
        String mobileNumer = Preference.growPictureMobile.get();
        // With no saved mobile number there is no login; finish() ends the screen once onCreate
        // returns, and the toast tells the user why.
        if (TextUtils.isEmpty(mobileNumer)) {
            ToastUtil.showTextToast(getString(R.string.str_please_login));
            finish();
        }else {
            et_mobile_number.setText(mobileNumer);
        }
    }

    private void registerListener() {

    }

    /**
     * Checks run in order and only the first failure is reported: mobile number, old password
     * length, new password length, matching confirmation, then connectivity. All inputs are
     * trimmed first, so a padded abc123 still counts as 6 characters.
     */
    public void onModifyPassword(View view){
        String mobileNumer = et_mobile_number.getText().toString().trim();
        String oldPwd = et_old_pwd.getText().toString().trim();
        String newPwd = et_new_pwd.getText().toString().trim();
        String newPwdConfirm = et_new_pwd_confirm.getText().toString().trim();

        // Numbers shorter than 8 characters are rejected, for example 1234567; no other format
        // check is made.
        if (TextUtils.isEmpty(mobileNumer) || mobileNumer.length() < 8 ) {
            ToastUtil.showTextToast(getString(R.string.str_mobile_number)+getString(R.string.str_format) + getString(R.string.str_error));
        }else if (TextUtils.isEmpty(oldPwd) || oldPwd.length()<PASSWORD_LENGTH_LIMIT ){
            ToastUtil.showTextToast(getString(R.string.password)+getString(R.string.str_xliff_common_length_limit_tip_1,PASSWORD_LENGTH_LIMIT));
        }else if (TextUtils.isEmpty(newPwd) || newPwd.length()<PASSWORD_LENGTH_LIMIT ){
            ToastUtil.showTextToast(getString(R.string.password)+getString(R.string.str_xliff_common_length_limit_tip_1,PASSWORD_LENGTH_LIMIT));
        }else if (!TextUtils.equals(newPwd,newPwdConfirm)){
            ToastUtil.showTextToast(getString(R.string.str_new_password_diff));
        }else if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastHelper.showToast(mContext, "" + getString(R.string.net_not_connect));
        } else {

            mDialog = DialogUtils.showProgress(this, getString(R.string.logining));
            try {
                // Both passwords are encrypted with the same key and IV strings, and on success
                // the new password's ciphertext is what gets saved.
                String encryptOldPwd = AesCrypto.getInstance().encrypt(oldPwd, "UTF-8", "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY");
                String encryptNewPwd = AesCrypto.getInstance().encrypt(newPwd, "UTF-8", "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY");

                Map<String, String> params = new HashMap<>();  //添加请求参数
                params.put("cmd", "4");
                params.put("phone", mobileNumer);
                params.put("oldpwd", encryptOldPwd);
                params.put("pwd", encryptNewPwd);
                // Tagged with this activity so onDestroy can cancel it by that tag.
                OkHttpUtils.post().url("http://edu.growthalbum.example/kindphone").tag(this)
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(final String response, int id) {
                                LogUtil.error(TAG, "currentThread().getName():" + Thread.currentThread().getName());

                                DialogUtils.dismissDialog(mDialog);
                                LogUtil.error(TAG, "response:" + response);
                                Gson gson = new Gson();
                                CommonSimpleResponseBean bean = null;
                                try {
                                    bean = gson.fromJson(response, CommonSimpleResponseBean.class);
                                } catch (JsonSyntaxException e) {
                                    // not JSON (e.g. an error page): told as a failure below
                                }
                                LogUtil.debug(TAG,"bean:"+bean);

                                // Status 200 saves the mobile number and the encrypted new
                                // password to preferences, shows a success toast and closes the
                                // screen.
                                if (bean != null && bean.Status == 200) {
                                    Preference.growPictureMobile.save(mobileNumer); //手机号码
                                    Preference.growPicturePassword.save(encryptNewPwd);  //密码
                                    ToastUtil.showTextToast(getString(R.string.str_modify_password)+getString(R.string.str_success));
                                    finish();
                                } else if (bean != null && bean.Status == 106 ) {
                                    ToastUtil.showTextToast(mContext.getString(R.string.str_mobile_number) + mContext.getString(R.string.str_or)
                                            +mContext.getString(R.string.password)+mContext.getString(R.string.str_error));
                                } else {
                                    ToastUtil.showTextToast(getString(R.string.server_buy_try_later));
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On a network or HTTP failure the dialog is closed and the same
                                // try-later toast as for an unknown status is shown.
                                DialogUtils.dismissDialog(mDialog);
                                ToastUtil.showTextToast(getString(R.string.server_buy_try_later));
                            }
                        });
            } catch (Exception e) {
                // Reached when encryption or request building throws; only the exception message
                // is logged.
                LogUtil.error(TAG, e.getMessage());
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the password request tagged in onModifyPassword if it is still pending, so it
        // does not continue after the screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);

    }
}
