/*
 * Subclass of TicklingActivity that sets the activity_ticlink layout and binds its header, text
 * field and send button into the parent's fields. Clicks on the back icon, the text field and the
 * send button all go to the parent's setClick. onCreate registers this object with its own
 * OnViewChangedNotifier, runs the parent's onCreate, then sets the layout. Every setContentView
 * overload fires that notifier, which calls onViewChanged to rebind the views and finally calls
 * setTitle. The nested IntentBuilder and the static intent methods build an Intent aimed at this
 * class and start it from a Context, a platform Fragment or a support Fragment.
 */
package com.pelvavik.phone;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicklingActivity_
        extends TicklingActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only listeners registered while it is the current notifier receive
     * its onViewChanged callbacks.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so that init_ registers onViewChanged on
        // it; the previous notifier is put back once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so view binding and setTitle happen only after the parent's
        // onCreate has finished.
        setContentView(R.layout.activity_ticlink);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload fires the notifier after the content is replaced, so the view fields are
        // rebound to the new layout.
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
        // findViewById returns null for an id missing from the layout; the three fields keep
        // whatever it returns, and only the click wiring below checks for null.
        title_header = ((TextView) hasViews.findViewById(R.id.title_header));
        et_tickling = ((EditText) hasViews.findViewById(R.id.et_tickling));
        btn_send = ((Button) hasViews.findViewById(R.id.btn_send));
        {
            // Scoped block: the back icon is not kept in a field, only given a listener.
            View view = hasViews.findViewById(R.id.iv_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // All three listeners hand the clicked view to the same setClick method.
                        setClick(view);
                    }

                }
                );
            }
        }
        if (et_tickling!= null) {
            et_tickling.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    setClick(view);
                }

            }
            );
        }
        if (btn_send!= null) {
            btn_send.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    setClick(view);
                }

            }
            );
        }
        // Called last, once every field above has been assigned.
        setTitle();
    }

    /**
     * Static entry points that only create an IntentBuilder; nothing is launched until a start
     * method is called on it.
     */
    public static TicklingActivity_ .IntentBuilder intent(Context context) {
        return new TicklingActivity_ .IntentBuilder(context);
    }

    public static TicklingActivity_ .IntentBuilder intent(Fragment fragment) {
        return new TicklingActivity_ .IntentBuilder(fragment);
    }

    public static TicklingActivity_ .IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new TicklingActivity_ .IntentBuilder(supportFragment);
    }

    public static class IntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<TicklingActivity_ .IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, TicklingActivity_ .class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment's host activity becomes the builder's context; the fragment is kept so
            // startForResult can launch from it and the result goes back to that fragment.
            super(fragment.getActivity(), TicklingActivity_ .class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), TicklingActivity_ .class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Picks the launcher in a fixed order: support fragment, platform fragment, an
            // Activity context, and finally any other Context, which starts the activity without a
            // result, so requestCode is dropped.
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
