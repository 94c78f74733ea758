/*
 * Gives HomeFragment its layout, its views and its broadcasts. onCreate registers this object as
 * the view-change listener and registers receivers for the refresh and login actions, and
 * onCreateView inflates R.layout.fragment_home. onViewCreated then triggers onViewChanged, which
 * looks up the views into the parent's fields and calls refreshAll. onDestroyView nulls those
 * fields again, and onDestroy unregisters both receivers.
 */
package com.pelvavik.phone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.daimajia.slider.library.SliderLayout;
import com.pelvavik.phone.R;
import com.pelvavik.phone.view.SlideView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import com.pelvavik.phone.util.PermissionHelper;

public final class HomeFragment_ extends HomeFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewChangeNotifier = new OnViewChangedNotifier();
    private final IntentFilter refreshFilter = new IntentFilter();
    /**
     * Forwards ACTION_MAIN_REFRESH_DATA to onRefreshData, which rebuilds the whole home screen.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefreshData(intent);
        }

    };
    private final IntentFilter loginFilter = new IntentFilter();
    /**
     * Forwards the login success action to onLoginSuccess.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginSuccess();
        }

    };

    /**
     * Must run while viewChangeNotifier is the current notifier, since
     * registerOnViewChangedListener adds this fragment to whichever notifier is current.
     */
    private void registerFilters(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        refreshFilter.addAction("ACTION_MAIN_REFRESH_DATA");
        loginFilter.addAction("action_ibton_login_success");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent only records the context and returns null, so the layout is inflated here.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views before refreshAll reads them.
        viewChangeNotifier.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier for the length of onCreate and restores the previous
        // one at the end, so the listener registration lands only on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangeNotifier);
        registerFilters(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered on the context from getActivity(). onDestroy() unregisters both receivers from
        // getActivity() as well, so the two sides must stay paired.
        getActivity().registerReceiver(refreshReceiver, refreshFilter);
        // Login success comes from this app only.
        PermissionHelper.registerAppReceiver(getActivity(), loginReceiver, loginFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the parent's teardown so that code can still use the views; from here on
        // findViewById returns null.
        rootView = null;
        convenientBanner = null;
        slideView = null;
        sliderLayout = null;
        textView = null;
        iv_defalut = null;
        recyclerview_horizontal = null;
    }

    @Override
    public View findViewById(int id) {
        // Returns null before inflation and again after onDestroyView().
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through this class's findViewById, which searches rootView.
        convenientBanner = (ConvenientBanner) hasViews.findViewById(R.id.convenientBanner);
        slideView = (SlideView) hasViews.findViewById(R.id.slideView);
        sliderLayout = (SliderLayout) hasViews.findViewById(R.id.sliderLayout);
        textView = (TextView) hasViews.findViewById(R.id.textview2);
        iv_defalut = (ImageView) hasViews.findViewById(R.id.iv_defalut);
        recyclerview_horizontal = (RecyclerView) hasViews.findViewById(R.id.recyclerview_horizontal);
        refreshAll();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy(), while the fragment is still attached to the
        // activity the receivers were registered on.
        getActivity().unregisterReceiver(refreshReceiver);
        getActivity().unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

}
