/*
 * Subclass of GrowRecordActivity that binds its views and back button and starts the tab setup
 * once the layout is set. onCreate swaps in its own OnViewChangedNotifier while init_ registers
 * this activity and super.onCreate runs, restores the previous notifier, and then sets the layout.
 * Every setContentView overload notifies the listener, so onViewChanged assigns rg_tab, the two
 * buttons and title_header before calling radioButtonChecked. The static intent methods return an
 * IntentBuilder that launches this class from a Context or either kind of Fragment.
 */
package com.pelvavik.phone;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GrowRecordActivity_
    extends GrowRecordActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GrowRecordActivity_() {
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while onViewChangedNotifier_ is installed, since registration goes to the
        // current notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged and with it the tab setup.
        setContentView(R.layout.activity_grow_record);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rg_tab = ((RadioGroup) hasViews.findViewById(R.id.rg_tab));
        grow_photo = ((RadioButton) hasViews.findViewById(R.id.grow_photo));
        grow_video = ((RadioButton) hasViews.findViewById(R.id.grow_video));
        title_header = ((TextView) hasViews.findViewById(R.id.title_header));
        {
            // The back listener is attached only if the layout contains iv_back; it passes the
            // clicked view to setOnClikBack.
            View view = hasViews.findViewById(R.id.iv_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    

                    @Override
                    public void onClick(View view) {
                        GrowRecordActivity_.this.setOnClikBack(view);
                    }

                }
                );
            }
        }
        // Runs after the fields above are set, since it uses title_header, rg_tab and both
        // buttons.
        radioButtonChecked();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies the listener so the view fields are rebound whenever content is set.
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

    public static GrowRecordActivity_.IntentBuilder intent(Context context) {
        return new GrowRecordActivity_.IntentBuilder(context);
    }

    public static GrowRecordActivity_.IntentBuilder intent(Fragment fragment) {
        return new GrowRecordActivity_.IntentBuilder(fragment);
    }

    public static GrowRecordActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new GrowRecordActivity_.IntentBuilder(supportFragment);
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<GrowRecordActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, GrowRecordActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), GrowRecordActivity_.class);
            this.fragment = fragment;
        }

        /**
         * The support fragment's activity serves as the Context; keeping the fragment lets
         * startForResult deliver the result to it.
         */
        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GrowRecordActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment wins, then a platform fragment, then an Activity context; any
            // other Context just starts the activity and the request code is lost.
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
