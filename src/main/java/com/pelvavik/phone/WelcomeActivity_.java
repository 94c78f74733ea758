/*
 * Subclass of WelcomeActivity that sets the activity_welcome layout and binds the pager, entry
 * button and indicator into the parent's fields. Entry-button clicks go to clickEntry, and
 * initImages and initIcons then run. onCreate registers this object with its own
 * OnViewChangedNotifier around the parent's onCreate and then sets the layout. Every
 * setContentView overload fires that notifier, which calls onViewChanged. The nested IntentBuilder
 * launches this class from a Context, a platform Fragment or a support Fragment.
 */
package com.pelvavik.phone;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvavik.phone.view.CircleIndicator;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WelcomeActivity_
    extends WelcomeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap must come before init_, since registration targets the current
        // notifier; the previous one is restored right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call leads to onViewChanged and initImages, so a returning user is sent on to login
        // or authorize from within onCreate.
        setContentView(R.layout.activity_welcome);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Rebinds the fields and reruns initImages and initIcons each time any overload replaces
        // the content.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned before initImages, which uses viewPager, btnEntry and indicator.
        viewPager = ((ViewPager) hasViews.findViewById(R.id.vp_welcom));
        btnEntry = ((Button) hasViews.findViewById(R.id.btn_entry));
        indicator = ((CircleIndicator) hasViews.findViewById(R.id.indicator));
        // Only the button is checked for null before wiring; the pager and indicator are passed to
        // initImages as found.
        if (btnEntry!= null) {
            btnEntry.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickEntry();
                }

            }
            );
        }
        // Runs the first-launch check and builds the pager.
        initImages();
        initIcons();
    }

    public static WelcomeActivity_ .IntentBuilder intent(Context context) {
        return new WelcomeActivity_ .IntentBuilder(context);
    }

    public static WelcomeActivity_ .IntentBuilder intent(Fragment fragment) {
        return new WelcomeActivity_ .IntentBuilder(fragment);
    }

    public static WelcomeActivity_ .IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new WelcomeActivity_ .IntentBuilder(supportFragment);
    }

    public static class IntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<WelcomeActivity_ .IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, WelcomeActivity_ .class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment's host activity serves as the builder's context, and the fragment is
            // kept for startForResult.
            super(fragment.getActivity(), WelcomeActivity_ .class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), WelcomeActivity_ .class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Support fragment, then platform fragment, then an Activity context receive the
            // result; any other Context just starts the activity and ignores requestCode.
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
