/*
 * Wraps the main screen so that its view fields, click handlers and four broadcast receivers are
 * set up around the platform lifecycle. onCreate installs a private view-change notifier,
 * registers this object on it, runs the parent onCreate, restores the previous notifier and then
 * sets the layout. Every setContentView overload fires that notifier, whose onViewChanged call
 * looks up the views and attaches listeners. The receivers are registered in init_ and released in
 * onDestroy. The nested IntentBuilder starts this screen from a context or a fragment.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import com.pelvavik.phone.util.PermissionHelper;

public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; onViewChanged is attached to it while it is the current notifier, and
     * each setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final IntentFilter intentFilter1_ = new IntentFilter();

    /**
     * Hands any intent matching intentFilter1_ to deletePoint; the filter only gets its action in
     * init_, so it matches nothing before then.
     */
    private final BroadcastReceiver deletePointReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.deletePoint(intent);
        }

    };

    private final IntentFilter intentFilter2_ = new IntentFilter();

    /**
     * Calls hidePoint without passing the intent, so any extras on the broadcast are ignored.
     */
    private final BroadcastReceiver hidePointReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.hidePoint();
        }

    };

    private final IntentFilter intentFilter3_ = new IntentFilter();

    private final BroadcastReceiver newMessageReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.newMessage(intent);
        }

    };

    private final IntentFilter intentFilter4_ = new IntentFilter();

    /**
     * Serves all three actions added to intentFilter4_, so isLoginSuccess has to tell them apart
     * by the intent's action.
     */
    private final BroadcastReceiver isLoginSuccessReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.isLoginSuccess(intent);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call in init_ attaches to whichever notifier is current, so the swap
        // must come before init_, and the old notifier is put back once the parent onCreate has
        // run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout is what triggers onViewChanged, so the view fields are still null
        // during super.onCreate and are only bound from here on.
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        intentFilter1_.addAction("ACTION_DELETE_POINT");
        intentFilter2_.addAction("ACTION_RESUME_ALERTACT");
        intentFilter3_.addAction("MessageDefine.API.NEW_MESSAGE");
        intentFilter4_.addAction("action_ibton_login_success");
        intentFilter4_.addAction("MessageDefine.API.REGIST");
        intentFilter4_.addAction("MessageDefine.NETWORK_ERROR");
        registerReceiver(deletePointReceiver_, intentFilter1_);
        registerReceiver(hidePointReceiver_, intentFilter2_);
        registerReceiver(newMessageReceiver_, intentFilter3_);
        // The login results come from this app's message service only.
        PermissionHelper.registerAppReceiver(this, isLoginSuccessReceiver_, intentFilter4_);
    }

    @Override
    public void onDestroy() {
        // The four receivers registered in init_ are released here, before the parent teardown
        // runs.
        unregisterReceiver(deletePointReceiver_);
        unregisterReceiver(hidePointReceiver_);
        unregisterReceiver(newMessageReceiver_);
        unregisterReceiver(isLoginSuccessReceiver_);
        super.onDestroy();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume these ids hold these view types in activity_main; findViewById returns
        // null for an id missing from the layout, and the field is then null.
        radioGroupBottomTabs = ((RadioGroup) hasViews.findViewById(R.id.rg_tab));
        point = ((ImageView) hasViews.findViewById(R.id.iv_point));
        tvIsLogin = ((TextView) hasViews.findViewById(R.id.tv_login_state));
        rbtnContent = ((RadioButton) hasViews.findViewById(R.id.rbtn_content));
        textview1 = ((TextView) hasViews.findViewById(R.id.textview1));
        {
            // A missing image view is skipped, so a layout without it still loads; a tap on
            // imageview1 calls goAlertMessage.
            View view = hasViews.findViewById(R.id.imageview1);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MainActivity_.this.goAlertMessage();
                    }

                }
                );
            }
        }
        {
            // A tap on imageview2 calls goQR; as above, nothing is attached when the view is
            // absent.
            View view = hasViews.findViewById(R.id.imageview2);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MainActivity_.this.goQR();
                    }

                }
                );
            }
        }
        // Runs only after every field above has been assigned, so it can rely on
        // radioGroupBottomTabs and the other views.
        radioButtonChecked();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the parent call, so the views exist when onViewChanged
        // searches them; a later setContentView binds the fields again to the new content.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    /**
     * The Context form keeps no fragment, so startForResult falls through to the context branches.
     */
    public static MainActivity_.IntentBuilder intent(Context context) {
        return new MainActivity_.IntentBuilder(context);
    }

    public static MainActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder(supportFragment);
    }

    public static MainActivity_.IntentBuilder intent(Fragment fragment) {
        return new MainActivity_.IntentBuilder(fragment);
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<MainActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * The support fragment's activity becomes the context; getActivity returns null while the
         * fragment is not attached.
         */
        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            supportFragment = fragment;
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            this.fragment = fragment;
        }

        /**
         * The result goes to the most specific caller: support fragment first, then platform
         * fragment, then an Activity context. Any other context, such as an application context,
         * can only start the screen, and the request code is then dropped.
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
