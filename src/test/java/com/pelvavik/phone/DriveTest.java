/*
 * Robolectric tests that log in through StandInLogin before each test, drive the control screens,
 * and read back what reached the robot from the message server's inbox. commands() parses each
 * inbox message as JSON and keeps the content of CONTROL ones. names() and sent(n) build on
 * commands(), so assertions see the commands in the order they were sent. MessageServer.setBusy
 * and stop make the robot refuse or fall silent, to check the busy toast, the dance switch and
 * remoteControlStopStatus, where "1" marks a STOP still owed. Parameter panels, the music tab fed
 * by a MediaListStandIn, and the call screen are also covered.
 */
package com.pelvavik.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvavik.phone.activity.RemoteControlActivity;
import com.pelvavik.phone.util.ImLoginHelper;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.view.WiperSwitch;

import gallara.ui.ChannelActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.HttpStandIn;
import standin.MediaListStandIn;
import standin.MessageServer;

import static com.pelvavik.phone.StandInLogin.MAIN;
import static com.pelvavik.phone.StandInLogin.PHONE;
import static com.pelvavik.phone.StandInLogin.ROBOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Driving the robot and making it dance: the Safety tab, the remote-control screen, the call screen. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    /**
     * Holds the robot's media lists for the music-tab test and is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Host host = new Host();
    private StandInLogin login;
    private MessageServer messages;

    /**
     * The preferences are saved before logIn, so every test starts with stop status "0", meaning
     * no STOP owed.
     */
    @Before
    public void loggedIn() throws Exception {
        login = new StandInLogin(host).bound();
        messages = login.server;
        Preference.authority.save("2");
        Preference.remoteControlStopStatus.save("0");
        login.logIn();
    }

    /**
     * Shuts down what bound() set up, the message server included.
     */
    @After
    public void stop() {
        login.stop();
    }

    /** The main screen, as the login opens it, on its Safety tab. */
    private Activity openSafety() {
        host.open(MainActivity_.class);
        host.click("rbtn_safety");
        return host.top();
    }

    /** The contents of the CONTROL commands the robot was sent, in order. */
    private List<JSONObject> commands() {
        List<JSONObject> out = new ArrayList<>();
        // Every message the robot received, in order; messages of other types are skipped.
        for (String sent : messages.robotInbox(ROBOT)) {
            try {
                JSONObject m = new JSONObject(sent);
                if ("CONTROL".equals(m.getString("msg_type"))) {
                    out.add(m.getJSONObject("content"));
                }
            } catch (JSONException e) {
                // A message that is not valid JSON fails the test instead of being skipped.
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        for (JSONObject c : commands()) {
            // A command without a name yields null here, rather than an empty string.
            out.add(c.optString("name", null));
        }
        return out;
    }

    /** Waits until the robot was sent this many commands. */
    private boolean sent(int count) {
        // Polls for up to 5 s and returns false on timeout, so assertTrue(sent(n)) fails instead
        // of hanging.
        return host.waitUntil(() -> commands().size() >= count, 5000);
    }

    private static void touch(View view, int action) {
        // A single event at (1, 1) with down and event times 0; dispatchTouchEvent passes it
        // through the view's touch handling, unlike performClick, and recycle returns the event to
        // its pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void safetyPadSendsTheTouchedDirection() throws Exception {
        Activity safety = openSafety();
        // An ACTION_DOWN alone is enough to send the direction; no ACTION_UP follows.
        touch(safety.findViewById(R.id.control_forward), MotionEvent.ACTION_DOWN);
        assertTrue(sent(1));
        touch(safety.findViewById(R.id.control_stop), MotionEvent.ACTION_DOWN);
        assertTrue(sent(2));
        assertEquals(List.of("FORWARD", "STOP"), names());
        assertTrue(commands().get(0).getLong("send_time") > 0);
    }

    @Test
    public void danceRefusedShowsBusyAndSetsTheSwitchBack() throws Exception {
        Activity safety = openSafety();
        WiperSwitch dance = safety.findViewById(R.id.ws_dance);
        // While busy, the DANCE is still sent, but its refusal turns the switch back off and shows
        // the busy toast.
        messages.setBusy(true);
        host.click("ws_dance");
        assertTrue(host.waitUntil(() -> !dance.isChecked(), 5000));
        assertTrue(host.newToast().contains(host.app.getString(R.string.message_server_buy_try_later)));
        assertEquals(List.of("DANCE"), names());

        messages.setBusy(false);
        host.click("ws_dance");
        assertTrue(sent(2));
        // Lets a late refusal show before checking that the accepted dance left the switch on and
        // a STOP owed.
        host.waitFor(300);
        assertTrue(dance.isChecked());
        assertEquals("1", Preference.remoteControlStopStatus.get());
        host.click("ws_dance");
        assertTrue(host.waitUntil(() -> "0".equals(Preference.remoteControlStopStatus.get()), 5000));
        assertEquals(List.of("DANCE", "DANCE", "STOP"), names());
        assertFalse(dance.isChecked());
        // The accepted STOP shows no new toast.
        assertEquals(null, host.newToast());
    }

    @Test
    public void remoteControlMoveButtonsReachTheRobotAndABusyOneSaysSo() throws Exception {
        openSafety();
        host.click("rl_remote_control");
        assertTrue(host.top() instanceof RemoteControlActivity);
        host.click("control_left");
        assertTrue(sent(1));
        assertEquals("1", Preference.remoteControlStopStatus.get());
        // The STOP below is sent but refused.
        messages.setBusy(true);
        host.click("control_stop");
        assertTrue(sent(2));
        assertTrue(host.waitUntil(() -> ShadowToast.shownToastCount() > 0, 5000));
        assertTrue(host.newToast().contains(host.app.getString(R.string.message_server_buy_try_later)));
        assertEquals(List.of("LEFT", "STOP"), names());
        assertEquals("1", Preference.remoteControlStopStatus.get());   // the STOP was refused: still owed
    }

    @Test
    public void aSilentRobotGetsOneBusyToastAndTheNextCommandStillGoesOut() throws Exception {
        host.open(RemoteControlActivity.class);
        // The server is stopped, so the FORWARD gets no answer at all.
        messages.stop();
        host.click("control_forward");
        host.waitFor(11000);   // the service gives up on the robot's answer after 10 s
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(host.newToast().contains(host.app.getString(R.string.message_server_buy_try_later)));
        // Restarted on the same port, so the app can reach it again.
        StandInLogin.onPort(() -> messages.start(MessageServer.DEFAULT_PORT));
        host.click("control_left");
        // the transport may still resend the unanswered FORWARD, or log in again (its periodic
        // query went unanswered too); the LEFT must go out
        assertTrue(host.waitUntil(() -> names().contains("LEFT"), 15000));
    }

    @Test
    public void panelsSendTheirParameters() throws Exception {
        host.open(RemoteControlActivity.class);
        // Worked example: count index 2 sends count 3, dirc index 1 sends "right", degrees index 1
        // sends 180, and speed index 1 sends gears 2.
        host.clickItem("count_spinner", 2);
        host.clickItem("dirc_spinner", 1);
        // Taken in seconds to match the command's sec field, which must fall within 5 s after it.
        long before = System.currentTimeMillis() / 1000;
        host.click("start_circle");
        assertTrue(sent(1));
        host.clickItem("degrees_spinner", 1);
        host.click("turn_back");
        assertTrue(sent(2));
        host.clickItem("speed_spinner", 1);
        host.click("change_speed_btn");
        assertTrue(sent(3));

        List<JSONObject> sent = commands();
        JSONObject circle = sent.get(0);
        assertEquals("CIRCLE", circle.getString("name"));
        assertEquals("start_circle", circle.getString("cmd"));
        assertEquals(3, circle.getInt("count"));
        assertEquals("right", circle.getString("dirction"));
        // sn counts up across the three commands: 1, 2 and 3.
        assertEquals(1, circle.getInt("sn"));
        assertTrue(circle.getLong("sec") >= before && circle.getLong("sec") <= before + 5);
        assertTrue(circle.getInt("msec") >= 0 && circle.getInt("msec") < 1000);
        JSONObject turn = sent.get(1);
        assertEquals("TURNAROUND", turn.getString("name"));
        assertEquals("turn_back", turn.getString("cmd"));
        assertEquals(180, turn.getInt("degree"));
        assertEquals("left", turn.getString("dirction"));
        assertEquals(2, turn.getInt("sn"));
        JSONObject speed = sent.get(2);
        assertEquals("SHIFT", speed.getString("name"));
        assertEquals("change_speed", speed.getString("cmd"));
        assertEquals(2, speed.getInt("gears"));
        assertEquals(3, speed.getInt("sn"));
    }

    @Test
    public void musicTabListsTheRobotsLibraryAndMoveComesBack() throws Exception {
        File lists = folder.newFolder();
        File audio = new File(lists, MAIN + "/audio.xml");
        audio.getParentFile().mkdirs();
        Files.write(audio.toPath(), ("<audio><folder folderName=\"Songs\"><file filePath=\"/sdcard/Songs/Twinkle.mp3\"/>"
                + "</folder></audio>").getBytes(StandardCharsets.UTF_8));
        HttpStandIn http = new HttpStandIn();
        MediaListStandIn.register(http, lists);
        StandInLogin.onPort(() -> http.start(HttpStandIn.PORT));
        try {
            Activity screen = host.open(RemoteControlActivity.class);
            TextView title = screen.findViewById(R.id.title_header);
            assertEquals(host.app.getString(R.string.str_remote_control), title.getText().toString());
            host.click("rbtn_play_music");
            assertEquals(host.app.getString(R.string.str_play_music), title.getText().toString());
            // Waits up to 10 s for the file list to show the song from audio.xml; on the music tab
            // the move pad is absent, and it returns on the move tab.
            assertTrue(host.waitUntil(() -> Host.describe(host.find("lv_file_list")).contains("\"Twinkle.mp3\""), 10000));
            assertTrue(host.find(host.app.getString(R.string.text_video)) != null);
            assertEquals(null, host.find("control_forward"));
            host.click("rbtn_control_move");
            assertEquals(host.app.getString(R.string.str_control_move), title.getText().toString());
            assertTrue(host.find("control_forward") != null);
        } finally {
            http.stop();
        }
    }

    @Test
    public void callScreenDriveButtonsReachTheRobot() throws Exception {
        // Logs the PHONE account into the IM helper before the call screen opens with MAIN as the
        // other party.
        ImLoginHelper.login("YOUR_APP_ID", "YOUR_APP_KEY", PHONE);
        host.app.startActivity(new Intent(host.app, ChannelActivity.class).putExtra("curr_other_account", MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        // The call screen's buttons are clicked, unlike the Safety pad, which reacts to
        // touch-down.
        host.top().findViewById(R.id.control_forward).performClick();
        assertTrue(sent(1));
        host.top().findViewById(R.id.control_stop).performClick();
        assertTrue(sent(2));
        assertEquals(List.of("FORWARD", "STOP"), names());
    }
}
