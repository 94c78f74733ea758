/*
 * Exercises video calls between the phone and a robot account over the Agora classes: outgoing
 * calls from the Home tab's slide, monitoring from the Safety tab, incoming invites answered or
 * declined, and the in-call controls. Each test starts logged in, with the robot saved as main
 * account and the child as IM login, and StandInPeer is cleared before and after, so the invites,
 * joins, answers and messages it records belong to one test. Peer events are injected through
 * StandInPeer's accept, join, leave, end, invite and send; results are read from RtcEngine.current
 * and the ChannelActivity on top of the host's stack.
 */
package com.pelvavik.phone;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import com.pelvavik.phone.bean.AgoraInstantBean;
import com.pelvavik.phone.util.ImLoginHelper;
import com.pelvavik.phone.util.NotificationHelper;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.view.WiperSwitch;

import gallara.ui.ChannelActivity;

import io.agora.StandInPeer;
import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video call with the robot, monitoring and incoming calls: from the main screen to ChannelActivity, on the Agora stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * The child number is also the call channel name, and with a _Monitor suffix the monitoring
     * channel, as the assertions below show.
     */
    private static final String ROBOT = "7100002480";
    private static final String CHILD = "7100002481";

    private Host host;

    @Before
    public void loggedIn() throws Exception {
        // Cleared before logging in so traffic recorded by an earlier test cannot satisfy this
        // test's list assertions.
        StandInPeer.reset();
        host = new Host();
        Preference.mainAccount.save(ROBOT);
        Preference.authority.save("2");
        Preference.childAccount.save(CHILD);
        // Logs in under the child account before any screen opens; every call and monitor test
        // relies on this login being in place.
        ImLoginHelper.login("YOUR_APP_ID", "YOUR_APP_KEY", CHILD);
    }

    @After
    public void closeScreens() {
        // Closes every screen this test opened so no ChannelActivity survives into the next test,
        // then clears the peer record again.
        host.close();
        StandInPeer.reset();
    }

    /** Slides the Home tab's slide to the end; on mobile data the phone asks first: yes. */
    private ChannelActivity slide() {
        // Seeking to getMax() completes the slide; the yes click answers the mobile-data prompt,
        // after which the call screen is on top.
        host.seek("slideView", ((SeekBar) host.find("slideView")).getMax());
        host.click(host.app.getString(R.string.yes));
        return (ChannelActivity) host.top();
    }

    /** The main screen, as the login opens it, on its Home tab, whose slide calls the robot. */
    private ChannelActivity callRobot() {
        host.open(MainActivity_.class);
        return slide();
    }

    /** The robot accepts and joins the call; the phone shows its video once the engine reports it. */
    private void robotAnswers(String channel) {
        StandInPeer.accept(channel, ROBOT);
        // 42 is the robot's engine uid throughout these tests; joining under it makes the engine
        // report a remote video keyed 42.
        StandInPeer.join(channel, 42);
        // Waits up to five seconds because the remote video arrives through the engine's callback
        // rather than during join itself.
        assertTrue(host.waitUntil(() -> RtcEngine.current.remoteVideos.containsKey(42), 5000));
    }

    /** Lets the rapid-click guard pass again. */
    private void later() {
        host.advance(Duration.ofSeconds(2));
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Flattens each recorded answer into one string, e.g. refuse, other, 7100009999 becomes
     * "refuse other 7100009999", so a whole sequence compares with one assertEquals.
     */
    private static List<String> answers() {
        return StandInPeer.answers.stream().map(a -> String.join(" ", a)).collect(Collectors.toList());
    }

    @Test
    public void callJoinsChildChannelInvitesRobotAndShowsItsVideoOnAccept() {
        ChannelActivity screen = callRobot();
        RtcEngine rtc = RtcEngine.current;
        // The phone joins the child's own channel and invites the robot into it; each invite is
        // recorded as a channel and account pair.
        assertEquals(CHILD, rtc.channel);
        assertEquals(Arrays.asList(CHILD), StandInPeer.channelJoins);
        assertEquals(1, StandInPeer.invites.size());
        assertArrayEquals(new String[]{CHILD, ROBOT}, StandInPeer.invites.get(0));
        assertEquals("Calling " + ROBOT + "…", text(screen, R.id.tip_tv));
        // Outgoing calls show no accept button; it appears only when answering an incoming call.
        assertFalse(shown(screen, R.id.accept_call_btn));

        robotAnswers(CHILD);
        // the robot's video fills the screen, the phone's camera goes to the small window
        View remote = rtc.remoteVideos.get(42).view;
        // Despite its id, user_local_view is the container the robot's video is placed in once the
        // call connects.
        assertSame(screen.findViewById(R.id.user_local_view), remote.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertTrue(shown(screen, R.id.rl_control));
        assertTrue(shown(screen, R.id.btn_take_photo));
        // The calling tip is cleared once the robot is on screen.
        assertEquals("", text(screen, R.id.tip_tv));

        // a second invite while in a call is refused
        StandInPeer.invite("other", "7100009999");
        // Only the refusal is recorded, so the robot accepting the outgoing call added no answer
        // from the phone.
        assertEquals(Arrays.asList("refuse other 7100009999"), answers());
    }

    @Test
    public void inCallMuteSwitchCameraSwapViewsAndTakePhoto() {
        ChannelActivity screen = callRobot();
        RtcEngine rtc = RtcEngine.current;
        robotAnswers(CHILD);

        // Each click toggles, so two clicks return mute to off, while one camera click moves from
        // the front camera to the back.
        host.click("muter");
        assertTrue(rtc.localAudioMuted);
        host.click("muter");
        assertFalse(rtc.localAudioMuted);
        host.click("camera_switcher");
        assertFalse(rtc.frontCamera);

        View big = rtc.remoteVideos.get(42).view;
        // Spaces this click from the earlier ones so the swap is not dropped by the guard.
        later();
        host.click("user_remote_views");
        // The swap moves the view that showed the robot into the local slot and gives the robot a
        // different view.
        assertSame(big, rtc.localVideo.view);
        assertTrue(rtc.remoteVideos.get(42).view != big);

        // The photo request goes to the robot as one JSON AgoraInstantBean of type 1, and the
        // button stays unclickable until a reply arrives.
        host.click("btn_take_photo");
        assertEquals(1, StandInPeer.messages.size());
        assertEquals(ROBOT, StandInPeer.messages.get(0)[0]);
        assertEquals(1, new com.google.gson.Gson().fromJson(StandInPeer.messages.get(0)[1], AgoraInstantBean.class).getType());
        assertFalse(screen.findViewById(R.id.btn_take_photo).isClickable());
        // A type 2 reply's text is shown as a toast and makes the button clickable again.
        StandInPeer.send(ROBOT, new AgoraInstantBean("Photo saved", 2).toString());
        host.settle();
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.btn_take_photo).isClickable());
    }

    @Test
    public void aSecondCallAfterTheRobotEndedTheFirstRingsConnectsAndHangsUp() {
        ChannelActivity first = callRobot();
        robotAnswers(CHILD);
        // The robot ends the call; the screen closes asynchronously, hence waitUntil.
        StandInPeer.end(CHILD, ROBOT);
        assertTrue(host.waitUntil(first::isDestroyed, 5000));
        later();

        // slide() without reopening: after the first call closed, the main screen is on top again.
        ChannelActivity screen = slide();
        // Both invites are listed because nothing resets StandInPeer between the two calls.
        assertEquals(2, StandInPeer.invites.size());
        assertEquals("Calling " + ROBOT + "…", text(screen, R.id.tip_tv));
        robotAnswers(CHILD);
        assertTrue(shown(screen, R.id.rl_control));
        later();
        host.click("end_call_btn");
        assertTrue(screen.isDestroyed());
        // Hanging up records exactly one end answer; the end the robot sent earlier is injected
        // and so never appears among the phone's answers.
        assertEquals(Arrays.asList("end " + CHILD + " " + ROBOT), answers());
        assertEquals(null, RtcEngine.current.channel);
        // the closed screen no longer answers invites
        StandInPeer.invite("later", ROBOT);
        assertEquals(1, StandInPeer.answers.size());
    }

    @Test
    public void robotHangingUpEndsTheCall() {
        ChannelActivity screen = callRobot();
        robotAnswers(CHILD);
        // A leave from the robot's uid alone, with no end signal, is enough to close the screen
        // and leave the channel.
        StandInPeer.leave(CHILD, 42, 0);
        assertTrue(host.waitUntil(screen::isDestroyed, 5000));
        assertEquals(null, RtcEngine.current.channel);
    }

    @Test
    public void inCallNotificationGoesWithTheCallAndLeavesAlerts() {
        Context app = host.app;
        // An unrelated notification is posted first, so the counts below show the call adds its
        // own notification and removes only that one.
        NotificationHelper.showDefaultNotify(app, MainActivity_.class, 0, "alert", "alert", "", R.mipmap.applogo_b, 0, true, null);
        callRobot();
        // Simulates pressing Home while in the call; afterwards two notifications are up, the
        // alert and one for the call.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        host.settle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).size());
        later();
        host.click("end_call_btn");
        assertEquals(1, shadowOf(nm).size());
        // The one left after hanging up is the notification under this tag and id.
        assertNotNull(shadowOf(nm).getNotification("TAG_NOTIFY_PELVAVIK", 1001));
    }

    @Test
    public void monitorFromTheSafetyTabJoinsTheMonitorChannelAndResetsTheSwitchOnLeave() {
        host.open(MainActivity_.class);
        host.click("rbtn_safety");
        // warn1 is the WiperSwitch that starts monitoring; its state is checked again after
        // leaving.
        host.click("warn1");
        host.click(host.app.getString(R.string.yes));   // mobile data asks first
        ChannelActivity screen = (ChannelActivity) host.top();
        RtcEngine rtc = RtcEngine.current;
        // Monitoring uses its own channel, the child account plus _Monitor, and invites the robot
        // into it with a different tip text.
        assertEquals(CHILD + "_Monitor", rtc.channel);
        assertArrayEquals(new String[]{CHILD + "_Monitor", ROBOT}, StandInPeer.invites.get(0));
        assertEquals("Connecting to the camera of " + ROBOT + "…", text(screen, R.id.tip_tv));

        robotAnswers(CHILD + "_Monitor");
        // The mute control is hidden while monitoring.
        assertFalse(shown(screen, R.id.muter));

        // Leaving with back closes the monitor and turns the switch on the main screen off again.
        host.back();
        assertTrue(screen.isDestroyed());
        assertFalse(((WiperSwitch) host.top().findViewById(R.id.warn1)).isChecked());
    }

    @Test
    public void slideRefusedWhileSignallingOfflineSaysSoAndGoesBack() {
        Activity main = host.open(MainActivity_.class);
        // With signalling logged out, the slide must not start a call.
        io.agora.AgoraAPIOnlySignal.current.logout();
        SeekBar slide = (SeekBar) host.find("slideView");
        host.seek("slideView", slide.getMax());
        assertSame(main, host.top());
        // The slide springs back to 0 and no call screen opens.
        assertEquals(0, slide.getProgress());
        assertTrue(host.newToast().contains(host.app.getString(R.string.your_video_conversation_not_online_try_later)));
    }

    /** The robot calls the phone while the main screen is up: the answer screen opens. */
    private ChannelActivity invitedOnTheMainScreen() {
        host.open(MainActivity_.class);
        // An invite arriving on the main screen opens ChannelActivity in answer mode; settle lets
        // it start.
        StandInPeer.invite("robot_call", ROBOT);
        host.settle();
        return (ChannelActivity) host.top();
    }

    @Test
    public void incomingInviteOpensAnswerScreenAndAcceptJoins() {
        ChannelActivity screen = invitedOnTheMainScreen();
        RtcEngine rtc = RtcEngine.current;
        assertEquals(ROBOT + " is calling you", text(screen, R.id.tip_tv));
        assertTrue(shown(screen, R.id.accept_call_btn));
        assertTrue(shown(screen, R.id.end_call_btn));
        assertEquals("robot_call", rtc.channel);
        // The phone joins the invited channel with its camera muted and has already sent an accept
        // before the user answers on screen.
        assertTrue(rtc.localVideoMuted);
        assertEquals(Arrays.asList("accept robot_call " + ROBOT), answers());

        StandInPeer.join("robot_call", 7);
        assertTrue(host.waitUntil(() -> rtc.remoteVideos.containsKey(7), 5000));
        later();
        host.click("accept_call_btn");
        host.advance(Duration.ofSeconds(1));
        assertFalse(shown(screen, R.id.accept_call_btn));
        assertFalse(rtc.localVideoMuted);
        assertTrue(shown(screen, R.id.rl_control));
        // Answering turns the speakerphone on.
        assertTrue(((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertNotNull(rtc.remoteVideos.get(7));

        // hanging up hands the signalling back to the main screen, which takes the next invite
        later();
        host.click("end_call_btn");
        StandInPeer.invite("robot_call2", ROBOT);
        host.settle();
        assertTrue(host.top() instanceof ChannelActivity && host.top() != screen);
    }

    @Test
    public void declineRefusesTheIncomingCall() {
        ChannelActivity screen = invitedOnTheMainScreen();
        later();
        // On the answer screen end_call_btn declines: it adds a refuse after the automatic accept
        // and leaves the channel.
        host.click("end_call_btn");
        assertTrue(screen.isDestroyed());
        assertEquals(Arrays.asList("accept robot_call " + ROBOT, "refuse robot_call " + ROBOT), answers());
        assertEquals(null, RtcEngine.current.channel);
    }
}
