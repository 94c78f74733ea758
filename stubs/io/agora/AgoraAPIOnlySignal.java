// Stand-in for the Agora signalling SDK (not the SDK): no server. It keeps the login state,
// records what the phone sends in io.agora.StandInPeer, and calls the callback on the caller's
// thread. Until login, and after logout, nothing is sent (joins and invites fail with ecode -1)
// and nothing from the peer is delivered.
package io.agora;

import java.util.Random;

public class AgoraAPIOnlySignal {

    /** The instance AgoraAPI.getInstance made. */
    public static AgoraAPIOnlySignal current;

    public AgoraAPI.CallBack callback = new AgoraAPI.CallBack();
    /** The account logged in, null when offline. */
    public String account;
    public int uid;

    public void callbackSet(AgoraAPI.CallBack callback) {
        this.callback = callback;
    }

    public AgoraAPI.CallBack callbackGet() {
        return callback;
    }

    public void login(String appId, String account, String token, int uid, String deviceId) {
        this.account = account;
        this.uid = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        callback.onLoginSuccess(this.uid, 0);
    }

    public void logout() {
        if (account != null) {
            account = null;
            callback.onLogout(0);
        }
    }

    public int isOnline() {
        return account != null ? 1 : 0;
    }

    public void channelJoin(String channelID) {
        if (account == null) {
            callback.onChannelJoinFailed(channelID, -1);
            return;
        }
        StandInPeer.channelJoins.add(channelID);
        callback.onChannelJoined(channelID);
    }

    public void channelLeave(String channelID) {
    }

    public void channelInviteUser(String channelID, String account, int uid) {
        if (this.account == null) {
            callback.onInviteFailed(channelID, account, uid, -1);
            return;
        }
        StandInPeer.invites.add(new String[]{channelID, account});
    }

    public void channelInviteAccept(String channelID, String account, int uid) {
        answer("accept", channelID, account);
    }

    public void channelInviteRefuse(String channelID, String account, int uid) {
        answer("refuse", channelID, account);
    }

    public void channelInviteEnd(String channelID, String account, int uid) {
        if (answer("end", channelID, account)) {
            callback.onInviteEndByMyself(channelID, account, uid);
        }
    }

    private boolean answer(String what, String channelID, String account) {
        if (this.account != null) {
            StandInPeer.answers.add(new String[]{what, channelID, account});
        }
        return this.account != null;
    }

    public void messageInstantSend(String account, int uid, String msg, String msgID) {
        if (this.account != null) {
            StandInPeer.messages.add(new String[]{account, msg});
        }
    }
}
