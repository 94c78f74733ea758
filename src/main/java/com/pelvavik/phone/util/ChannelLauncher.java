/*
 * Gates the start of a video channel screen behind connectivity, account and signalling checks,
 * then launches it at once on Wi-Fi or after a confirmation dialog on mobile data. Callers get the
 * shared instance with getInstance, which rebinds the context, and then call checkBeforeCall.
 * showNetDialog and startChannel both use that stored context. The dialog is held in a static
 * field so isDialogShowing can report on it from anywhere.
 */
package com.pelvavik.phone.util;

import gallara.core.AgoraApplication;
import gallara.ui.ChannelActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.pelvavik.phone.R;

public class ChannelLauncher {
    private static ChannelLauncher instance;
    private Context context;
    /**
     * Static so isDialogShowing works without an instance; it refers only to the latest dialog
     * built by showNetDialog.
     */
    private static AlertDialog dialog;

    private ChannelLauncher() {
    }

    public static ChannelLauncher getInstance(Context context) {
        if (null == instance) {
            instance = new ChannelLauncher();
        }
        // The context is overwritten on every call, so later dialogs and intents use whichever
        // context was passed last.
        instance.context = context;
        return instance;
    }

    public static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void showNetDialog() {
        dialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.current_net_mobile_continue))
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing yes launches the channel with the same stored context the
                        // dialog was built from.
                        startChannel();
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void startChannel() {
            Intent intent = new Intent(context, ChannelActivity.class);
            // The channel screen receives the main account as "curr_other_account" and "Monitor"
            // set to true.
            intent.putExtra("curr_other_account", Preference.mainAccount.get());
            intent.putExtra("Monitor", true);
            context.startActivity(intent);
    }

    /**
     * Returns true once the connection, logout-code and online checks all pass, even if neither
     * network branch below matches and nothing is launched. Any failed check shows a centred toast
     * and returns false.
     */
    public boolean checkBeforeCall() {
        boolean isGoingCall = false;
        if (!NetworkUtil.isConnected(context)) {
            ToastUtil.showCenterToast(context, context.getString(R.string.net_not_connect));
        } else if ("103".equals(Preference.ecodeLogoutKicked.get())) {
            ToastUtil.showCenterToast(context, context.getString(R.string.logout_when_your_conversation_account_login_on_other_device));
        } else if (0 == AgoraApplication.getInstance().getSignalEngine().isOnline()) {
            ToastUtil.showCenterToast(context, context.getString(R.string.your_video_conversation_not_online_try_later));
        } else {
            // The reported type and the matching NetworkUtil check must both agree. On mobile data
            // the user confirms first; on Wi-Fi the channel starts directly.
            if (NetworkUtil.getNetworkType(context) == ConnectivityManager.TYPE_MOBILE && NetworkUtil.isMobileNetwork(context)) {
                showNetDialog();
            }
            if (NetworkUtil.getNetworkType(context) == ConnectivityManager.TYPE_WIFI && NetworkUtil.isWifiNetwork(context)) {
                startChannel();
            }
            isGoingCall = true;
        }
        return isGoingCall;
    }
}
