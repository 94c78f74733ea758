/*
 * Logs a child account into the message service and opens the main screen on success. init() runs
 * once the two EditTexts are bound: it blocks keyboard input to both, fills them from the saved
 * account and password when both exist, and tries to log in at once; onClickLogin retries. The
 * outcome arrives later as a broadcast handled by isLoginSuccess, which closes the progress dialog
 * and either starts the core service and main screen or shows a limited number of failure toasts.
 */
package com.pelvavik.phone;

import gallara.core.AgoraApplication;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.pelvavik.phone.entry.AuthorizeLoginEntry;
import com.pelvavik.phone.entry.MainEntry;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.ImLoginHelper;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.service.PelvavikCoreService;

import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.annotations.Receiver;

public class LoginActivity extends BaseActivity {

  private final String TAG = LoginActivity.class.getSimpleName();
  private String userName, passWord;
  private Dialog mDialog;
  /**
   * Counts failure toasts since the last manual login or successful login.
   */
  private AtomicInteger aiLoginFailedTipTime = new AtomicInteger(0);
  private final int MSG_LOGIN_SUCCESS = 1;
  private final int MSG_LOGIN_FAIL = 2;
  EditText et_userName;
  EditText et_pwd;

  /**
   * When offline it only shows a toast and no dialog. With an empty field it dismisses any dialog
   * and stops. Otherwise it saves the credentials before sending the request, so they are
   * prefilled next time whatever the outcome.
   */
  private void loginMessageServiceAccount() {
    if (!NetworkUtil.isNetworkConnected(context)) {
      ToastUtil.showCenterToast(this,getString(R.string.net_not_connect));
    } else {
      userName = et_userName.getText().toString();
      passWord = et_pwd.getText().toString();
      if (TextUtils.isEmpty(userName)
          || TextUtils.isEmpty(passWord)) {
        DialogUtils.dismissDialog(mDialog);
        ToastUtil.showToast(context, getString(R.string.please_enter_right_username_and_pw));
        return;
      }
      Preference.childAccount.save(userName);
      Preference.childPassword.save(passWord);
      mDialog = DialogUtils.showProgress(this,getString(R.string.logining));
      String hostId = Preference.hostId.get();
      // The result is not returned here; it comes back as a "MessageDefine.API.REGIST" broadcast.
      MessageServiceApi.init(context, hostId, userName, passWord, null);
    }
  }

  public void onClickLogin(View view) {
    // Resetting the counter lets a manual retry show failure toasts again.
    aiLoginFailedTipTime.set(0);
    loginMessageServiceAccount();
  }

  void init() {
    // With no key listener, typing cannot change the fields; their text comes only from the saved
    // preferences.
    et_userName.setKeyListener(null);
    et_pwd.setKeyListener(null);
    String account = Preference.childAccount.get();
    String password = Preference.childPassword.get();
    // When either saved value is empty the fields stay blank, and the login call below stops with
    // the enter-username-and-password toast.
    if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
    } else {
      et_userName.setText(account);
      et_pwd.setText(password);
      Preference.childAccount.save(account);
      Preference.childPassword.save(password);
    }

    loginMessageServiceAccount();
  }

  @Receiver(actions = {"action_ibton_login_success", "MessageDefine.API.REGIST"})
  void isLoginSuccess(Intent intent) {
    String action = intent.getAction();
    Log.i(TAG, ">>>>>>>isLoginSuccess()>>>>>action:" + action);
    // This action opens the main screen directly and leaves the progress dialog untouched.
    if ("action_ibton_login_success".equalsIgnoreCase(action)) {
      MainEntry.openMain(context);
      this.finish();
      AgoraApplication.getInstance()
          .updatePushAliases();
    }
    if ("MessageDefine.API.REGIST".equalsIgnoreCase(action)) {
      DialogUtils.dismissDialog(mDialog);
      // The RESULT extra is compared ignoring case; any other value, or a missing one, does
      // nothing beyond dismissing the dialog.
      if ("REGIST_SUCCESS".equalsIgnoreCase(
          intent.getStringExtra("RESULT"))) {
        Log.i("MessageDefineAPI.REGIST", "success");
        Logger.debug(TAG, ">>>>>>>>>REGIST_SUCCESS>>");
        aiLoginFailedTipTime.set(0);
        ToastUtil.showCenterToast(this,getString(R.string.login_success));
        //登陆成功,设置标志位
        Constants.isSyncing = true;
        // Starts the core service with the startServiceDefaut flag before opening the main screen.
        startService(new Intent(context, PelvavikCoreService.class).putExtra("startServiceDefaut", true));
        AgoraApplication.getInstance()
            .updatePushAliases();
        MainEntry.openMain(context);
        this.finish();
        ImLoginHelper.login("YOUR_APP_ID", "YOUR_APP_KEY", Preference.childAccount.get());
      } else if ("REGIST_FAIL".equalsIgnoreCase(
          intent.getStringExtra("RESULT"))) {
        Log.i("MessageDefineAPI.REGIST", "fail");
        Logger.debug(TAG, ">>>>>>>>>REGIST_FAIL>>");
        Constants.isSyncing = false;
        //aiLoginFailedTipTime控制登陆失败提示最多只显示2次
        if (aiLoginFailedTipTime.getAndAdd(1) <= 1) {
          ToastUtil.showCenterToast(this,getString(R.string.login_failure_error_try_later));
        }
      }
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Going back leaves this screen and opens the authorize-login screen in its place.
   */
  @Override public void onBackPressed() {
    super.onBackPressed();
    AuthorizeLoginEntry.openLogin(this);
  }
}
