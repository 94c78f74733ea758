package com.pelvavik.phone;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavik.phone.adapter.EducationPagerAdapter;
import com.pelvavik.phone.fragment.EducationContentFragment_;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.VodServer;

import static com.pelvavik.phone.StandInLogin.ROBOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EducationContentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Host host = new Host();
    private VodServer vod;
    /**
     * Stays null in tests that never log in; stop checks for that before stopping its server.
     */
    private StandInLogin login;

    @Before
    public void catalogue() throws Exception {
        Path root = folder.getRoot().toPath();
        file(root, "PUBLIC/Songs/Alphabet.mp4");
        file(root, "PUBLIC/Songs/Twinkle.mp4");
        file(root, "PUBLIC/Stories/Bears.mp4");
        // A file under an account folder; the first test expects only the two PUBLIC folders to
        // become tabs.
        file(root, "PRIVATE/7100002481/VIDEO/Birthday.mp4");
        vod = new VodServer(root).start(VodServer.PORT);
    }

    /**
     * Writes the relative path as UTF-8 into the file, creating missing parent folders first, so
     * reading a served URL shows which catalogue file it came from.
     */
    private static void file(Path root, String path) throws Exception {
        Files.createDirectories(root.resolve(path).getParent());
        Files.write(root.resolve(path), path.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stop() {
        host.close();
        vod.stop();
        // Only the network-free test leaves login unset.
        if (login != null) {
            login.server.stop();
        }
    }

    @Test
    public void publicCategoriesBecomeTabsAndPlaySendsTheFileToTheRobotMarkingOnlyItsRow() throws Exception {
        // Bound and logged in before the screen opens, because a play sends its message to the
        // bound robot through this server.
        login = new StandInLogin(host).bound();
        login.logIn();
        Activity screen = host.open(EducationContentActivity_.class);
        // A tab whose RecyclerView has no children yet reads as an empty list, so this waits (up
        // to 5000 ms) for two tabs that both show rows.
        assertTrue(host.waitUntil(() -> tabs(screen).size() == 2 && !tabs(screen).containsValue(List.of()), 5000));
        Map<String, List<String>> expected = new TreeMap<>();
        expected.put("Songs", Arrays.asList("Alphabet", "Twinkle"));
        expected.put("Stories", Arrays.asList("Bears"));
        assertEquals(expected, tabs(screen));
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.tabs)).getTabCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        play(screen, "Twinkle");
        assertTrue(host.waitUntil(() -> login.server.robotInbox(ROBOT).size() == 1, 5000));
        // The inbox holds raw JSON strings; the play command is under the "content" key.
        JSONObject sent = new JSONObject(login.server.robotInbox(ROBOT).get(0)).getJSONObject("content");
        assertEquals("PLAY_EDU_VIDEO", sent.getString("name"));
        assertTrue(sent.getString("url").contains("/" + sent.getString("id") + "/"));
        // The body read back is the path written in catalogue, which proves the URL serves
        // Twinkle's file.
        try (InputStream video = new URL(sent.getString("url")).openStream()) {
            assertEquals("PUBLIC/Songs/Twinkle.mp4", new String(video.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(Arrays.asList("Alphabet", "Twinkle (playing)"), tabs(screen).get("Songs"));
        assertEquals(Arrays.asList("Bears"), tabs(screen).get("Stories"));

        // Playing a row in the other tab must clear the mark on Twinkle as well as set it on
        // Bears.
        play(screen, "Bears");
        assertTrue(host.waitUntil(() -> login.server.robotInbox(ROBOT).size() == 2, 5000));
        assertEquals(Arrays.asList("Alphabet", "Twinkle"), tabs(screen).get("Songs"));
        assertEquals(Arrays.asList("Bears (playing)"), tabs(screen).get("Stories"));
    }

    @Test
    public void withoutNetworkSaysSoAndAsksNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity screen = host.open(EducationContentActivity_.class);
        // Nothing can be polled here, so the test waits a fixed 500 ms before checking.
        host.waitFor(500);
        assertTrue(host.newToast().contains(host.app.getString(R.string.net_not_connect)));
        assertTrue(tabs(screen).isEmpty());
    }

    /** Each tab's title with its rows' names, a playing row marked. */
    private static Map<String, List<String>> tabs(Activity screen) {
        ViewPager pager = screen.findViewById(R.id.vp_view);
        Map<String, List<String>> out = new TreeMap<>();
        EducationPagerAdapter tabs = (EducationPagerAdapter) pager.getAdapter();
        // A missing adapter gives an empty map, as in the no-network test.
        for (int i = 0; tabs != null && i < tabs.getCount(); i++) {
            RecyclerView list = (RecyclerView) ((EducationContentFragment_) tabs.getItem(i)).getView();
            List<String> rows = new ArrayList<>();
            // A fragment whose view is not yet created gives an empty row list for that tab.
            for (int j = 0; list != null && j < list.getChildCount(); j++) {
                View row = list.getChildAt(j);
                ImageView icon = row.findViewById(R.id.imageview1);
                // A row counts as playing when its icon drawable was created from
                // R.mipmap.icon_play; for example the Twinkle row then reads "Twinkle (playing)".
                boolean playing = shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.icon_play;
                rows.add(((TextView) row.findViewById(R.id.textview1)).getText() + (playing ? " (playing)" : ""));
            }
            out.put(String.valueOf(tabs.getPageTitle(i)), rows);
        }
        return out;
    }

    /**
     * Clicks the icon of the first row, across all tabs in order, whose text equals name, then
     * settles; throws AssertionError if no row matches. Unlike tabs it assumes the adapter and
     * every fragment view exist, so callers wait for the rows first.
     */
    private void play(Activity screen, String name) {
        ViewPager pager = screen.findViewById(R.id.vp_view);
        EducationPagerAdapter tabs = (EducationPagerAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            RecyclerView list = (RecyclerView) tabs.getItem(i).getView();
            for (int j = 0; j < list.getChildCount(); j++) {
                View row = list.getChildAt(j);
                // contentEquals compares against the CharSequence from getText without converting
                // it to a String.
                if (name.contentEquals(((TextView) row.findViewById(R.id.textview1)).getText())) {
                    row.findViewById(R.id.imageview1).performClick();
                    host.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + name);
    }
}
