package com.pelvavik.phone;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.pelvavik.phone.message.MessageService;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.view.WiperSwitch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.MessageServer;

import static com.pelvavik.phone.StandInLogin.ROBOT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    private final Host host = new Host();
    private MessageServer messages;

    @Before
    public void phone() {
        // The preferences the tab reads, as a secondary account (authority 2) left them.
        Preference.authority.save("2");
        Preference.switchBaby.save("0");
        Preference.switchHumiture.save("0");
        Preference.receiveSwitchBaby.save("0");
        Preference.receiveSwitchHumiture.save("0");
    }

    @After
    public void stop() {
        host.close();
        if (messages != null) {
            messages.stop();
        }
    }

    /** Logs in to the message server stand-in as the app does, the phone bound to this robot. */
    private void login(String robot) throws Exception {
        StandInLogin login = new StandInLogin(host).bound();
        messages = login.server;
        Preference.hostId.save(robot);
        login.logIn();
    }

    /** The main screen, as the login opens it, on its My tab. */
    private void myTab() {
        host.open(MainActivity_.class);
        host.click("rbtn_my");
    }

    /** Opens the tab and waits until both robot settings were read (each read saves its value). */
    private void openTab() {
        Preference.switchBaby.save("");
        Preference.switchHumiture.save("");
        myTab();
        assertTrue(host.waitUntil(() -> !Preference.switchBaby.get().isEmpty() && !Preference.switchHumiture.get().isEmpty(), 10000));
    }

    private WiperSwitch view(String name) {
        return (WiperSwitch) host.find(name);
    }

    @Test
    public void settingSwitchedOnReachesTheRobotAndReadsBackOn() throws Exception {
        login(ROBOT);
        openTab();
        assertFalse(view("warn1").isChecked());

        host.click("warn1");
        assertTrue(host.waitUntil(() -> Integer.valueOf(1).equals(messages.settings(ROBOT).get("baby_cry"))
                && "1".equals(Preference.switchBaby.get()), 10000));
        host.click("warn2");
        assertTrue(host.waitUntil(() -> Integer.valueOf(1).equals(messages.settings(ROBOT).get("temp_humi_notify"))
                && "1".equals(Preference.switchHumiture.get()), 10000));
        assertTrue(host.waitUntil(() -> messages.robotInbox(ROBOT).size() == 2, 10000));
        JSONObject told = new JSONObject(new JSONObject(messages.robotInbox(ROBOT).get(0)).getJSONObject("content").getString("desc"));
        assertEquals("baby_cry", told.getString("name"));
        assertEquals(1, told.getInt("value"));

        // The tab opened again with nothing kept on the phone shows what the robot keeps.
        host.back();
        openTab();
        assertEquals("1", Preference.switchBaby.get());
        assertTrue(view("warn1").isChecked());
        assertTrue(view("warn2").isChecked());
    }

    @Test
    public void refusedSettingRestoresTheSwitch() throws Exception {
        // The phone is bound to a robot its account is not grouped with: the server refuses.
        login("0100009999");
        Preference.switchBaby.save("1");
        myTab();
        assertTrue(host.waitUntil(() -> ShadowToast.shownToastCount() == 2, 10000));
        assertEquals(host.app.getString(R.string.str_set_fail), Host.toast());
        assertTrue(view("warn1").isChecked());

        // The tap turns it off; the refusal turns it back on.
        host.click("warn1");
        assertTrue(host.waitUntil(() -> view("warn1").isChecked(), 10000));
        assertEquals("1", Preference.switchBaby.get());
        assertTrue(messages.settings(ROBOT).isEmpty());
    }

    @Test
    public void logOutStopsTheMessageServiceAndGoesBackToTheStart() throws Exception {
        login(ROBOT);
        openTab();
        host.click("rl_out");
        host.click(host.app.getString(R.string.cancel));
        assertTrue(host.top() instanceof MainActivity_);

        host.click("rl_out");
        host.click(host.app.getString(R.string.sure));
        assertTrue(host.top() instanceof AuthorizeAndLoginActivity_);
        assertEquals(1, host.stack.size());
        assertFalse(MessageService.isReady());
        assertTrue(host.services.stream().noneMatch(service -> service instanceof MessageService));
        assertEquals("LOGIN_STATUS_UNLOGIN", Preference.getLoginStatus());
    }

    /** Without a network the tab asks the robot nothing. */
    private void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void feedbackSendsTheFilteredTextByMail() {
        offline();
        myTab();
        host.click("rl_version");
        assertTrue(host.top() instanceof VersionActivity_);
        host.back();
        host.click("rl_tickling");
        assertTrue(host.top() instanceof TicklingActivity_);

        host.click("btn_send");
        assertEquals(host.app.getString(R.string.input_your_propose), Host.toast());
        assertTrue(host.outside.isEmpty());

        host.type("et_tickling", "Wheels/arms: \"slow\"?\tplease <fix>|*");
        host.click("btn_send");
        assertEquals(1, host.outside.size());
        Intent chooser = host.outside.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"service@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(host.app.getString(R.string.email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Wheelsarms slowplease fix", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("", ((EditText) host.find("et_tickling")).getText().toString());
    }

    @Test
    public void receiveSwitchesAreLocalAndOnlyForSecondaryAccounts() {
        offline();
        Preference.receiveSwitchHumiture.save("1");
        myTab();
        assertEquals(host.app.getString(R.string.net_not_connect), Host.toast());
        assertTrue(view("ws_auxiliary_temperature").isChecked());
        host.click("ws_auxiliary_cry");
        host.click("ws_auxiliary_temperature");
        assertEquals("1", Preference.receiveSwitchBaby.get());
        assertEquals("0", Preference.receiveSwitchHumiture.get());

        // A robot setting needs the network: the switch goes back.
        host.click("warn1");
        assertFalse(view("warn1").isChecked());
        assertEquals(2, ShadowToast.shownToastCount());

        host.back();
        Preference.authority.save("1");
        myTab();
        assertEquals(View.GONE, host.top().findViewById(R.id.ll_auxiliaryAcc).getVisibility());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.ll_mainAcc).getVisibility());
    }
}
