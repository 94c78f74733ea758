/*
 * Runs a fixed series of checks before a user action and tells the callback whether it may go
 * ahead. The first check that fails shows a centred toast and calls onRejected. onAllowed is
 * called only when every check passes. A null callback is allowed.
 */
package com.pelvavik.phone.util;

import gallara.core.AgoraApplication;

import android.content.Context;

import com.pelvavik.phone.R;
import com.pelvavik.phone.bean.AgoraMessage;

public class ActionGuard {

    public static void guardAction(Context context, ActionCallback callback) {
        // Shares ConnectionUtil's lastCall. A tap within 500 ms of the last accepted tap is
        // refused and does not move the window.
        if (ConnectionUtil.isRapidCallWithin(500)) {
            ToastUtil.showCenterToast(context, context.getString(R.string.text_click_too_fast));
            if (callback != null) callback.onRejected();
        }
        else if (!NetworkUtil.isNetworkConnected(context)) {
            ToastUtil.showCenterToast(context, context.getString(R.string.net_not_connect));
            if (callback != null) callback.onRejected();
            // Also posts an offline status, so listeners on the event bus can update.
            AgoraApplication.getEventBus().post(new AgoraMessage().setAgoraStatus(AgoraMessage.AGORA_OFFLINE));
        }
        else if ("103".equals(Preference.ecodeLogoutKicked.get())) {
            ToastUtil.showCenterToast(context, context.getString(R.string.logout_when_your_conversation_account_login_on_other_device));
            if (callback != null) callback.onRejected();
            // Here the user is logged out as well as rejected.
            AgoraApplication.getInstance().logout(context);
        }
        else if (AgoraApplication.getInstance().getSignalEngine().isOnline() == 0) {
            ToastUtil.showCenterToast(context, context.getString(R.string.your_video_conversation_not_online_try_later));
            if (callback != null) callback.onRejected();
            AgoraApplication.getEventBus().post(new AgoraMessage().setAgoraStatus(AgoraMessage.AGORA_OFFLINE));
        }
        else {
            if (callback != null) callback.onAllowed();
        }
    }

    public interface ActionCallback {
        void onAllowed();

        void onRejected();
    }
}
