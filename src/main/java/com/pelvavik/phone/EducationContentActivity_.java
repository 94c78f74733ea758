/*
 * Subclass of EducationContentActivity that binds its views, wires the back button and routes two
 * broadcasts to the parent's handlers. onCreate installs its own OnViewChangedNotifier around
 * super.onCreate, registers this activity as listener along with both receivers, then sets the
 * layout. Each setContentView overload notifies the listener, so onViewChanged assigns the view
 * fields and only then calls init. The receivers forward "describeInfo" to getData and
 * "edu_categary_names" to getCates, and are unregistered in onDestroy. The static intent methods
 * return an IntentBuilder that starts this class from a Context or either kind of Fragment.
 */
package com.pelvavik.phone;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import com.pelvavik.phone.util.PermissionHelper;

public final class EducationContentActivity_
    extends EducationContentActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity as listener once init_ runs; notifyViewChanged on it calls
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each "describeInfo" broadcast to getData on this activity.
     */
    private final BroadcastReceiver getDataReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            EducationContentActivity_.this.getData(intent);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    /**
     * Forwards each "edu_categary_names" broadcast to getCates on this activity.
     */
    private final BroadcastReceiver getCatesReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            EducationContentActivity_.this.getCates(intent);
        }

    }
    ;

    public EducationContentActivity_() {
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier replaceNotifier installed, so init_ has to run between
        // the two replaceNotifier calls in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter1_.addAction("describeInfo");
        intentFilter2_.addAction("edu_categary_names");
        // Both come from this app's VodManager only.
        PermissionHelper.registerAppReceiver(this, getDataReceiver_, intentFilter1_);
        PermissionHelper.registerAppReceiver(this, getCatesReceiver_, intentFilter2_);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previous notifier so it can be restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which is where init runs.
        setContentView(R.layout.activity_education_content);
    }

    @Override
    public void onDestroy() {
        // Both receivers registered in init_ are removed before the parent's onDestroy clears its
        // lists.
        unregisterReceiver(getDataReceiver_);
        unregisterReceiver(getCatesReceiver_);
        super.onDestroy();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up by id in the layout just set; init below needs title, and getCates
        // needs tabLayout and viewPager.
        tabLayout = ((TabLayout) hasViews.findViewById(R.id.tabs));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.vp_view));
        editText = ((EditText) hasViews.findViewById(R.id.edittext1));
        title = ((TextView) hasViews.findViewById(R.id.title_header));
        {
            View view = hasViews.findViewById(R.id.iv_back);
            // The click handler is attached only if the layout has an iv_back view; it calls back,
            // which runs onBackPressed.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    

                    @Override
                    public void onClick(View view) {
                        EducationContentActivity_.this.back();
                    }

                }
                );
            }
        }
        // init runs here rather than in onCreate so the view fields are already assigned.
        init();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so views are bound however the content is set.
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

    /**
     * Each intent method wraps the caller in an IntentBuilder aimed at this class.
     */
    public static EducationContentActivity_.IntentBuilder intent(Context context) {
        return new EducationContentActivity_.IntentBuilder(context);
    }

    public static EducationContentActivity_.IntentBuilder intent(Fragment fragment) {
        return new EducationContentActivity_.IntentBuilder(fragment);
    }

    public static EducationContentActivity_.IntentBuilder intent(android.support.v4.app.Fragment fragment) {
        return new EducationContentActivity_.IntentBuilder(fragment);
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<EducationContentActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, EducationContentActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment's activity serves as the Context; the fragment is kept so results
            // return to it.
            super(fragment.getActivity(), EducationContentActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EducationContentActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Order: support fragment, then platform fragment, then an Activity context; a plain
            // Context falls back to startActivity and the request code is dropped.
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
