package com.pelvavik.phone;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.pelvavik.phone.StandInLogin.ROBOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reminders on the robot: list, add with a repeat rule, delete, clear; the stand-in robot keeps them. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Host host;
    private StandInLogin login;

    @Before
    public void openListAndLogIn() throws Exception {
        host = new Host();
        login = new StandInLogin(host).bound();
        host.open(MessageAlertActivity_.class);    // its query waits for the connection
        login.logIn();
        assertTrue(host.waitUntil(() -> !loading(), 15000));
    }

    @After
    public void stop() {
        login.stop();
    }

    @Test
    public void addTwoListThemDeleteOneThenClear() {
        assertTrue(rows().isEmpty());
        addReminder("Drink water", 1, 2, 5, "Every Wednesday");   // PM, 3, 05
        addReminder("Lunch", 1, 11, 0, null);                     // PM, 12, 00: noon, not 24
        assertTrue(host.waitUntil(() -> rows().size() == 2, 10000));
        Calendar now = Calendar.getInstance();
        String today = now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH);
        assertEquals(List.of("Drink water", "Every Wednesday", today + " 15/05/00"), rows().get(0));
        assertEquals(List.of("Lunch", "Never", today + " 12/00/00"), rows().get(1));
        Map<String, String> kept = login.server.reminders(ROBOT);
        assertEquals(2, kept.size());
        assertTrue(kept.toString(), kept.values().stream().anyMatch(r -> r.contains("\"desc\":\"Drink water\"") && r.contains("\"cyclicity\":[3]")));
        assertTrue(kept.toString(), kept.values().stream().anyMatch(r -> r.contains("\"desc\":\"Lunch\"") && r.contains("\"cyclicity\":0")));

        host.click("Delete");           // in the first row's swipe menu
        assertTrue(host.waitUntil(() -> rows().size() == 1, 10000));
        assertEquals("Lunch", rows().get(0).get(0));
        assertEquals(1, login.server.reminders(ROBOT).size());
        assertTrue(login.server.reminders(ROBOT).values().iterator().next().contains("\"desc\":\"Lunch\""));

        host.click("textview2");
        host.click("确定");
        assertTrue(host.waitUntil(() -> login.server.reminders(ROBOT).isEmpty(), 10000));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void leavingTheListWhileItsRemindersAreAskedForDropsTheLateReplies() {
        addReminder("Lunch", 1, 11, 0, null);
        host.click("btn_add");
        host.back();                    // back on the list, which asks for its reminders again
        host.back();                    // and is left before the replies come
        host.waitFor(3000);
        assertEquals(1, login.server.reminders(ROBOT).size());
    }

    /** On the list: Add, the three pickers tapped on, the text, the repeat if one, Save. */
    private void addReminder(String text, int amPm, int hour, int minute, String repeat) {
        host.click("btn_add");
        assertTrue(host.top() instanceof NewMessageAlertActivity_);
        for (int i = 0; i < amPm; i++) host.click("picker1");
        for (int i = 0; i < hour; i++) host.click("picker2");
        for (int i = 0; i < minute; i++) host.click("picker3");
        host.type("edittext1", text);
        if (repeat != null) {
            host.click("btn1");
            host.click(repeat);
            assertEquals(repeat, ((TextView) host.find("btn1")).getText().toString());
        }
        host.click("btn2");
        assertTrue(host.waitUntil(() -> host.top() instanceof MessageAlertActivity_ && !loading(), 10000));
        assertEquals("Reminder added", host.newToast());
    }

    /** The texts of each row of the list. */
    private List<List<String>> rows() {
        RecyclerView list = host.top().findViewById(R.id.recyclerview);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            for (int id : new int[] {R.id.textview1, R.id.textview2, R.id.textview3}) {
                texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
            }
            rows.add(texts);
        }
        return rows;
    }

    private boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }
}
