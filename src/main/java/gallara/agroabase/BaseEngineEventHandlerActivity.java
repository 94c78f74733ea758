/*
 * Gives every call screen one place to receive both event streams. RtcCallbacks and
 * SignalCallbacks each hold one current screen of this type and forward each event to the method
 * here of the same meaning. Every method is empty, so a screen overrides only what it handles, and
 * an event it does not override is dropped.
 */
package gallara.agroabase;

import android.util.Log;

import com.pelvavik.phone.BaseActivity;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * A screen that gets the RTC engine's and the signalling service's events, through RtcCallbacks
 * and SignalCallbacks. Each callback does nothing here; the screens override those they need.
 */
public class BaseEngineEventHandlerActivity extends BaseActivity {
    /**
     * getClass() is the runtime subclass, so the log tag names the actual screen.
     */
    private final String TAG = getClass().getSimpleName();

    public void log(String msg) {
        Log.d(TAG, msg);
    }

    // RTC engine events

    public void onError(int err) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    // Signalling events

    public void onChannelJoined(String channelID) {
    }

    /**
     * ecode is passed on from the signalling callback unchanged.
     */
    public void onChannelJoinFailed(String channelID, int ecode) {
    }

    public void onChannelUserJoined(String account, int uid) {
    }

    public void onChannelUserLeaved(String account, int uid) {
    }

    public void onInviteReceived(String channelID, String account, int uid) {
    }

    /**
     * Called when the invited peer accepts a call this side started.
     */
    public void onInviteAcceptedByPeer(String channelID, String account, int uid) {
    }

    public void onInviteRefusedByPeer(String channelID, String account, int uid) {
    }

    public void onInviteEndByPeer(String channelID, String account, int uid) {
    }

    public void onInviteEndByMyself(String channelID, String account, int uid) {
    }

    /**
     * Spelled onInvitedFailed: SignalCallbacks.onInviteFailed calls this name, so an override must
     * keep the spelling.
     */
    public void onInvitedFailed(String channelID, String account, int uid, int ecode) {
    }

    /**
     * msg is the raw text; an AgoraInstantBean arrives as its JSON form.
     */
    public void onMessageInstantReceive(String account, int uid, String msg) {
    }

    /**
     * Spelled onReconnectiong: SignalCallbacks.onReconnecting calls this name, so an override must
     * keep the spelling.
     */
    public void onReconnectiong(int nretry) {
    }

    /**
     * Receives the signalling service's log lines through SignalCallbacks.onLog.
     */
    public void onLog(String log) {
    }
}
