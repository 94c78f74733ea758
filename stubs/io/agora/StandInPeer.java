// Stand-in for the other side of the Agora SDK (not the SDK): lets a run play the robot and read
// what the phone sent. Everything is static; signalling callbacks run on the calling thread, video
// events on the RTC engine's own thread (RtcEngine.report).
package io.agora;

import io.agora.rtc.RtcEngine;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInPeer {

    /** Invites the phone sent: {channel, account}. */
    public static final List<String[]> invites = new CopyOnWriteArrayList<>();
    /** The phone's answers to invites: {"accept"|"refuse"|"end", channel, account}. */
    public static final List<String[]> answers = new CopyOnWriteArrayList<>();
    /** Instant messages the phone sent: {account, text}. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();
    /** Signalling channels the phone joined, in order. */
    public static final List<String> channelJoins = new CopyOnWriteArrayList<>();
    /** RTC channels the phone joined, in order. */
    public static final List<String> rtcJoins = new CopyOnWriteArrayList<>();

    private static final Map<String, Set<Integer>> users = new ConcurrentHashMap<>();

    private StandInPeer() {
    }

    /** Peer uids in an RTC channel. */
    public static Set<Integer> users(String channel) {
        return users.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet());
    }

    private static AgoraAPI.CallBack phone() {
        AgoraAPIOnlySignal s = AgoraAPIOnlySignal.current;
        return s != null && s.account != null ? s.callback : new AgoraAPI.CallBack();
    }

    public static void accept(String channel, String account) {
        phone().onInviteAcceptedByPeer(channel, account, 0);
    }

    public static void refuse(String channel, String account) {
        phone().onInviteRefusedByPeer(channel, account, 0);
    }

    /** The robot hangs up: it leaves the video channel, as a robot does, then ends the invite. */
    public static void end(String channel, String account) {
        for (int uid : users(channel)) {
            leave(channel, uid, 0);
        }
        phone().onInviteEndByPeer(channel, account, 0);
    }

    public static void invite(String channel, String account) {
        phone().onInviteReceived(channel, account, 0);
    }

    public static void send(String account, String text) {
        phone().onMessageInstantReceive(account, 0, text);
    }

    /** The robot joins an RTC channel with its video on; the phone sees it if it is (or later gets) in that channel. */
    public static void join(String channel, int uid) {
        users(channel).add(uid);
        RtcEngine e = inChannel(channel);
        if (e != null) {
            seen(e, uid);
        }
    }

    /** reason 0 is a normal leave. */
    public static void leave(String channel, int uid, int reason) {
        users(channel).remove(uid);
        RtcEngine e = inChannel(channel);
        if (e != null) {
            e.report(() -> e.handler.onUserOffline(uid, reason));
        }
    }

    /** Called by the engine for each peer already in the channel it joins. */
    public static void seen(RtcEngine e, int uid) {
        e.report(() -> {
            e.handler.onUserJoined(uid, e.elapsed());
            e.handler.onFirstRemoteVideoDecoded(uid, 640, 480, e.elapsed());
            e.handler.onFirstRemoteVideoFrame(uid, 640, 480, e.elapsed());
        });
    }

    private static RtcEngine inChannel(String channel) {
        RtcEngine e = RtcEngine.current;
        return e != null && channel.equals(e.channel) ? e : null;
    }

    /** Forgets everything, including the engines, for the next run in the same JVM. */
    public static void reset() {
        invites.clear();
        answers.clear();
        messages.clear();
        channelJoins.clear();
        rtcJoins.clear();
        users.clear();
        RtcEngine.current = null;
        AgoraAPIOnlySignal.current = null;
    }
}
