/*
 * Wraps the repeat picker so that its list and back button are bound once the layout is set, and
 * offers an IntentBuilder to start it. onCreate swaps in a private notifier, registers this object
 * on it, runs the parent onCreate, restores the old notifier and then sets
 * activity_message_repeat. The setContentView overloads fire the notifier, and onViewChanged
 * assigns the fields and fills the list through initData.
 */
package com.pelvavik.phone;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageRepeatActivity_ extends MessageRepeatActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The register call in init_ attaches to the current notifier, so the swap must come
        // first; the old one is restored after the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This triggers onViewChanged, so the list is filled only after the parent onCreate has
        // finished.
        setContentView(R.layout.activity_message_repeat);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields must be set before initData, which sets the title and attaches the adapter
        // to recyclerView.
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerview));
        title = ((TextView) hasViews.findViewById(R.id.title_header));
        {
            View view = hasViews.findViewById(R.id.iv_back);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MessageRepeatActivity_.this.onClickBack();
                    }

                }
                );
            }
        }
        // A repeated setContentView reruns initData, which rebuilds the labels but keeps the first
        // adapter.
        initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent call makes sure the views exist before they are looked up.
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
    public static MessageRepeatActivity_.IntentBuilder intent(Context context) {
        return new MessageRepeatActivity_.IntentBuilder(context);
    }

    public static MessageRepeatActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new MessageRepeatActivity_.IntentBuilder(supportFragment);
    }

    public static MessageRepeatActivity_.IntentBuilder intent(Fragment fragment) {
        return new MessageRepeatActivity_.IntentBuilder(fragment);
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<MessageRepeatActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, MessageRepeatActivity_.class);
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            // The fragment's activity becomes the context; getActivity returns null while the
            // fragment is not attached.
            super(fragment.getActivity(), MessageRepeatActivity_.class);
            supportFragment = fragment;
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), MessageRepeatActivity_.class);
            this.fragment = fragment;
        }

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
