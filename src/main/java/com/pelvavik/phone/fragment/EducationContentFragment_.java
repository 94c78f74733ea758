/*
 * Supplies the view for EducationContentFragment, inflating fragment_education_list when the base
 * class returns no view. After onViewCreated it looks up the RecyclerView and runs
 * setupRecyclerView. During onCreate its own notifier is swapped in so that init_ registers this
 * fragment with it, and the previous notifier is restored afterwards. onDestroyView drops the view
 * references, so lookups return null until the next view exists.
 */
package com.pelvavik.phone.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvavik.phone.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EducationContentFragment_ extends EducationContentFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View rootView_;

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_education_list, container, false);
        }
        return rootView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is what triggers onViewChanged, so the view lookup runs only once the view has been
        // created.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so the swap must enclose it;
        // restoring the previous notifier afterwards leaves other registrations unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView_ = null;
        recyclerView = null;
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view exists and after onDestroyView() has cleared rootView_.
        return (rootView_ == null) ? null : rootView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setupRecyclerView dereferences recyclerView, so it must be assigned first.
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerview));
        setupRecyclerView();
    }
}
