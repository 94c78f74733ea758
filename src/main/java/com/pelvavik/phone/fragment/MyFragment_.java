/*
 * Subclass of MyFragment that supplies its layout, finds its child views and wires their click
 * handlers through the AndroidAnnotations view-change notifier. In onCreate it makes its own
 * notifier current just long enough to register itself as listener. Later, onViewCreated fires
 * that notifier, which calls onViewChanged to look up the views, collect the warning switches and
 * finally call initSettings. onDestroyView clears the root and the layout and switch fields set
 * there.
 */
package com.pelvavik.phone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvavik.phone.view.WiperSwitch;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class MyFragment_ extends MyFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment: onCreate makes it the current notifier only while registration and
     * the superclass onCreate run, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;

    /**
     * The bundle is unused; registration goes to whichever notifier is current, which onCreate has
     * just set to this fragment's own.
     */
    private void registerNotifier(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // A view from the superclass takes priority; fragment_my is inflated only when it returns
        // null, with attachToRoot false because the fragment manager adds the view itself.
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(rootView == null)
            rootView = layoutinflater.inflate(com.pelvavik.phone.R.layout.fragment_my, viewgroup, false);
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
        // replaceNotifier returns the previous notifier, which is put back at the end so the swap
        // stays local to this call.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerNotifier(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // From here findViewById returns null until onCreateView runs again.
        rootView = null;
        rlTickling = null;
        rlVersion = null;
        rlOut = null;
        simple_layout = null;
        senior_layout = null;
        receiveBabySwitch = null;
        receiveHumitureSwitch = null;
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
        // A lookup returns null when the layout lacks that id, and the cast passes the null
        // through; the click wiring below checks for it.
        rlTickling = (RelativeLayout)hasviews.findViewById(com.pelvavik.phone.R.id.rl_tickling);
        rlVersion = (RelativeLayout)hasviews.findViewById(com.pelvavik.phone.R.id.rl_version);
        rlOut = (RelativeLayout)hasviews.findViewById(com.pelvavik.phone.R.id.rl_out);
        simple_layout = (LinearLayout)hasviews.findViewById(com.pelvavik.phone.R.id.ll_mainAcc);
        senior_layout = (LinearLayout)hasviews.findViewById(com.pelvavik.phone.R.id.ll_auxiliaryAcc);
        receiveBabySwitch = (WiperSwitch)hasviews.findViewById(com.pelvavik.phone.R.id.ws_auxiliary_cry);
        receiveHumitureSwitch = (WiperSwitch)hasviews.findViewById(com.pelvavik.phone.R.id.ws_auxiliary_temperature);
        // Only warning switches actually present are kept, in warn1 to warn4 order; if warn3 is
        // missing the list holds three entries and warn4 sits at index 2.
        ArrayList<WiperSwitch> switches = new ArrayList<WiperSwitch>();
        WiperSwitch wiperswitch = (WiperSwitch)hasviews.findViewById(com.pelvavik.phone.R.id.warn1);
        WiperSwitch wiperswitch1 = (WiperSwitch)hasviews.findViewById(com.pelvavik.phone.R.id.warn2);
        WiperSwitch wiperswitch2 = (WiperSwitch)hasviews.findViewById(com.pelvavik.phone.R.id.warn3);
        WiperSwitch wiperswitch3 = (WiperSwitch)hasviews.findViewById(com.pelvavik.phone.R.id.warn4);
        if(wiperswitch != null)
            switches.add(wiperswitch);
        if(wiperswitch1 != null)
            switches.add(wiperswitch1);
        if(wiperswitch2 != null)
            switches.add(wiperswitch2);
        if(wiperswitch3 != null)
            switches.add(wiperswitch3);
        this.switches = switches;
        // All three rows route to the same onItemClick, passing the clicked view.
        if(rlTickling != null)
            rlTickling.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onItemClick(view);
                }
            });
        if(rlVersion != null)
            rlVersion.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onItemClick(view);
                }
            });
        if(rlOut != null)
            rlOut.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onItemClick(view);
                }
            });
        // Runs last, so every view field and the switches list are already set when initSettings
        // reads them.
        initSettings();
    }


}
