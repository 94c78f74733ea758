/*
 * Watches CONNECTIVITY_ACTION and rebroadcasts "NetConnected" or "NetUnConnected" through the
 * application. On a connected broadcast it may also resend the stop command when the saved
 * remote-control stop status is "1". The AtomicBoolean multiStopControlRunningFlag gates that
 * work. The first connected broadcast sets it and starts one background wait, later connected
 * broadcasts skip the check while it stays true, and a disconnected broadcast clears it. The
 * background task polls the message service every 300 ms until the service reports connected or
 * the flag is cleared, then sends the stop command.
 */
package com.pelvavik.phone.receiver;

import gallara.core.AgoraApplication;
import gallara.util.LogUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.RemoteControl;
import com.pelvavik.phone.util.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

//网络变化监听
public class NetTypeChangeReceiver extends BroadcastReceiver {
    private final String logTag = NetTypeChangeReceiver.class.getSimpleName();
    /**
     * One Intent is reused for every broadcast, and only its action is overwritten each time.
     */
    private Intent notifyIntent = new Intent();
    //标志多停在线控制是否正在执行
    private AtomicBoolean multiStopControlRunningFlag = new AtomicBoolean(false);

    //执行多停在线指控
    private synchronized void executeMultiStopControl() {
        final String statusRemoteControlStop = Preference.remoteControlStopStatus.get();
        Logger.debug(logTag, "----->>>>executeMultiStopControl----->>>statusRemoteControlStop:" + statusRemoteControlStop);
        // The status is read again here, so a change since onReceive's check lands in the else
        // branch and releases the flag.
        if ("1".equals(statusRemoteControlStop)) {
            //开关在线指控
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The message service restarts on every network change, so the STOP waits until it
                    // is connected again, or until the network drops and clears the flag.
                    while (!MessageServiceApi.instance().checkMessageServiceState(null) && multiStopControlRunningFlag.get()) {
                        // An interrupt ends the task without sending the stop command.
                        try { Thread.sleep(300); } catch (InterruptedException e) { return; }
                    }
                    // The command is sent whether the loop ended because the service connected or
                    // because a disconnect cleared the flag. The flag is left true afterwards, so
                    // no second stop goes out until a disconnect resets it.
                    RemoteControl.controlWithFlag(AgoraApplication.getInstance(), Constants.Commands.stopCommand, false);
                }
            });
        } else {
            multiStopControlRunningFlag.set(false);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.debug(logTag, "onReceive---->>>:");
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network and an unavailable one both fall to the disconnected branch.
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                String name = activeNetInfo.getTypeName();
                // Types other than these three log nothing but still count as connected.
                switch (activeNetInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        Logger.debug(logTag, "当前为>>>>>wifi网络:" + name);
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        Logger.debug(logTag, "当前为>>>>>移动网络:" + name);
                        break;
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        Logger.debug(logTag, "当前为>>>>:" + name);
                        break;
                }
                notifyIntent.setAction("NetConnected");
                AgoraApplication.getInstance().sendBroadcast(notifyIntent);
                LogUtil.debug(logTag, ">>>>>>>>>onReceive()>>>multiStopControlRunningFlag.get()：" + multiStopControlRunningFlag.get());
                // getAndSet lets only the broadcast that flips the flag from false to true run the
                // check. If the status is not "1", the flag still stays true, and later connects
                // skip the check until a disconnect clears it.
                if (!multiStopControlRunningFlag.getAndSet(true)) {
                    //判断是否需要更新多停在线指控状态
                    final String statusRemoteControlStop = Preference.remoteControlStopStatus.get();
                    LogUtil.debug(logTag, ">>>>>>>>>onReceive()>>>statusRemoteControlStop：" + statusRemoteControlStop);
                    if ("1".equals(statusRemoteControlStop)) {
                        executeMultiStopControl();
                    }
                }
            } else {
                Logger.debug(logTag, "当前>>>>>无网络");
                notifyIntent.setAction("NetUnConnected");
                AgoraApplication.getInstance().sendBroadcast(notifyIntent);
                // Clearing the flag here also ends a waiting background loop in
                // executeMultiStopControl.
                multiStopControlRunningFlag.set(false);
            }
        }
    }
}
