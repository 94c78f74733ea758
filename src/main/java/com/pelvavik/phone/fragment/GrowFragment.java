/*
 * Shows a hub screen with a dance switch and entries that open education, growth records, the
 * album list and Wi-Fi Direct. Its views and click handlers are wired by the GrowFragment_
 * subclass, which getInstance creates. This class returns no view of its own, and initViews must
 * run only after the switch and container fields are assigned. Turning the switch sends a dance or
 * stop command through RemoteControl once the network check passes.
 */
package com.pelvavik.phone.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelvavik.phone.R;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.RemoteControl;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.entry.EducationEntry;
import com.pelvavik.phone.entry.GrowRecordEntry;
import com.pelvavik.phone.entry.WiFiDirectEntry;
import com.pelvavik.phone.growthalbum.AlbumListActivity;
import com.pelvavik.phone.view.WiperSwitch;

public class GrowFragment extends BaseFragment {
    private static String TAG = GrowFragment.class.getSimpleName();
    private static GrowFragment_ instance = null;
    private Context context;
    WiperSwitch wiperSwitch;
    RelativeLayout containerLayout;

    /**
     * Created on the first call and reused afterwards; the object returned is the GrowFragment_
     * subclass, which does the inflation.
     */
    public static GrowFragment getInstance() {
        if (instance == null) {
            instance = new GrowFragment_();
        }
        return instance;
    }

    private void initSwitch() {
        wiperSwitch.setChecked(false);
        // With no network the switch is turned back off and nothing is sent. Otherwise checking it
        // sends danceCommand and unchecking it sends stopCommand, with the switch passed along to
        // RemoteControl.
        wiperSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(WiperSwitch wiperSwitch, boolean checkstate) {
                if (!NetworkUtil.isConnected(activity)) {
                    ToastUtil.showCenterToast(context,
                            getString(R.string.net_not_connect));
                    wiperSwitch.setChecked(false);
                    return;
                }
                if (checkstate) {
                    RemoteControl.controlWithSwitch(context,
                            Constants.Commands.danceCommand, wiperSwitch);
                } else {
                    RemoteControl.controlWithSwitch(context,
                            Constants.Commands.stopCommand, wiperSwitch);
                }
            }
        });
    }

    void initViews() {
        context = getContext();
        initSwitch();

        // When Constants.OneClick.typeOne is 1 the container is hidden, and with it the education
        // entry bound to its click.
        if (Constants.OneClick.typeOne == 1) {
            containerLayout.setVisibility(View.GONE);
        } else {
            containerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null makes GrowFragment_ inflate fragment_group_center instead.
        return null;
    }

    void goEducation() {
        EducationEntry.openEducation(activity);
    }

    void goGrowRecord() {
        Logger.debug("ONE_DRIVER", TAG + ">>>goGrowRecord()>>>");
        GrowRecordEntry.openGrowRecord(activity);
    }

    void goAlbumList() {
        Intent intent = new Intent(getContext(), AlbumListActivity.class);
        // The album list is always opened with isTeacher set to true.
        intent.putExtra("isTeacher", true);
        startActivity(intent);
    }

    void goWifiDirect() {
        WiFiDirectEntry.openWiFiDirect(activity);
    }
}
