/*
 * Subclass that binds the activity's views and handlers through AndroidAnnotations' view notifier
 * and offers builders that start the activity. onCreate installs this instance's notifier while
 * init_ registers the activity, restores the previous notifier, and then sets the layout. Each
 * setContentView override fires notifyViewChanged, which calls onViewChanged; that method fills
 * the view fields, attaches the click and text listeners, and finally runs initData. IntentBuilder
 * starts the activity for a result from a support fragment, a platform fragment or an activity, in
 * that order, and otherwise starts it without a result.
 */
package com.pelvavik.phone;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvavik.phone.view.PickerScrollView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewMessageAlertActivity_
    extends NewMessageAlertActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; onCreate installs it only for the duration of registration.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is installed at the time, which onCreate has just
        // swapped to onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static IntentBuilder intent(Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }

    public static IntentBuilder intent(android.support.v4.app.Fragment fragmentSupport) {
        return new IntentBuilder(fragmentSupport);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this activity's notifier before init_ makes the registration land on it;
        // restoring the previous one afterwards leaves the shared notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; the override below fires onViewChanged, so the
        // views, listeners and initData are all set up here.
        setContentView(R.layout.activity_new_message_alert);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.title = ((TextView) hasViews.findViewById(R.id.title_header));
        this.button = ((Button) hasViews.findViewById(R.id.btn1));
        this.editText = ((EditText) hasViews.findViewById(R.id.edittext1));
        {
            List<PickerScrollView> _views = new ArrayList<PickerScrollView>();
            PickerScrollView _view = ((PickerScrollView) hasViews.findViewById(R.id.picker1));
            PickerScrollView _view1 = ((PickerScrollView) hasViews.findViewById(R.id.picker2));
            PickerScrollView _view2 = ((PickerScrollView) hasViews.findViewById(R.id.picker3));
            View _click = hasViews.findViewById(R.id.btn2);
            View _click1 = hasViews.findViewById(R.id.iv_back);
            // Only pickers that are found are added, in picker1, picker2, picker3 order, which is
            // the half-day, hour and minute order initData reads by index.
            if (_view!= null) {
                _views.add(_view);
            }
            if (_view1!= null) {
                _views.add(_view1);
            }
            if (_view2!= null) {
                _views.add(_view2);
            }
            this.pickerScrollView = _views;
            // btn1 opens the repeat choice, btn2 calls commit and iv_back calls back; a view
            // missing from the layout simply gets no listener.
            if (this.button!= null) {
                this.button.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewMessageAlertActivity_.this.repeat();
                    }

                });
            }
            if (_click!= null) {
                _click .setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewMessageAlertActivity_.this.commit();
                    }

                });
            }
            if (_click1!= null) {
                _click1 .setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewMessageAlertActivity_.this.back();
                    }

                });
            }
            // The edittext1 view is looked up again as a TextView to attach the watcher; only
            // onTextChanged forwards to textChanged, and the other two callbacks do nothing.
            TextView _textView = ((TextView) hasViews.findViewById(R.id.edittext1));
            if (_textView!= null) {
                _textView.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        NewMessageAlertActivity_.this.textChanged(charSequence, start, before, count);
                    }

                });
            }
        }
        // Runs last, after every field and listener above is set, because initData fills the
        // pickers and sets the title.
        this.initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies in the same way, so the views are rebound
        // whichever form is used.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        /**
         * At most one of these two is set, chosen by the constructor; startForResult uses it so
         * the result goes back to that fragment.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder(Context context) {
            super(context, NewMessageAlertActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment's activity serves as the context for the intent, while the fragment
            // itself is kept to receive the result.
            super(fragment.getActivity(), NewMessageAlertActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NewMessageAlertActivity_.class);
            this.fragmentSupport = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Preference order is support fragment, then platform fragment, then an Activity
            // context.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof android.app.Activity) {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                // A context that is not an Activity can only start the activity plainly, so
                // requestCode is unused and no result comes back.
                context.startActivity(intent, lastOptions);
            }
        }
    }

}
