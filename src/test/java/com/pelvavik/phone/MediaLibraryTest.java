/*
 * Writes per-account audio and video list files into a temporary folder and serves them over a
 * local HTTP server. Host then drives the library screen to check the folders and files it shows,
 * the message a tap on a file sends, the row's playing mark, and a page that rebuilds its view.
 * The last test checks equality of the file and folder beans. The server starts in setUp and stops
 * in tearDown. Host is a field, so its reset of the app's statics runs before setUp saves the
 * account.
 */
package com.pelvavik.phone;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pelvavik.phone.activity.ECPlayPelvavikLocalFileActivity;
import com.pelvavik.phone.adapter.PlayFilePagerAdapter;
import com.pelvavik.phone.entry.EcAudioFolderBean;
import com.pelvavik.phone.entry.EcLocalAudioBean;
import com.pelvavik.phone.util.Preference;

import gallara.core.AgoraApplication;
import io.agora.StandInPeer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import standin.HttpStandIn;
import standin.MediaListStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The robot's music and video library (ECPlayPelvavikLocalFileActivity) against the media-list stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    /**
     * Saved as the main account; the list files sit in a folder of this name and each tap's
     * message is addressed to it.
     */
    private static final String ROBOT = "7100002480";

    /**
     * A fresh folder for each test, handed to MediaListStandIn as its root.
     */
    @Rule
    public TemporaryFolder lists = new TemporaryFolder();
    private final Host host = new Host();
    private HttpStandIn http;

    @Before
    public void setUp() throws Exception {
        MediaListStandIn media = new MediaListStandIn(lists.getRoot());
        // The server takes one fixed port, so tearDown must stop it before the next test starts
        // another; requests for the media host name go to the list handler.
        http = new HttpStandIn().route("log.media-host.example", media).start(HttpStandIn.PORT);
        Preference.mainAccount.save(ROBOT);
        // Reset for each test, as the tests read StandInPeer.messages by index from 0.
        StandInPeer.reset();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    /**
     * Writes to <root>/<ROBOT>/<name>, creating the account folder first and replacing any file
     * already there.
     */
    private void robotList(String name, String xml) throws Exception {
        File file = new File(lists.getRoot(), ROBOT + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String list(String root, String... folders) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + ">\n");
        for (String folder : folders) {
            String[] parts = folder.split(":");
            xml.append("  <folder folderName=\"").append(parts[0]).append("\">\n");
            for (int i = 1; i < parts.length; i++) {
                xml.append("    <file filePath=\"/sdcard/").append(parts[0]).append('/').append(parts[i]).append("\"/>\n");
            }
            xml.append("  </folder>\n");
        }
        return xml.append("</").append(root).append(">\n").toString();
    }

    /**
     * Page 0 holds the audio lists and page 1 the video ones, as the AUDIO and VIDEO types in the
     * tap tests show; this is the fragment's current view, so call again after a page rebuilds.
     */
    private View tab(Activity screen, int index) {
        ViewPager pager = screen.findViewById(R.id.vp_view);
        return ((PlayFilePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * Prints the list by its id with each row's named views indented two spaces below, skipping
     * unnamed containers and hidden views.
     */
    private String shown(View tab, int listId) {
        return Host.describe(tab.findViewById(listId));
    }

    /** No loading dialog covers the screen (each tab shows one while its list loads). */
    private static boolean loaded() {
        // getShownDialogs keeps every dialog ever shown, so the check is whether any still shows.
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }


    @Test
    public void listsTheFoldersThenAFoldersFiles() throws Exception {
        robotList("audio.xml", list("audio", "Songs:Twinkle.mp3:Lullaby.mp3", "Stories:Bears.mp3"));
        robotList("video.xml", list("video", "Cartoons:Counting.mp4"));
        host.open(MainActivity_.class);
        host.click("rbtn_grow");
        host.click("relativlayout2");       // the Grow tab's row
        Activity screen = host.top();
        assertTrue(screen instanceof ECPlayPelvavikLocalFileActivity);
        View audio = tab(screen, 0);
        // The first folder's files show without a tap, so Twinkle and Lullaby are listed once the
        // folders are in.
        host.await(() -> shown(audio, R.id.lv_folder).contains("Stories") && loaded());
        assertEquals("ListView #lv_folder\n  TextView #tv_name \"Songs\"\n  TextView #tv_name \"Stories\"\n",
                shown(audio, R.id.lv_folder));
        assertTrue(shown(audio, R.id.lv_file_list).contains("\"Twinkle.mp3\""));
        assertTrue(shown(audio, R.id.lv_file_list).contains("\"Lullaby.mp3\""));

        // Found by text; if that TextView takes no click, Host clicks its row in the folder list.
        host.click("Stories");
        host.await(() -> shown(audio, R.id.lv_file_list).contains("\"Bears.mp3\""));
        assertFalse(shown(audio, R.id.lv_file_list).contains("Twinkle"));

        View video = tab(screen, 1);
        host.await(() -> shown(video, R.id.lv_file_list).contains("\"Counting.mp4\""));
        assertTrue(shown(video, R.id.lv_folder).contains("\"Cartoons\""));
    }

    @Test
    public void aRobotWithoutListsSaysTheFileDoesNotExist() {
        View audio = tab(host.open(ECPlayPelvavikLocalFileActivity.class), 0);
        host.await(() -> audio.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
        assertEquals("TextView #tv_frg_ec_play_file_addition \"The file does not exist\"\n",
                Host.describe(audio.findViewById(R.id.tv_frg_ec_play_file_addition)));
    }

    @Test
    public void aTapPlaysAFileOnTheRobotASecondTapStopsIt() throws Exception {
        robotList("audio.xml", list("audio", "Songs:Twinkle.mp3:Lullaby.mp3"));
        robotList("video.xml", list("video", "Cartoons:Counting.mp4"));
        // Logged in under an account other than ROBOT before the screen opens; the file taps then
        // send their messages to ROBOT.
        AgoraApplication.getInstance().getSignalEngine().login("", "7100002481", "", 0, "");
        Activity screen = host.open(ECPlayPelvavikLocalFileActivity.class);
        ListView songs = tab(screen, 0).findViewById(R.id.lv_file_list);
        host.await(() -> songs.getChildCount() == 2 && loaded());

        // Each tap comes a second of app clock after the one before; each message pairs the
        // recipient with JSON text, here the file's full path, start and AUDIO.
        host.advance(Duration.ofSeconds(1));
        host.click("Lullaby.mp3");
        assertEquals(1, StandInPeer.messages.size());
        assertEquals(ROBOT, StandInPeer.messages.get(0)[0]);
        JSONObject start = new JSONObject(StandInPeer.messages.get(0)[1]);
        assertEquals("/sdcard/Songs/Lullaby.mp3", start.getString("filePath"));
        assertEquals("start", start.getString("status"));
        assertEquals("AUDIO", start.getString("type"));
        // The row's mark is read only after a settle.
        host.settle();
        assertTrue(songs.getChildAt(1).findViewById(R.id.iv_play).isSelected());

        host.advance(Duration.ofSeconds(1));
        host.click("Lullaby.mp3");
        assertEquals("stop", new JSONObject(StandInPeer.messages.get(1)[1]).getString("status"));
        host.settle();
        assertFalse(songs.getChildAt(1).findViewById(R.id.iv_play).isSelected());

        ListView videos = tab(screen, 1).findViewById(R.id.lv_file_list);
        host.await(() -> videos.getChildCount() == 1 && loaded());
        host.advance(Duration.ofSeconds(1));
        host.click("Counting.mp4");
        JSONObject video = new JSONObject(StandInPeer.messages.get(2)[1]);
        assertEquals("start", video.getString("status"));
        assertEquals("VIDEO", video.getString("type"));
    }

    @Test
    public void aThirdTapPlaysTheFileAgainAndShowsItPlaying() throws Exception {
        robotList("audio.xml", list("audio", "Songs:Twinkle.mp3"));
        AgoraApplication.getInstance().getSignalEngine().login("", "7100002481", "", 0, "");
        ListView songs = tab(host.open(ECPlayPelvavikLocalFileActivity.class), 0).findViewById(R.id.lv_file_list);
        host.await(() -> songs.getChildCount() == 1 && loaded());
        for (int tap = 0; tap < 3; tap++) { // start, stop, start
            host.advance(Duration.ofSeconds(1));
            host.click("Twinkle.mp3");
        }
        // The third message starts the file again and the row is marked playing once more.
        assertEquals("start", new JSONObject(StandInPeer.messages.get(2)[1]).getString("status"));
        host.settle();
        assertTrue(songs.getChildAt(0).findViewById(R.id.iv_play).isSelected());
    }

    @Test
    public void aTabsNewViewShowsTheListAgain() throws Exception {
        robotList("audio.xml", list("audio", "Songs:Twinkle.mp3"));
        FragmentActivity screen = (FragmentActivity) host.open(ECPlayPelvavikLocalFileActivity.class);
        host.await(() -> shown(tab(screen, 0), R.id.lv_file_list).contains("Twinkle.mp3") && loaded());
        Fragment audio = ((PlayFilePagerAdapter) ((ViewPager) screen.findViewById(R.id.vp_view)).getAdapter()).getItem(0);
        // a pager detaches a page that leaves its offscreen limit and attaches it on return
        screen.getSupportFragmentManager().beginTransaction().detach(audio).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(audio).commitNow();
        // tab is called inside the wait because the attached fragment has a new view; the old one
        // no longer shows the page.
        host.await(() -> shown(tab(screen, 0), R.id.lv_file_list).contains("Twinkle.mp3"));
        assertTrue(shown(tab(screen, 0), R.id.lv_folder).contains("Songs"));
    }

    @Test
    public void equalFilesAndFoldersAreOneInASet() {
        // The beans differ only in their last argument and the set keeps one, so equality and hash
        // ignore that flag for both files and folders.
        assertEquals(1, new HashSet<>(List.of(new EcLocalAudioBean("/sdcard/a.mp3", "a.mp3"),
                new EcLocalAudioBean("/sdcard/a.mp3", "a.mp3", true))).size());
        assertEquals(1, new HashSet<>(List.of(new EcAudioFolderBean("Songs", false),
                new EcAudioFolderBean("Songs", true))).size());
    }
}
