/*
 * Extends the alert screen to bind its views, wire its clicks and route the update broadcast to
 * updatePostion. onCreate registers the receiver and the view listener; setting the layout then
 * triggers onViewChanged, which looks up the views, attaches click handlers and finally calls
 * initData. The receiver registered before super.onCreate is unregistered in onDestroy before the
 * parent's teardown. Static intent methods return a builder that starts the screen from a Context
 * or from either Fragment type.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlertInfoActivity_
        extends AlertInfoActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is made current while init_ registers this activity as its
        // listener, and the previous notifier is restored afterwards so registrations made
        // elsewhere keep going to their own notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier swap, so notifyViewChanged fires with the
        // views present, which in turn runs initData.
        setContentView(R.layout.activity_alert_info);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The action string matches ACTION_UPDATE, so a broadcast with that action reaches
        // updatePostion for as long as this activity is alive.
        intentFilter1_.addAction("ACTION_UPDATE");
        registerReceiver(updatePostionReceiver_, intentFilter1_);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies the listener, so the view fields are re-bound
        // whichever variant is used.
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
        // Unregistered before super.onDestroy, pairing with the registration in init_.
        unregisterReceiver(updatePostionReceiver_);
        super.onDestroy();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout leaves its field null; the back and empty-text click
        // listeners are attached only when their views are found.
        swipeMenuRecyclerView = ((SwipeMenuRecyclerView) hasViews.findViewById(R.id.recyclerview));
        title = ((TextView) hasViews.findViewById(R.id.title_header));
        tvEmpty = ((TextView) hasViews.findViewById(R.id.textview2));
        rl_act_alert_info_addition_data = ((RelativeLayout) hasViews.findViewById(R.id.rl_act_alert_info_addition_data));
        View view_iv_back = hasViews.findViewById(R.id.iv_back);

        if (view_iv_back != null) {
            view_iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        }
        if (tvEmpty != null) {
            tvEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doClickEmpty();
                }
            });
        }
        // Runs last so every field initData touches has already been assigned.
        initData();
    }

    public static AlertInfoActivity_.AlertInfoActivityIntentBuilder intent(Context context) {
        return new AlertInfoActivity_.AlertInfoActivityIntentBuilder(context);
    }

    public static AlertInfoActivity_.AlertInfoActivityIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new AlertInfoActivity_.AlertInfoActivityIntentBuilder(supportFragment);
    }

    public static AlertInfoActivity_.AlertInfoActivityIntentBuilder intent(Fragment fragment) {
        return new AlertInfoActivity_.AlertInfoActivityIntentBuilder(fragment);
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();

    /**
     * Forwards each received intent to updatePostion; a receiver registered without a handler is
     * called on the main thread, where the view updates happen.
     */
    private final BroadcastReceiver updatePostionReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertInfoActivity_.this.updatePostion(intent);
        }
    };

    public static class AlertInfoActivityIntentBuilder
            extends ActivityIntentBuilder<AlertInfoActivity_.AlertInfoActivityIntentBuilder> {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public AlertInfoActivityIntentBuilder(Context context) {
            super(context, AlertInfoActivity_.class);
        }

        public AlertInfoActivityIntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), AlertInfoActivity_.class);
            this.supportFragment = supportFragment;
        }

        public AlertInfoActivityIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), AlertInfoActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The launcher is chosen in order: support fragment, platform fragment, then an
            // Activity context; any other Context cannot receive a result, so it falls back to
            // startActivity and the request code is dropped.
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
