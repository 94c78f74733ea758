/*
 * Concrete PhotoFragment that inflates fragment_photo, binds the grid and connects the two
 * broadcasts that drive loading and deletion. onCreate registers this object on its own
 * view-change notifier and registers receivers for action_private_photo and delete_success_photo
 * with the activity. onViewCreated then fires the notifier, whose onViewChanged finds the grid and
 * starts loadPhotos. The receivers stay registered from onCreate until onDestroy, across any view
 * recreation, while the grid reference is dropped in onDestroyView.
 */
package com.pelvavik.phone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import com.pelvavik.phone.util.PermissionHelper;

public final class PhotoFragment_ extends PhotoFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;
    /**
     * Gets its action in registerNotifier, which runs before onCreate registers the receiver with
     * it.
     */
    private final IntentFilter photoListFilter = new IntentFilter();
    private final BroadcastReceiver photoListReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Forwards to the handler in PhotoFragment, which dismisses the loading dialog and
            // fills the grid.
            onPhotoListLoaded(intent);
        }
    };
    private final IntentFilter deleteFilter = new IntentFilter();
    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            onDeleteSuccess(intent);
        }
    };

    private void registerNotifier(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        photoListFilter.addAction("action_private_photo");
        deleteFilter.addAction("delete_success_photo");
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // fragment_photo is inflated only when the superclass supplies no view.
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(rootView == null)
            rootView = layoutinflater.inflate(com.pelvavik.phone.R.layout.fragment_photo, viewgroup, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The fragment's own notifier is current only for registration and the superclass
        // onCreate, and is then swapped back.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerNotifier(bundle);
        super.onCreate(bundle);
        // Both come from this app's VodManager only.
        PermissionHelper.registerAppReceiver(getActivity(), photoListReceiver, photoListFilter);
        PermissionHelper.registerAppReceiver(getActivity(), deleteReceiver, deleteFilter);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        rootView = null;
        // Only the grid is cleared; the lists, adapter and cloud client in PhotoFragment survive
        // view destruction.
        gridView = null;
    }

    @Override
    public View findViewById(int i)
    {
        if(rootView == null)
            return null;
        else
            return rootView.findViewById(i);
    }

    @Override
    public void onViewChanged(HasViews hasviews)
    {
        gridView = (GridView)hasviews.findViewById(com.pelvavik.phone.R.id.gridview_photo);
        // Loading starts each time a view is created, so coming back after onDestroyView fetches
        // the list from the cloud again.
        loadPhotos();
    }

    @Override
    public void onDestroy()
    {
        // Unregisters from the same activity used in onCreate; onDestroy runs before detach, so
        // getActivity is still set here.
        getActivity().unregisterReceiver(photoListReceiver);
        getActivity().unregisterReceiver(deleteReceiver);
        super.onDestroy();
    }


}
