package com.pelvavik.phone;

import android.content.Intent;

import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.pelvavik.phone.StandInLogin.ROBOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the alert intake rests on: asking for pending alerts, and the alert's time. */
@RunWith(RobolectricTestRunner.class)
public class AlertQueryTest {
    private Host host;
    private StandInLogin login;

    @Before
    public void startServer() throws Exception {
        host = new Host();
        login = new StandInLogin(host).bound();
    }

    @After
    public void stop() {
        login.stop();
    }

    /**
     * An alert the robot sent while the phone was away is still waiting when the alert list asks
     * for pending ones: the alert is handed on as RECEIVE_MESSAGE for the intake to store, and the
     * caller, not answered by the server, gets its time-out once (and the message service is free
     * for the next request).
     */
    @Test
    public void askingForPendingAlertsIsAnsweredOnce() {
        login.server.robotSendAlert(ROBOT, "Temp&Humi", "Too hot");
        login.logIn();
        assertEquals(1, login.server.pending(StandInLogin.PHONE));

        List<String> answers = new CopyOnWriteArrayList<>();
        MessageServiceApi.instance().queryNewMessage(answers::add);
        assertTrue(host.waitUntil(() -> !answers.isEmpty(), 12000));
        assertEquals("{\"code\":-1}", answers.get(0));
        Intent received = shadowOf(host.app).getBroadcastIntents().stream()
                .filter(i -> "MessageDefine.API.RECEIVE_MESSAGE".equals(i.getAction())).reduce((a, b) -> b).get();
        assertTrue(received.getSerializableExtra("BODY").toString().contains("Too hot"));

        List<String> next = new CopyOnWriteArrayList<>();
        MessageServiceApi.instance().reminderNameListQuery(next::add);
        assertTrue(host.waitUntil(() -> !next.isEmpty(), 8000));
        assertTrue(next.get(0), next.get(0).startsWith("{\"code\":1"));
        host.waitFor(500);
        assertEquals(1, answers.size());
    }

    /** The robot's times are 24-hour: 12:10 is after noon, inside the crying prompt's 30 minutes. */
    @Test
    public void alertTimesAreTwentyFourHour() {
        long noon = LocalDateTime.of(2024, 5, 3, 12, 10).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(noon, TimeUtils.parseTimeMillis("2024/05/03 12:10:00", null));
    }
}
