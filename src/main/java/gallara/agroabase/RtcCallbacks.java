/*
 * Forwards each RTC engine event to a single current screen. addHandler replaces the screen, and
 * null drops events until the next one is set. Each override copies the volatile field into a
 * local once, then checks and calls that copy. That way, a switch to null between the check and
 * the call cannot cause a NullPointerException.
 */
package gallara.agroabase;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The RTC engine's event handler: hands each event to the screen now set as the handler
 * (AgoraApplication.addRtcHandler; null sets none).
 */
public class RtcCallbacks extends IRtcEngineEventHandler {
    /**
     * Volatile so that a screen set on one thread is seen by the thread delivering engine events.
     */
    private volatile BaseEngineEventHandlerActivity handler;

    /**
     * Despite the name, this replaces the screen: only one receives events at a time.
     */
    public void addHandler(BaseEngineEventHandlerActivity handler) {
        this.handler = handler;
    }

    @Override
    public void onError(int err) {
        // A single read of the field: h stays the same for both the check and the call.
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onError(err);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        // The stats object is passed on as the engine gave it.
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onLeaveChannel(stats);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            // reason is passed on unchanged for the screen to interpret.
            h.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onUserMuteAudio(uid, muted);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onUserMuteVideo(uid, muted);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            // Forwards the size of the first decoded remote video frame to the screen.
            h.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        BaseEngineEventHandlerActivity h = handler;
        if (h != null) {
            h.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        }
    }
}
