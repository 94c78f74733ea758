/*
 * Fans out RTC engine callbacks to registered ChannelEventListener objects. User offline, join
 * success and first decoded remote video reach every listener, onError defers to the base handler,
 * and the other overridden callbacks do nothing. Listeners may be added or removed from any thread
 * while callbacks iterate.
 */
package mivovik.openlive.channel;

import android.content.Context;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;

public class EventDispatcher {

    /**
     * Used as a concurrent set: only the keys matter, each value is 0, and adding the same
     * listener twice keeps one entry.
     */
    private final ConcurrentHashMap<ChannelEventListener, Integer> listeners = new ConcurrentHashMap<>();
    private final Context context;
    private final ChannelConfig config;

    public EventDispatcher(Context context, ChannelConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Exposed through getRtcEventHandler. Iterating a ConcurrentHashMap key set is weakly
     * consistent, so a listener added during dispatch may or may not get that event.
     */
    final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

    @Override public void onUserJoined(int uid, int elapsed) {

    }

    @Override public void onUserOffline(final int uid, int reason) {
        for (ChannelEventListener listener : listeners.keySet()) {
            listener.onUserOffline(uid, reason);
        }
    }

    @Override public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
        for (ChannelEventListener listener : listeners.keySet()) {
            listener.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override public void onLeaveChannel(RtcStats stats) {

    }

    @Override public void onFirstLocalVideoFrame(int width, int height, int elapsed) {

    }

    @Override public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        for (ChannelEventListener listener : listeners.keySet()) {
            listener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override public void onError(int err) {
        super.onError(err);
    }

    @Override public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override public void onLastmileQuality(int quality) {

    }

    @Override public void onUserMuteVideo(int uid, boolean muted) {

    }

    @Override public void onWarning(int warn) {

    }

    @Override public void onRtcStats(RtcStats stats) {

    }
};

    public IRtcEngineEventHandler getRtcEventHandler() {
        return rtcEventHandler;
    }

    public void addEventHandler(ChannelEventListener listener) {
        listeners.put(listener, 0);
    }

    public void removeEventHandler(ChannelEventListener listener) {
        listeners.remove(listener);
    }


}
