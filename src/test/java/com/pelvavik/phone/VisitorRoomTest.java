/*
 * Covers the visitor flow of the live-room module: entering from the login screen, joining rooms
 * by name, rooms closing when no broadcaster is present or when it leaves, the history of the last
 * five rooms, and heartbeat posts to a local log server for a controllable room. The child account
 * saved in setUp is the one the signalling client logs in under. A StandInPeer.join before the
 * visitor joins puts a broadcaster in that room; without it the room closes on its own.
 */
package com.pelvavik.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.PrefsUtil;

import io.agora.AgoraAPIOnlySignal;
import io.agora.StandInPeer;
import io.agora.rtc.RtcEngine;
import mivovik.openlive.ui.GridVideoViewContainer;
import mivovik.openlive.ui.SettingsActivity;
import mivovik.openlive.ui.VisitorActivity;
import mivovik.openlive.ui.VisitorLoginActivity;
import standin.HttpStandIn;
import standin.LogStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitorRoomTest {

    private final Host host = new Host();

    @Before
    public void setUp() {
        StandInPeer.reset();
        // The visitor login signs signalling in under this account, as the check on
        // AgoraAPIOnlySignal.current.account confirms.
        Preference.childAccount.save("7100002481");
    }

    @Test
    public void visitorLogsInAndKeepsFiveRoomsWithoutRepeats() {
        // Five entries fill the history; joining hall, already listed, must not duplicate it, and
        // joining a new room must drop the oldest.
        PrefsUtil.saveHistory(host.app, new ArrayList<>(Arrays.asList("hall", "b", "c", "d", "e")));
        host.open(new Intent(host.app, AuthorizeAndLoginActivity_.class));
        host.click("btn_visitor");
        assertTrue(host.top() instanceof VisitorLoginActivity);
        assertEquals("7100002481", AgoraAPIOnlySignal.current.account);

        host.type("room_name", "hall");
        host.click("button_join");
        assertTrue(host.top() instanceof VisitorActivity);
        assertEquals(Arrays.asList("hall"), StandInPeer.rtcJoins);

        // nobody broadcasts in this room: it closes after 3 s
        host.await(() -> host.top() instanceof VisitorLoginActivity);
        assertTrue(host.newToast().contains("No broadcaster in this room"));
        // A room that closed empty leaves the history as it was, with hall neither duplicated nor
        // moved.
        assertEquals(Arrays.asList("hall", "b", "c", "d", "e"), history());

        // a room with its broadcaster on stays until the visitor leaves; the oldest room goes
        StandInPeer.join("f", 7);
        host.type("room_name", "f");
        host.click("button_join");
        // A short wait so the room screen has settled before checking that it is still on top.
        host.waitFor(100);
        assertTrue(host.top() instanceof VisitorActivity);
        host.back();
        // hall was first, so adding f at the end drops it: the list runs oldest to newest and
        // holds at most five.
        assertEquals(Arrays.asList("b", "c", "d", "e", "f"), history());
    }

    @Test
    public void offlineVisitorScreenClosesWithoutLogin() {
        // Without an active network the visitor login shows a network error and finishes without
        // logging signalling in.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.open(new Intent(host.app, VisitorLoginActivity.class));
        assertTrue(host.newToast().contains("Network error"));
        assertTrue(host.stack.isEmpty());
        assertEquals(0, AgoraAPIOnlySignal.current.isOnline());
    }

    @Test
    public void roomShowsBroadcasterSeatWithSetProfileAndClosesWhenItLeaves() {
        host.open(new Intent(host.app, VisitorLoginActivity.class));
        // The profile picked in Settings carries into the room; after choosing 480P the engine is
        // expected to hold videoProfile 40.
        host.click("Settings");
        assertTrue(host.top() instanceof SettingsActivity);
        host.click("480P");
        host.back();

        // Broadcaster uid 42 is in hall before the visitor joins, so the room stays open.
        StandInPeer.join("hall", 42);
        host.type("room_name", "hall");
        host.click("button_join");
        host.await(() -> RtcEngine.current.remoteVideos.containsKey(42));
        Activity room = host.top();
        GridVideoViewContainer grid = room.findViewById(R.id.grid_video_view_container);
        // Exactly one seat, for uid 42, holding the same view the engine rendered that remote
        // video into.
        assertEquals(1, grid.getChildCount());
        assertEquals(42, grid.getItem(0).uid);
        RtcEngine engine = RtcEngine.current;
        assertSame(grid.getItem(0).view, engine.remoteVideos.get(42).view);
        assertEquals(2, engine.clientRole);
        assertEquals(40, engine.videoProfile);
        assertEquals(Integer.valueOf(0), engine.remoteStreamTypes.get(42));
        // The robot controls stay hidden in an ordinary room.
        assertEquals(View.GONE, room.findViewById(R.id.rl_control).getVisibility());
        assertEquals("hall", ((TextView) room.findViewById(R.id.room_name)).getText().toString());

        StandInPeer.leave("hall", 42, 0);
        host.await(() -> host.top() instanceof VisitorLoginActivity);
        assertTrue(host.newToast().contains("The broadcaster has left"));
        // When the broadcaster leaves, the room closes and the engine has left the channel.
        assertNull(engine.channel);
    }

    @Test
    public void controllableRoomSendsHeartbeatsAndReleasesOnClose() throws Exception {
        HttpStandIn server = new HttpStandIn();
        LogStandIn.register(server);
        // The server is started through StandInLogin.onPort; the finally block stops it even when
        // an assertion fails.
        StandInLogin.onPort(() -> server.start(HttpStandIn.PORT));
        try {
            // Cleared so posts received before this test do not count.
            LogStandIn.received.clear();
            StandInPeer.join("robot", 5);
            // Opens VisitorActivity directly with the extras a controllable room reads: role 2,
            // channel robot, and the device id the heartbeats carry.
            Intent intent = new Intent(host.app, VisitorActivity.class)
                    .putExtra("C_Role", 2).putExtra("ecHANEL", "robot")
                    .putExtra("controllable", true).putExtra("ACTION_KEY_DEV_ID", "0100002480");
            Activity room = host.open(intent);
            assertEquals(View.VISIBLE, room.findViewById(R.id.rl_control).getVisibility());
            host.await(() -> LogStandIn.received.size() == 1);
            // The first post goes out on opening, with type 3 and the device id.
            assertEquals(Map.of("logtype", "6", "type", "3", "Devid", "0100002480"), LogStandIn.received.get(0));

            // Two minutes of clock time produce exactly one more type 3 post.
            host.advance(Duration.ofMinutes(2));
            host.await(() -> LogStandIn.received.size() == 2);
            assertEquals("3", LogStandIn.received.get(1).get("type"));

            // Closing sends one last post with type 2 and nothing after it, three in all.
            host.click("Close");
            host.await(() -> host.stack.isEmpty());
            assertEquals("2", LogStandIn.received.get(2).get("type"));
            assertEquals(3, LogStandIn.received.size());
        } finally {
            server.stop();
        }
    }

    /**
     * Reads the top screen's history list in adapter order.
     */
    private List<String> history() {
        ListView list = host.top().findViewById(R.id.lv_history);
        List<String> rooms = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rooms.add((String) list.getAdapter().getItem(i));
        }
        return rooms;
    }

}
