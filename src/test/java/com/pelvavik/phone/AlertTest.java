package com.pelvavik.phone;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvavik.phone.activity.DialogTranslucentActivity;
import com.pelvavik.phone.service.PelvavikCoreService;
import com.pelvavik.phone.util.Preference;

import gallara.core.AgoraApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static com.pelvavik.phone.StandInLogin.PHONE;
import static com.pelvavik.phone.StandInLogin.ROBOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alerts from the robot: intake, notification and red dot, list, delete, clear, the crying prompt. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    private Host host;
    private StandInLogin login;
    /**
     * This is Robolectric's shadow of the notification manager, used to read back what the app
     * posted.
     */
    private ShadowNotificationManager notifications;

    /** Logs in on the login screen, which starts the main screen and the alert intake. */
    @Before
    public void logIn() throws Exception {
        host = new Host();
        login = new StandInLogin(host).bound();
        // The alert list is static and outlives a test, so it is emptied before the login rather
        // than after.
        PelvavikCoreService.clearAlertMessages();
        notifications = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
        host.open(LoginActivity_.class);
        // The login gets up to 15 seconds to land on the main screen.
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity_, 15000));
        assertTrue(host.services.stream().anyMatch(s -> s instanceof PelvavikCoreService));
    }

    @After
    public void stop() {
        login.stop();
    }

    @Test
    public void alertIsStoredNotifiedAndListed() {
        login.server.robotSendAlert(ROBOT, "Temp&Humi", "Too hot");
        assertTrue(host.waitUntil(() -> PelvavikCoreService.getAlertMessages().size() == 1, 10000));
        assertEquals("Too hot", PelvavikCoreService.getAlertMessages().get(0).message);
        assertTrue(host.waitUntil(() -> login.server.pending(PHONE) == 0, 5000));   // acknowledged
        assertTrue(host.find("iv_point") != null);                                 // the main screen's red dot
        // The notification is looked up by tag and id 1001, and its title is the alert description
        // rather than its type.
        Notification shown = notifications.getNotification("TAG_NOTIFY_PELVAVIK", 1001);
        assertEquals("Too hot", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(AlertInfoActivity_.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(shown.deleteIntent).isBroadcastIntent());     // MainActivity_ hears it
        assertEquals("ACTION_DELETE_POINT", shadowOf(shown.deleteIntent).getSavedIntent().getAction());

        host.click("imageview1");                   // the main screen's alert button
        assertTrue(host.top() instanceof AlertInfoActivity_);
        assertEquals(List.of("Too hot"), messages());
        assertEquals(0, notifications.size());      // opening the list takes the notification away
        host.back();
        assertEquals(null, host.find("iv_point"));  // and the red dot
    }

    @Test
    public void listUpdatesDeletesOneAndClears() {
        // The list is opened first so that alerts arrive while it is on screen; the extra-data
        // area is visible while the list is empty and again after clearing.
        host.open(AlertInfoActivity_.class);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.rl_act_alert_info_addition_data).getVisibility());
        login.server.robotSendAlert(ROBOT, "Temp&Humi", "Too hot");
        assertTrue(host.waitUntil(() -> messages().size() == 1, 10000));
        login.server.robotSendAlert(ROBOT, "Temp&Humi", "Too cold");
        assertTrue(host.waitUntil(() -> messages().size() == 2, 10000));
        assertEquals(List.of("Too cold", "Too hot"), messages());    // newest first
        assertEquals(0, notifications.size());      // the list is on the screen

        host.click("Delete");                       // in the first row's swipe menu
        assertEquals(List.of("Too hot"), messages());
        // Deleting the top row, Too cold, also removes that alert from the store, leaving Too hot.
        assertEquals("Too hot", PelvavikCoreService.getAlertMessages().get(0).message);

        // textview2 starts the clearing and OK confirms it, so both the list and the store end
        // empty.
        host.click("textview2");
        host.click("OK");
        assertTrue(messages().isEmpty());
        assertTrue(PelvavikCoreService.getAlertMessages().isEmpty());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.rl_act_alert_info_addition_data).getVisibility());
    }

    @Test
    public void babyCryingOpensThePromptUnlessSwitchedOff() {
        // A BabyCrying alert opens the translucent prompt and also posts exactly one notification.
        login.server.robotSendAlert(ROBOT, "BabyCrying", "The baby cries");
        assertTrue(host.waitUntil(() -> host.top() instanceof DialogTranslucentActivity, 10000));
        assertTrue(Host.describe(host.screen()).contains("The baby is crying. Watch now?"));
        assertEquals(1, notifications.size());
        host.click("Cancel");
        assertFalse(host.top() instanceof DialogTranslucentActivity);

        ((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Preference.receiveSwitchBaby.save("0");     // the My tab's receive switch
        login.server.robotSendAlert(ROBOT, "BabyCrying", "The baby cries again");
        // The count reaches 2 because the first crying alert is still stored. The short wait gives
        // a prompt time to appear before the test asserts that none did.
        assertTrue(host.waitUntil(() -> PelvavikCoreService.getAlertMessages().size() == 2, 10000));
        host.waitFor(300);
        assertFalse(host.top() instanceof DialogTranslucentActivity);
        assertEquals(0, notifications.size());
        Preference.receiveSwitchBaby.save("1");
    }

    @Test
    public void alertIsKeptWhenNotificationsAreBlocked() {
        // This blocks the app's notifications through app ops; the alert must still be stored even
        // though none is shown.
        shadowOf((AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_POST_NOTIFICATION,
                host.app.getApplicationInfo().uid, host.app.getPackageName(), AppOpsManager.MODE_IGNORED);
        login.server.robotSendAlert(ROBOT, "Temp&Humi", "Too hot");
        assertTrue(host.waitUntil(() -> PelvavikCoreService.getAlertMessages().size() == 1, 10000));
        assertEquals(0, notifications.size());
    }

    @Test
    public void eachAccountKeepsItsOwnAlerts() {
        login.server.robotSendAlert(ROBOT, "Temp&Humi", "Too hot");
        assertTrue(host.waitUntil(() -> PelvavikCoreService.getAlertMessages().size() == 1, 10000));
        login.server.addAccount("0100002490", "7100002491", "pw");     // a phone of another robot
        // Logging in as the other account shows an empty store, and logging back in as the first
        // account brings back its one alert.
        logInAs("7100002490", "0100002490", "7100002491", "pw");
        assertTrue(PelvavikCoreService.getAlertMessages().isEmpty());
        logInAs(StandInLogin.MAIN, ROBOT, PHONE, StandInLogin.PASSWORD);
        assertEquals("Too hot", PelvavikCoreService.getAlertMessages().get(0).message);
    }

    /** Logs out and in again as another account in the same process. */
    private void logInAs(String main, String robot, String phone, String password) {
        // The session ends before the account preferences are switched, and settle lets that work
        // finish first.
        AgoraApplication.getInstance().logoutInternal();
        host.settle();
        Preference.mainAccount.save(main);
        Preference.hostId.save(robot);
        Preference.childAccount.save(phone);
        Preference.childPassword.save(password);
        host.open(LoginActivity_.class);
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity_, 15000));
    }

    /** The alert texts the list shows, top down. */
    private List<String> messages() {
        RecyclerView list = host.top().findViewById(R.id.recyclerview);
        List<String> texts = new ArrayList<>();
        // A hidden list counts as empty; otherwise only the rows currently laid out are read, top
        // down.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.textview1)).getText().toString());
        }
        return texts;
    }
}
