package com.pelvavik.phone;

import android.Manifest;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelvavik.phone.message.MessageService;
import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.util.Preference;
import com.zxing.android.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.pelvavik.phone.StandInLogin.MAIN;
import static com.pelvavik.phone.StandInLogin.PASSWORD;
import static com.pelvavik.phone.StandInLogin.PHONE;
import static com.pelvavik.phone.StandInLogin.ROBOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Host host = new Host();
    private StandInLogin login;

    @After
    public void stop() {
        if (login != null) {
            login.stop();
        }
    }

    @Test
    public void guideOnFirstStartThenAuthorize() {
        Activity welcome = host.launch();
        assertTrue(welcome instanceof WelcomeActivity_);
        ViewPager pager = welcome.findViewById(R.id.vp_welcom);
        View entry = welcome.findViewById(R.id.btn_entry);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, entry.getVisibility());
        pager.setCurrentItem(1);
        host.settle();
        assertEquals(View.VISIBLE, entry.getVisibility());
        host.click("btn_entry");
        assertTrue(host.top() instanceof AuthorizeAndLoginActivity_);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void bindingByQrCodeSavesTheAccountsAndOpensTheLogin() throws Exception {
        login = new StandInLogin(host);
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        Preference.isFirstWelcome.save("1");
        host.launch();          // the guide seen, not bound: the authorize screen
        assertTrue(host.top() instanceof AuthorizeAndLoginActivity_);
        host.click("btn_authorize");
        assertTrue(host.top() instanceof CaptureActivity);
        host.type("(QR)", MAIN + ":2:" + PHONE + ":" + PASSWORD);   // the README's sample QR text
        host.click("Scan");
        assertEquals(MAIN, Preference.mainAccount.get());
        assertEquals("2", Preference.authority.get());
        assertEquals(PHONE, Preference.childAccount.get());
        assertEquals(PASSWORD, Preference.childPassword.get());
        assertEquals(ROBOT, Preference.hostId.get());
        assertTrue(host.services.stream().anyMatch(service -> service instanceof MessageService));
        assertTrue(host.top() instanceof LoginActivity_);
        assertEquals(1, host.stack.size());
    }

    @Test
    public void aQrCodeWithEmptyChildAccountAndPasswordSavesTheMainAccountAndOpensTheLogin() {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        Preference.isFirstWelcome.save("1");
        host.launch();
        host.click("btn_authorize");
        host.type("(QR)", MAIN + ":2::");
        host.click("Scan");
        assertEquals(MAIN, Preference.mainAccount.get());
        assertEquals("", Preference.childAccount.get());
        assertTrue(host.top() instanceof LoginActivity_);
    }

    /** A later start of a phone bound with this password: the login screen logs in with the saved account. */
    private void laterStart(String password) throws Exception {
        login = new StandInLogin(host).bound();
        Preference.childPassword.save(password);
        Preference.isFirstWelcome.save("1");
        Preference.setLoginStatus("LOGIN_STATUS_LOGIN");
        host.launch();
        assertTrue(host.top() instanceof LoginActivity_);
    }

    @Test
    public void laterStartLogsInToTheMainScreenAndItsFourTabs() throws Exception {
        laterStart(PASSWORD);
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity_, 15000));
        assertEquals(host.app.getString(R.string.login_success), ((TextView) host.find("tv_login_state")).getText().toString());
        String[][] tabs = {{"rbtn_safety", "rl_remote_control"}, {"rbtn_grow", "rl_grow_record"}, {"rbtn_my", "rl_out"},
                {"rbtn_content", "slideView"}};
        for (String[] tab : tabs) {
            host.click(tab[0]);
            assertEquals(((TextView) host.find(tab[0])).getText(), ((TextView) host.find("textview1")).getText());
            assertTrue(tab[1], host.find(tab[1]) != null);
        }
        assertEquals(null, host.find("rl_out"));
    }

    @Test
    public void aRefusedLoginSaysSoAndStaysOnTheLoginScreen() throws Exception {
        laterStart("changed");      // the server no longer takes the saved password
        assertTrue(host.waitUntil(() -> ShadowToast.shownToastCount() > 0, 15000));
        assertTrue(host.newToast().contains(host.app.getString(R.string.login_failure_error_try_later)));
        host.waitFor(1000);
        assertTrue(host.top() instanceof LoginActivity_);
    }

    /** An account id beyond ASCII logs in: its AUT's declared size counts bytes, not characters. */
    @Test
    public void anAccountIdBeyondAsciiLogsIn() throws Exception {
        login = new StandInLogin(host);
        login.server.addAccount(ROBOT, "7100002483ä", PASSWORD);
        MessageServiceApi.init(host.app, ROBOT, "7100002483ä", PASSWORD, null);
        assertTrue(host.waitUntil(() -> MessageServiceApi.instance().checkMessageServiceState(null), 15000));
    }
}
