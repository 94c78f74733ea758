/*
 * Extends the login screen to bind its login button and to deliver the scan-result broadcast to
 * two handlers. onCreate registers both receivers and the view listener; setting the layout then
 * triggers onViewChanged, which binds the button and calls init. Both receivers share one filter
 * for the same action, so each result broadcast reaches getQR, which stores the credentials and
 * opens login, and also doFinish, which closes the screen. Both receivers are unregistered in
 * onDestroy before the parent's teardown.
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
import android.widget.Button;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import com.pelvavik.phone.util.PermissionHelper;

public final class AuthorizeAndLoginActivity_ extends AuthorizeAndLoginActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is current only while init_ and the parent onCreate run; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so the button lookup and init happen once the views exist.
        setContentView(R.layout.activity_authorize_and_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both receivers listen to this one action and getQR is registered first; each of them
        // ends by calling finish.
        intentFilter1_.addAction("com.rq.result");
        // The QR result comes from the scanner in this app only.
        PermissionHelper.registerAppReceiver(this, getQRReceiver_, intentFilter1_);
        PermissionHelper.registerAppReceiver(this, doFinishReceiver_, intentFilter1_);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroy() {
        // Each receiver registered in init_ is unregistered here, before the parent's onDestroy.
        unregisterReceiver(getQRReceiver_);
        unregisterReceiver(doFinishReceiver_);
        super.onDestroy();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must contain btn1, because init uses the field without a null check.
        btnLogin = ((Button) hasViews.findViewById(R.id.btn1));
        init();
    }

    public static AuthorizeAndLoginActivity_.AuthorizeAndLoginActivityIntentBuilder intent(Context context) {
        return new AuthorizeAndLoginActivity_.AuthorizeAndLoginActivityIntentBuilder(context);
    }

    public static AuthorizeAndLoginActivity_.AuthorizeAndLoginActivityIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new AuthorizeAndLoginActivity_.AuthorizeAndLoginActivityIntentBuilder(supportFragment);
    }

    public static AuthorizeAndLoginActivity_.AuthorizeAndLoginActivityIntentBuilder intent(Fragment fragment) {
        return new AuthorizeAndLoginActivity_.AuthorizeAndLoginActivityIntentBuilder(fragment);
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver getQRReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The context passed on is the one the broadcast was delivered with; getQR uses it to
            // initialise the message service.
            AuthorizeAndLoginActivity_.this.getQR(context, intent);
        }
    };

    private final BroadcastReceiver doFinishReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AuthorizeAndLoginActivity_.this.doFinish();
        }
    };

    public static class AuthorizeAndLoginActivityIntentBuilder extends ActivityIntentBuilder<AuthorizeAndLoginActivity_.AuthorizeAndLoginActivityIntentBuilder> {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public AuthorizeAndLoginActivityIntentBuilder(Context context) {
            super(context, AuthorizeAndLoginActivity_.class);
        }

        public AuthorizeAndLoginActivityIntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), AuthorizeAndLoginActivity_.class);
            this.supportFragment = supportFragment;
        }

        public AuthorizeAndLoginActivityIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), AuthorizeAndLoginActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The launcher is chosen in order: support fragment, platform fragment, then an
            // Activity context; any other Context can only start the screen, so the request code
            // is dropped.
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
