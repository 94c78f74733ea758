/*
 * Screen for watching and steering a remote device: a call switch opens a monitoring video call, a
 * second switch sends dance or stop commands, and direction methods send FORWARD, BACK, LEFT,
 * RIGHT or STOP through MessageServiceApi. The call switch passes ActionGuard and a network check
 * before startCall opens ChannelActivity for a result, and it is turned back off when that
 * activity returns or an Action_Monitor broadcast arrives. Call progress broadcasts handled by
 * AndroidAnnotations' @Receiver methods switch the layout between status text and video views.
 * SafetyFragment_ is the subclass AndroidAnnotations generates from this class, and getInstance
 * hands out one shared instance of it.
 */
package com.pelvavik.phone.fragment;

import gallara.ui.ChannelActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvavik.phone.R;
import com.pelvavik.phone.activity.RemoteControlActivity;
import com.pelvavik.phone.util.ActionGuard;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.RemoteControl;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.entry.AlertInfoEntry;
import com.pelvavik.phone.entry.MessageAlertEntry;
import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.view.WiperSwitch;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;

import org.androidannotations.annotations.Receiver;

public class SafetyFragment extends BaseFragment {
    private static SafetyFragment_ sInstance = null;
    private final String TAG = SafetyFragment.class.getSimpleName();

    private final int REQUEST_CODE = 100;

    WiperSwitch danceSwitch;

    WiperSwitch callSwitch;
    RelativeLayout callButtonLayout;

    RelativeLayout videoLayout;

    RelativeLayout remoteLayout;

    TextView statusText;
    private Context context;

    FrameLayout localVideoFrame;
    SurfaceView remoteSurfaceView;

    ECCaptureView captureView;

    /**
     * Created on the first call and reused by every later call.
     */
    public static SafetyFragment getInstance() {
        if (sInstance == null) {
            sInstance = new SafetyFragment_();
        }
        return sInstance;
    }

    /**
     * Starts unchecked; with no network it shows a toast and flips the switch back off, otherwise
     * on sends the dance command and off the stop command, passing the switch along with the
     * command.
     */
    private void initSwitch() {
        danceSwitch.setChecked(false);
        danceSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(final WiperSwitch wiperSwitch, boolean ch) {
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtil.showCenterToast(context, getString(R.string.net_not_connect));
                    wiperSwitch.setChecked(false);
                } else if (ch) {
                    RemoteControl.controlWithSwitch(context, Constants.Commands.danceCommand, wiperSwitch);
                } else {
                    RemoteControl.controlWithSwitch(context, Constants.Commands.stopCommand, wiperSwitch);
                }
            }
        });
    }

    /**
     * Asks before calling over mobile data; cancel turns the call switch back off so it does not
     * stay on with no call made.
     */
    private void showMobileDataDialog() {
        new AlertDialog.Builder(activity)
                .setMessage(getString(R.string.current_net_mobile_continue))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCall();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callSwitch.setChecked(false);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Passes the main account as the other party with Monitor set to true; REQUEST_CODE lets
     * onActivityResult reset the switch when the call screen closes.
     */
    private void startCall() {
        Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra("curr_other_account", Preference.mainAccount.get());
        intent.putExtra("Monitor", true);
        startActivityForResult(intent, REQUEST_CODE);

    }

    /**
     * Shows the calling status and disables the call button, then blocks the calling thread for
     * one second before calling onDialTimeout.
     */
    void startDialing() {
        try {
            statusText.setText("呼叫中...");
            callButtonLayout.setEnabled(false);
            Thread.sleep(1000);
            onDialTimeout();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void onDialTimeout() {
    }

    void resetCallState() {
    }

    /**
     * Returns the layout to its idle state and re-enables the call button; the failed and released
     * handlers both use it and then set their own status text.
     */
    private void resetCallUi() {
        videoLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        callButtonLayout.setEnabled(true);
        localVideoFrame.setVisibility(View.GONE);
    }

    // 收到监控广播时复位通话开关
    private class MonitorReceiver extends BroadcastReceiver {
        /**
         * Any broadcast matching the filter turns the call switch off, and the null check covers
         * broadcasts that arrive before the switch is bound.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callSwitch != null) {
                callSwitch.setChecked(false);
            }
        }
    }

    private MonitorReceiver monitorReceiver;

    /**
     * Reuses one receiver object; context must already be set, which onCreateView does just before
     * calling this.
     */
    private void registerMonitorReceiver() {
        if (monitorReceiver == null) {
            monitorReceiver = new MonitorReceiver();
        }
        IntentFilter filter = new IntentFilter("Action_Monitor");
        context.registerReceiver(monitorReceiver, filter);
    }

    private void unregisterMonitorReceiver() {
        if (monitorReceiver != null) {
            context.unregisterReceiver(monitorReceiver);
        }
    }

    /**
     * Each direction method sends one fixed command string and ignores the reply body.
     */
    void sendForward() {
        MessageServiceApi.instance().remoteControl(new MessageServiceApi.MessageServiceApiListener() {
            @Override
            public void onResult(String body) {

            }
        }, "FORWARD");
    }

    void sendBack() {
        MessageServiceApi.instance().remoteControl(new MessageServiceApi.MessageServiceApiListener() {
            @Override
            public void onResult(String body) {

            }
        }, "BACK");
    }

    void sendLeft() {
        MessageServiceApi.instance().remoteControl(new MessageServiceApi.MessageServiceApiListener() {
            @Override
            public void onResult(String body) {

            }
        }, "LEFT");
    }

    void sendRight() {
        MessageServiceApi.instance().remoteControl(new MessageServiceApi.MessageServiceApiListener() {
            @Override
            public void onResult(String body) {

            }
        }, "RIGHT");
    }

    void sendStop() {
        MessageServiceApi.instance().remoteControl(new MessageServiceApi.MessageServiceApiListener() {
            @Override
            public void onResult(String body) {

            }
        }, "STOP");
    }

    @Receiver(actions = "ACTION_CALL_EVENT_ECCALL_PROCEEDING")
    void onCallProceeding() {
        // Before the call is answered, the video views stay hidden and the status text shows.
        videoLayout.setVisibility(View.GONE);
        localVideoFrame.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
    }

    @Receiver(actions = "ACTION_CALL_EVENT_ECCALL_ALERTING")
    void onCallAlerting() {
        videoLayout.setVisibility(View.GONE);
        localVideoFrame.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
    }

    @Receiver(actions = "ACTION_CALL_EVENT_ECCALL_ANSWERED")
    void onCallConnected() {
        // Once the call is answered, the video views replace the status text and the loudspeaker
        // is turned on through the SDK's VoIP setup manager.
        videoLayout.setVisibility(View.VISIBLE);
        localVideoFrame.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        ECDevice.getECVoIPSetupManager().enableLoudSpeaker(true);
    }

    @Receiver(actions = "ACTION_CALL_EVENT_ECCALL_FAILED")
    void onCallFailed() {
        resetCallUi();
        statusText.setText("呼叫失败，请点击重试");
    }

    @Receiver(actions = "ACTION_CALL_EVENT_ECCALL_RELEASED")
    void onCallFinished() {
        // Ending a call resets state and UI, then sends STOP so the device halts once the call is
        // over.
        resetCallState();
        resetCallUi();
        sendStop();
        statusText.setText("呼叫结束，请点击重新开启通话");
    }

    void initListeners() {
        initSwitch();
        context = getActivity();
        // Hides the remote-control row when the stored authority is 0.
        if (Preference.authority.get().equals("0")) {
            remoteLayout.setVisibility(View.GONE);
        }
        callSwitch.setChecked(false);
        callSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(final WiperSwitch wiperSwitch, boolean ch) {
                // Turning the switch on goes through ActionGuard, and a rejection turns it back
                // off; turning it off hides the call button layout.
                if (ch) {
                    ActionGuard.guardAction(activity, new ActionGuard.ActionCallback() {
                        @Override
                        public void onAllowed() {
                            // Network type 0 with a mobile connection asks first, and type 1 with
                            // Wi-Fi calls at once; if neither pair matches, no call starts.
                            if (NetworkUtil.getNetworkType(activity) == 0 && NetworkUtil.isMobileConnected(activity)) {
                                showMobileDataDialog();
                            }
                            if (NetworkUtil.getNetworkType(activity) == 1 && NetworkUtil.isWifiConnected(activity)) {
                                startCall();
                            }
                        }

                        @Override
                        public void onRejected() {
                            wiperSwitch.setChecked(false);
                        }
                    });
                } else {
                    callButtonLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        Logger.debug(TAG, "onCreateView:");
        registerMonitorReceiver();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult:");
        // Only the result of the call started by startCall resets the switch.
        if (requestCode == REQUEST_CODE) {
            callSwitch.setChecked(false);
        }
    }

    void startRemoteControl() {
        Intent intent = new Intent(context, RemoteControlActivity.class);
        startActivity(intent);
    }

    void openMessageAlert() {
        MessageAlertEntry.openMessageAlert(activity);
    }

    void checkStatus() {
        AlertInfoEntry.openAlertInfo(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart:");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop:");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume:");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause:");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy:");
        // Pairs with registerMonitorReceiver in onCreateView, so the receiver stops getting
        // broadcasts once the fragment is destroyed.
        unregisterMonitorReceiver();
    }
}
