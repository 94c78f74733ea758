// Stand-in for the Agora signalling SDK (not the SDK): the entry point and the callback type,
// with no-op callbacks under the SDK's names.
package io.agora;

import android.content.Context;

/**
 * Creates AgoraAPIOnlySignal.current when it is null and returns it, ignoring the context and
 * appId.
 */
public class AgoraAPI {

    public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
        if (AgoraAPIOnlySignal.current == null) {
            AgoraAPIOnlySignal.current = new AgoraAPIOnlySignal();
        }
        return AgoraAPIOnlySignal.current;
    }

    public static class CallBack {

        public void onLoginSuccess(int uid, int fd) {
        }

        public void onLogout(int ecode) {
        }

        public void onReconnecting(int nretry) {
        }

        public void onLog(String txt) {
        }

        public void onChannelJoined(String channelID) {
        }

        public void onChannelJoinFailed(String channelID, int ecode) {
        }

        public void onChannelUserJoined(String account, int uid) {
        }

        public void onChannelUserLeaved(String account, int uid) {
        }

        public void onInviteReceived(String channelID, String account, int uid) {
        }

        public void onInviteAcceptedByPeer(String channelID, String account, int uid) {
        }

        public void onInviteRefusedByPeer(String channelID, String account, int uid) {
        }

        public void onInviteEndByPeer(String channelID, String account, int uid) {
        }

        public void onInviteEndByMyself(String channelID, String account, int uid) {
        }

        public void onInviteFailed(String channelID, String account, int uid, int ecode) {
        }

        public void onMessageInstantReceive(String account, int uid, String msg) {
        }
    }
}
