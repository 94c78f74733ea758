/*
 * Same single-handler pattern as RtcCallbacks, for the signalling service's events. addHandler
 * replaces the current screen, and each override reads the volatile field once into a local before
 * checking and calling it. Two events change name on the way: onInviteFailed reaches
 * onInvitedFailed, and onReconnecting reaches onReconnectiong. Events with no override here are
 * not forwarded.
 */
package gallara.agroabase;

import io.agora.AgoraAPI;

/**
 * The signalling service's callback: hands each event to the screen now set as the handler
 * (AgoraApplication.addSignalHandler sets it; null sets none), under the project's names.
 */
public class SignalCallbacks extends AgoraAPI.CallBack {
    /**
     * Volatile so that the thread delivering signalling events sees the screen set on another
     * thread.
     */
    private volatile BaseEngineEventHandlerActivity handler;

    /**
     * Replaces any earlier screen; passing null stops forwarding.
     */
    public void addHandler(BaseEngineEventHandlerActivity handler) {
        this.handler = handler;
    }

    @Override
    public void onChannelJoined(String channelID) {
        // Reading the field once keeps a concurrent addHandler(null) from nulling h between the
        // check and the call.
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            // Joining a signalling channel reports here, separately from the RTC engine's
            // onJoinChannelSuccess.
            h.onChannelJoined(channelID);
        }
    }

    @Override
    public void onChannelJoinFailed(String channelID, int ecode) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onChannelJoinFailed(channelID, ecode);
        }
    }

    @Override
    public void onChannelUserJoined(String account, int uid) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onChannelUserJoined(account, uid);
        }
    }

    @Override
    public void onChannelUserLeaved(String account, int uid) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onChannelUserLeaved(account, uid);
        }
    }

    @Override
    public void onInviteReceived(String channelID, String account, int uid) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            // An incoming call: the screen sees the channel and the inviting account.
            h.onInviteReceived(channelID, account, uid);
        }
    }

    @Override
    public void onInviteAcceptedByPeer(String channelID, String account, int uid) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onInviteAcceptedByPeer(channelID, account, uid);
        }
    }

    @Override
    public void onInviteRefusedByPeer(String channelID, String account, int uid) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onInviteRefusedByPeer(channelID, account, uid);
        }
    }

    @Override
    public void onInviteEndByPeer(String channelID, String account, int uid) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onInviteEndByPeer(channelID, account, uid);
        }
    }

    @Override
    public void onInviteEndByMyself(String channelID, String account, int uid) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onInviteEndByMyself(channelID, account, uid);
        }
    }

    @Override
    public void onInviteFailed(String channelID, String account, int uid, int ecode) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            // Renamed here: the screen's method is onInvitedFailed.
            h.onInvitedFailed(channelID, account, uid, ecode);
        }
    }

    @Override
    public void onMessageInstantReceive(String account, int uid, String msg) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            // Instant messages, such as an AgoraInstantBean's JSON, reach the screen unchanged.
            h.onMessageInstantReceive(account, uid, msg);
        }
    }

    @Override
    public void onReconnecting(int nretry) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            // Renamed here: the screen's method is onReconnectiong, and nretry is passed on as is.
            h.onReconnectiong(nretry);
        }
    }

    @Override
    public void onLog(String txt) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            // Log text goes to the current screen only. With no handler set, it is dropped.
            h.onLog(txt);
        }
    }
}
