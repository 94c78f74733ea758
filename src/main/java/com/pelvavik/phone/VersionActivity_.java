/*
 * Subclass of VersionActivity that sets the activity_version layout and binds the header, version
 * text and update button into the parent's fields. Back-icon clicks go to setOnClick and
 * update-button clicks go to clickUpdate, and setTitle then fills in the texts. onCreate registers
 * this object with its own OnViewChangedNotifier while the parent's onCreate runs, then sets the
 * layout. Each setContentView overload fires that notifier, which triggers onViewChanged. The
 * nested IntentBuilder launches this class from a Context, a platform Fragment or a support
 * Fragment.
 */
package com.pelvavik.phone;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VersionActivity_
    extends VersionActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this instance's notifier
        // must be swapped in first and the old one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the parent's onCreate; the view-changed callback, and with it setTitle, fires
        // from inside this call.
        setContentView(R.layout.activity_version);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged after every layout change so the fields follow the current content.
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
        // Unmatched ids give null; these fields are stored as found, and setTitle, called at the
        // end, reads title_header and tv_version.
        title_header = ((TextView) hasViews.findViewById(R.id.title_header));
        tv_version = ((TextView) hasViews.findViewById(R.id.tv_version));
        btnCheckUpdate = ((Button) hasViews.findViewById(R.id.btn_check_update));
        {
            View view = hasViews.findViewById(R.id.iv_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The back icon's listener passes the view to setOnClick, which does not
                        // use it and simply goes back.
                        setOnClick(view);
                    }

                }
                );
            }
        }
        if (btnCheckUpdate!= null) {
            btnCheckUpdate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The clicked view is not passed on, since clickUpdate takes no arguments.
                    clickUpdate();
                }

            }
            );
        }
        setTitle();
    }

    public static VersionActivity_ .IntentBuilder intent(Context context) {
        return new VersionActivity_ .IntentBuilder(context);
    }

    public static VersionActivity_ .IntentBuilder intent(Fragment fragment) {
        return new VersionActivity_ .IntentBuilder(fragment);
    }

    public static VersionActivity_ .IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new VersionActivity_ .IntentBuilder(supportFragment);
    }

    public static class IntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<VersionActivity_ .IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, VersionActivity_ .class);
        }

        public IntentBuilder(Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment so
            // startForResult can launch from it.
            super(fragment.getActivity(), VersionActivity_ .class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), VersionActivity_ .class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Order: support fragment, platform fragment, Activity context; a plain Context falls
            // back to startActivity, where requestCode has no effect.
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
