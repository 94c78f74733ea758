/*
 * Reacts to a connectivity broadcast by checking the mobile and Wi-Fi networks separately. When
 * neither is connected it shows the "not connected" toast and broadcasts ACTION_NET_NOT_CONNECT.
 * Otherwise each connected network gets its own toast and an ACTION_NET_HAS_CONNECT broadcast, so
 * with both networks up the user sees two toasts and two broadcasts go out.
 */
package com.pelvavik.phone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvavik.phone.R;
import com.pelvavik.phone.util.ToastUtil;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A null NetworkInfo counts as not connected, so a device with no mobile radio still takes
        // this branch when Wi-Fi is down.
        if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
            String notcontent = context.getString(R.string.net_not_connect);
            ToastUtil.showToast(context, notcontent);
            Intent notify = new Intent("ACTION_NET_NOT_CONNECT");
            context.sendBroadcast(notify);
        }
        // These two checks are independent, not else-if, so both can fire on the same broadcast.
        if (mobNetInfo != null && mobNetInfo.isConnected()) {
            String moncontent = context.getString(R.string.net_mob);
            ToastUtil.showToast(context, moncontent);
            Intent notify = new Intent("ACTION_NET_HAS_CONNECT");
            context.sendBroadcast(notify);
        }
        if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            String wificontent = context.getString(R.string.net_wifi);
            ToastUtil.showToast(context, wificontent);
            Intent notify = new Intent("ACTION_NET_HAS_CONNECT");
            context.sendBroadcast(notify);
        }
    }
}
