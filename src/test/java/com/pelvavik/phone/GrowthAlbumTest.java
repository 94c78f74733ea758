/*
 * Tests of the growth album screens against a GrowthAlbumServer registered on an HttpStandIn,
 * which listens on the http.proxyPort system property or else its default port. forget clears the
 * saved mobile, password and login response before and after every test, so no login carries over
 * between tests. Tests start a screen with open, fill and submit the login form with logIn, then
 * check toasts, the activity on top, the described screen text and what the server recorded in its
 * parents and marked fields. The flows covered are login failures, the password change, a login
 * left while pending, HTML error answers, marking and sending photos, the photo viewer, and menus
 * that depend on login.
 */
package com.pelvavik.phone;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.pelvavik.phone.growthalbum.AlbumListActivity;
import com.pelvavik.phone.growthalbum.GrowAlbumSettingActivity;
import com.pelvavik.phone.growthalbum.GrowPictureMainActivity;
import com.pelvavik.phone.growthalbum.GrowPictureLoginActivity;
import com.pelvavik.phone.growthalbum.ImageListActivity;
import com.pelvavik.phone.growthalbum.ParentModifyPasswordActivity;
import com.pelvavik.phone.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.GrowthAlbumServer;
import standin.HttpStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GrowthAlbumTest {
    private HttpStandIn http;
    private GrowthAlbumServer album;
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Integer.getInteger returns the system property as an Integer, or the given default when
        // the property is absent or not a number.
        http = new HttpStandIn().start(Integer.getInteger("http.proxyPort", HttpStandIn.PORT));
        album = GrowthAlbumServer.register(http);
        host = new Host();
        // Runs after Host is created, so the first screen finds no saved login.
        forget();
    }

    @After
    public void tearDown() {
        forget();
        http.stop();
    }

    private static void forget() {
        Preference.growPictureMobile.save("");
        Preference.growPicturePassword.save("");
        Preference.parentLoginResponse.save("");
    }

    private void open(Class<?> screen, String extra, String value) {
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
        // context rather than from an activity.
        host.app.startActivity(new Intent(host.app, screen).putExtra(extra, value).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
    }


    private void logIn(String phone, String password) {
        host.type("et_mobile_number", phone);
        host.type("et_pwd", password);
        host.click("btn_login");
    }

    private RecyclerView photos() {
        return host.top().findViewById(R.id.recyclerView);
    }

    @Test
    public void rightLoginOpensAlbumWrongOneShowsMessage() {
        // Set here; passwordChangeLetsNewPasswordLogIn leaves it as the server has it and gets the
        // change-password question after logging in.
        album.parents.get("13800000001").logincount = 3;
        open(GrowPictureLoginActivity.class, "", "");
        // A seven-digit number fails the app's format check; that is the first toast.
        logIn("1380000", "123456");
        assertTrue(Host.toast().contains("format"));
        logIn("13800000001", "1234567");
        // The wrong password produces a second toast, so the wait is on a count of two.
        host.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Mobile number or Password is wrong", Host.toast());
        assertTrue(host.top() instanceof GrowPictureLoginActivity);

        logIn("13800000001", "123456");
        host.await(() -> host.top() instanceof AlbumListActivity);
        assertTrue(Host.describe(host.screen()).contains("\"Mia Sunflower class\""));
        host.click("Mia Sunflower class");
        assertTrue(host.top() instanceof ImageListActivity);
        host.await(() -> photos().getAdapter().getItemCount() == 6);
    }

    @Test
    public void passwordChangeLetsNewPasswordLogIn() {
        open(GrowPictureLoginActivity.class, "", "");
        logIn("13800000001", "123456");
        host.await(() -> Host.describe(host.screen()).contains("Do you want to change the password"));
        host.click("OK");
        assertTrue(host.top() instanceof ParentModifyPasswordActivity);
        host.type("et_old_pwd", "123456");
        host.type("et_new_pwd", "abcdef");
        host.type("et_new_pwd_confirm", "abcdef");
        host.click("btn_modify");
        // Saving the new password closes the modify screen; whatever is on top afterwards, it must
        // not be that screen.
        host.await(() -> host.stack.isEmpty() || !(host.top() instanceof ParentModifyPasswordActivity));
        assertEquals("abcdef", album.parents.get("13800000001").password);

        // The login screen fills in the saved (new) password, which logs in.
        open(GrowPictureLoginActivity.class, "", "");
        assertEquals("abcdef", ((EditText) host.find("et_pwd")).getText().toString());
        host.click("btn_login");
        host.await(() -> host.top() instanceof AlbumListActivity);
    }

    @Test
    public void leavingLoginWhileItIsPendingOpensNoAlbum() {
        album.parents.get("13800000001").logincount = 3;
        open(GrowPictureLoginActivity.class, "", "");
        // Holding the server object's monitor keeps it from answering, so back runs while the
        // login is still pending.
        synchronized (album) {      // the server answers only once the parent has left
            logIn("13800000001", "123456");
            host.back();
        }
        // a cancel before the request is written leaves the server unasked
        host.waitUntil(() -> album.parents.get("13800000001").logincount == 4, 5000);
        host.waitFor(500);
        assertTrue(host.stack.isEmpty());
    }

    @Test
    public void errorPageAnswerIsToldNotACrash() {
        // Replaces the album host's route with an HTML page sent as status 200.
        http.route(GrowthAlbumServer.HOST, exchange -> HttpStandIn.send(exchange, 200, "<html>Bad gateway</html>"));
        String busy = host.app.getString(R.string.server_buy_try_later);
        open(GrowPictureLoginActivity.class, "", "");
        logIn("13800000001", "123456");
        host.await(() -> busy.equals(Host.toast()));
        assertTrue(host.top() instanceof GrowPictureLoginActivity);

        // The password screen is opened directly, with the mobile saved as if a login had
        // happened.
        Preference.growPictureMobile.save("13800000001");
        open(ParentModifyPasswordActivity.class, "", "");
        host.type("et_old_pwd", "123456");
        host.type("et_new_pwd", "abcdef");
        host.type("et_new_pwd_confirm", "abcdef");
        // Clears the earlier busy toast so the wait below passes only on a new one.
        ShadowToast.reset();
        host.click("btn_modify");
        host.await(() -> busy.equals(Host.toast()));
        assertTrue(host.top() instanceof ParentModifyPasswordActivity);
    }

    @Test
    public void markingTwoPhotosAndSendingReachesStandIn() {
        open(ImageListActivity.class, "faceid", "2001000000017");
        host.await(() -> photos().getAdapter().getItemCount() == 6);
        // Settling lays the rows out, so getChildAt finds views.
        host.settle();
        // Children 1 and 4 are the second and fifth photos, sent as ids "2" and "5".
        photos().getChildAt(1).findViewById(R.id.checkmark).performClick();
        photos().getChildAt(4).findViewById(R.id.checkmark).performClick();
        host.click("btn_send");
        host.await(() -> album.marked.size() == 1);
        assertEquals(Arrays.asList("2", "5"), album.marked.get(0));

        // The marked filter then lists just those two, once each; unticking it lists the rest.
        host.click("labeled");
        host.await(() -> photos().getAdapter().getItemCount() == 2);
        host.click("labeled");
        host.await(() -> photos().getAdapter().getItemCount() == 4);
        host.click("mark_all");
        host.click("btn_send");
        host.await(() -> album.marked.size() == 2);
        // The second send must include the four unmarked photos; containsAll allows the list to
        // hold more.
        assertTrue(album.marked.get(1).containsAll(Arrays.asList("1", "3", "4", "6")));
    }

    @Test
    public void tapOnPhotoOpensViewerAtThatPhotoAfterFilterChanges() {
        open(ImageListActivity.class, "faceid", "2001000000017");
        host.await(() -> photos().getAdapter().getItemCount() == 6);
        host.click("labeled");
        // Nothing is marked in this test, so the marked filter lists no photos.
        host.await(() -> photos().getAdapter().getItemCount() == 0);
        host.click("labeled");
        host.await(() -> photos().getAdapter().getItemCount() == 6);
        host.settle();
        // The third photo, index 2, must open the viewer at index 2 of all six, shown as "3/6".
        photos().getChildAt(2).performClick();
        host.settle();
        assertTrue(host.top() instanceof ImagePagerActivity);
        ViewPager pager = host.top().findViewById(android.R.id.list);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(6, pager.getAdapter().getCount());
        assertTrue(Host.describe(host.screen()).contains("\"3/6\""));
    }

    @Test
    public void albumMenusFollowTheLoginState() {
        // The second parent, whose login is used further down.
        album.parents.get("13800000002").logincount = 1;
        host.app.startActivity(new Intent(host.app, AlbumListActivity.class).putExtra("isTeacher", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        assertTrue(Host.describe(host.screen()).contains("#tv_empty \"Please log in\""));
        host.click("iv_setting");
        assertTrue(host.top() instanceof GrowPictureMainActivity);
        host.click("tv_grow_picture");
        assertTrue(Host.toast().contains("Please log in"));
        host.click("tv_login");
        logIn("13800000002", "654321");
        // Waits until the album list shows Leo's class, not just until the screen is on top.
        host.await(() -> host.top() instanceof AlbumListActivity && host.find("Leo Sunflower class") != null);

        // After a parent login the button opens the settings, whose log out forgets the password.
        host.click("iv_setting");
        assertTrue(host.top() instanceof GrowAlbumSettingActivity);
        host.click("rl_out");
        host.click("OK");
        assertTrue(host.top() instanceof AuthorizeAndLoginActivity_);
        assertEquals("", Preference.growPicturePassword.get());
    }
}
