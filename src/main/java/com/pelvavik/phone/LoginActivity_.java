/*
 * Subclass of LoginActivity that wires up views and the login-result receiver. Before
 * super.onCreate runs, init_ registers this activity for view-change notification and registers a
 * receiver for the two login actions through PermissionHelper. setContentView then binds the two
 * EditTexts and calls init(), which makes the first login attempt. The receiver forwards each
 * matching broadcast to isLoginSuccess and is unregistered in onDestroy before super.onDestroy.
 * The static intent(...) methods build launch intents from a Context or either kind of Fragment.
 */
package com.pelvavik.phone;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import com.pelvavik.phone.util.PermissionHelper;

public final class LoginActivity_ extends LoginActivity implements HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Holds the two actions that isLoginSuccess compares against; a further action added here would
   * reach that method but match neither branch.
   */
  private final IntentFilter intentFilter1_ = new IntentFilter();
  /**
   * An inner receiver, so it can call the enclosing activity's isLoginSuccess directly.
   */
  private final BroadcastReceiver isLoginSuccessReceiver_ = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      LoginActivity_.this.isLoginSuccess(intent);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_login);
  }

  @Override
  public void onDestroy() {
    // Pairs with the registration made in init_ during onCreate, so the receiver lives exactly as
    // long as the activity.
    unregisterReceiver(isLoginSuccessReceiver_);
    super.onDestroy();
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    intentFilter1_.addAction("action_ibton_login_success");
    // The receiver is registered here, before the layout and init(), so it is already listening
    // when init() fires the first login request.
    intentFilter1_.addAction("MessageDefine.API.REGIST");
    // The results come from this app's message service only.
    PermissionHelper.registerAppReceiver(this, isLoginSuccessReceiver_, intentFilter1_);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView overload notifies, so each call rebinds the fields and reruns init(),
    // which makes another login attempt.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static LoginActivity_.LoginIntentBuilder intent(Context context) {
    return new LoginActivity_.LoginIntentBuilder(context);
  }

  public static LoginActivity_.LoginIntentBuilder intent(Fragment fragment) {
    return new LoginActivity_.LoginIntentBuilder(fragment);
  }

  public static LoginActivity_.LoginIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
    return new LoginActivity_.LoginIntentBuilder(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Both fields must be set before init(), which reads and fills them.
    et_userName = ((EditText) hasViews.findViewById(R.id.et_userName));
    et_pwd = ((EditText) hasViews.findViewById(R.id.et_pwd));
    init();
  }

  /**
   * Remembers which fragment, if any, launched the activity so that a result returns to that
   * fragment.
   */
  public static class LoginIntentBuilder
      extends ActivityIntentBuilder<LoginActivity_.LoginIntentBuilder> {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public LoginIntentBuilder(Context context) {
      super(context, LoginActivity_.class);
    }

    public LoginIntentBuilder(Fragment fragment) {
      super(fragment.getActivity(), LoginActivity_.class);
      this.fragment = fragment;
    }

    public LoginIntentBuilder(android.support.v4.app.Fragment supportFragment) {
      super(supportFragment.getActivity(), LoginActivity_.class);
      this.supportFragment = supportFragment;
    }

    /**
     * Prefers the support fragment, then the platform fragment, then an Activity context; a plain
     * context starts without a result and ignores requestCode.
     */
    @Override
    public void startForResult(int requestCode) {
        if (supportFragment != null) {
            supportFragment.startActivityForResult(intent, requestCode, lastOptions);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).startActivityForResult(intent, requestCode, lastOptions);
        } else {
            context.startActivity(intent, lastOptions);
        }
    }
  }
}
