/*
 * Builds the view for GrowFragment, inflating fragment_group_center when the base class returns
 * null. Once onViewCreated fires, it finds the switch, the container and three row views, binds
 * each to its navigation method and then runs initViews. onCreate swaps this fragment's notifier
 * in around init_ so that the registration lands on it, then restores the previous notifier.
 * onDestroyView clears the view fields, after which findViewById returns null.
 */
package com.pelvavik.phone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelvavik.phone.R;
import com.pelvavik.phone.view.WiperSwitch;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GrowFragment_ extends GrowFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View rootView_;

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_group_center, container, false);
        }
        return rootView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source, after onCreateView has
        // returned the view.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so the swap must enclose it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView_ = null;
        // These stay null until onViewChanged assigns them again for the next view.
        wiperSwitch = null;
        containerLayout = null;
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view exists and after onDestroyView() has cleared rootView_.
        return (rootView_ == null) ? null : rootView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        wiperSwitch = ((WiperSwitch) hasViews.findViewById(R.id.ws_dance));
        containerLayout = ((RelativeLayout) hasViews.findViewById(R.id.relativlayout2));
        View growRecordView = hasViews.findViewById(R.id.rl_grow_record);
        View growPictureView = hasViews.findViewById(R.id.rl_grow_picture);
        View wifiDirectView = hasViews.findViewById(R.id.rl_wifi_direct);
        // Each listener is set only if its view exists in the layout; a missing row is skipped.
        if (containerLayout != null) {
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goEducation();
                }
            });
        }
        if (growRecordView != null) {
            growRecordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goGrowRecord();
                }
            });
        }
        if (growPictureView != null) {
            growPictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goAlbumList();
                }
            });
        }
        if (wifiDirectView != null) {
            wifiDirectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goWifiDirect();
                }
            });
        }
        // Runs last, once the fields are assigned. Unlike the rows above, initViews uses
        // wiperSwitch and containerLayout without null checks, so the layout must contain both
        // ids.
        initViews();
    }
}
