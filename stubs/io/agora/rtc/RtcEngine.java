// Stand-in for the Agora RTC SDK (not the SDK): no media. It keeps the engine state (channel,
// uid, mute flags, bound views) in public fields a run can read, and calls the handler back on
// its own thread, as the SDK does: a channel's events come a moment (as over a network) after the
// call that caused them has returned. The other side (the robot) is played through
// io.agora.StandInPeer.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.StandInPeer;
import io.agora.rtc.video.VideoCanvas;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RtcEngine {

    /** The engine create() made, null before create() and after destroy(). */
    public static RtcEngine current;

    /** The engine's own thread, where it reports events in the order they happened. */
    private static final ScheduledExecutorService events = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "rtc-events");
        thread.setDaemon(true);
        return thread;
    });

    public IRtcEngineEventHandler handler;
    /** The channel joined, null when not in a channel. */
    public String channel;
    public int uid;
    public long joinedAt;
    public boolean localVideoMuted;
    public boolean localAudioMuted;
    public boolean frontCamera = true;
    public int videoProfile;
    public int clientRole;
    public VideoCanvas localVideo;
    public final Map<Integer, VideoCanvas> remoteVideos = new ConcurrentHashMap<>();
    public final Map<Integer, Integer> remoteStreamTypes = new ConcurrentHashMap<>();

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (current == null) {
            current = new RtcEngine();
        }
        current.handler = handler;
        return current;
    }

    public static synchronized void destroy() {
        if (current != null) {
            current.channel = null;
        }
        current = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static String getErrorDescription(int err) {
        return "error " + err;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    /** Elapsed milliseconds since joinChannel, as the callbacks report it. */
    public int elapsed() {
        return (int) (System.currentTimeMillis() - joinedAt);
    }

    /** Calls the handler back on the engine's own thread 100 ms from now; what it throws is printed. */
    public void report(Runnable event) {
        events.schedule(() -> {
            try {
                event.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    public int setLogFile(String path) {
        return 0;
    }

    /** Returns -17 (join rejected) when already in a channel. Uid 0 gets an assigned uid. */
    public int joinChannel(String key, String channelName, String info, int uid) {
        if (channel != null) {
            return -17;
        }
        this.uid = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        channel = channelName;
        joinedAt = System.currentTimeMillis();
        StandInPeer.rtcJoins.add(channelName);
        int joined = this.uid;
        report(() -> handler.onJoinChannelSuccess(channelName, joined, elapsed()));
        for (int peer : StandInPeer.users(channelName)) {
            StandInPeer.seen(this, peer);
        }
        return 0;
    }

    public int leaveChannel() {
        if (channel != null) {
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = elapsed() / 1000;
            channel = null;
            remoteVideos.clear();
            report(() -> handler.onLeaveChannel(stats));
        }
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int disableVideo() {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localVideo = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteVideos.put(canvas.uid, canvas);
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        videoProfile = profile;
        return 0;
    }

    public int setClientRole(int role, String permissionKey) {
        clientRole = role;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        remoteStreamTypes.put(uid, streamType);
        return 0;
    }
}
