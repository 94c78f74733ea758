/*
 * Each test writes files into PRIVATE/<ACCOUNT>/PHOTO or VIDEO under a temporary folder, then
 * opens the screen with openScreen, which waits until the loading dialog is gone. The same grid
 * view id holds photos as URL strings and, after a tap on grow_video, videos as FileSet items;
 * photoUrls and videoNames read each form back. setUp saves ACCOUNT as the main account so the
 * screen asks for the folder the test filled. Checks cover the served bytes, copies the download
 * service saves under Constants paths, the photo viewer, the video player's pause, seek and end,
 * deletions, and the registration flags of the grid's broadcast receivers.
 */
package com.pelvavik.phone;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Preference;
import com.qqApi.bean.FileSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.VodServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Growth record in cloud VOD (GrowRecordActivity_) over the VOD API stand-in's catalogue folder. */
@RunWith(RobolectricTestRunner.class)
public class GrowRecordTest {
    /**
     * Both the saved main account and the catalogue folder name, so the two must stay equal.
     */
    private static final String ACCOUNT = "7100002480";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Host host = new Host();
    private Path root;
    private VodServer vod;

    @Before
    public void setUp() throws Exception {
        root = folder.getRoot().toPath();
        // Saved before any screen opens, since the screen's requests are made for the main
        // account.
        Preference.mainAccount.save(ACCOUNT);
        vod = StandInLogin.onPort(() -> new VodServer(root).start(VodServer.PORT));
    }

    @After
    public void tearDown() {
        vod.stop();
        host.close();
    }

    @Test
    public void photosShowAndATapOpensThatPhoto() throws Exception {
        // Contents differ per path, so assertArrayEquals can tell the photos apart by their bytes.
        byte[] a = put("PHOTO/a.png", 10);
        byte[] b = put("PHOTO/b.png", 20);
        // A video in the same account: the photo grid must list only the two photos.
        put("VIDEO/clip.mp4", 10);
        openScreen();

        List<String> urls = photoUrls();
        assertEquals(2, urls.size());
        assertArrayEquals(a, fetch(urls.get(0)));
        assertArrayEquals(b, fetch(urls.get(1)));
        // The saved copy is named by the id taken from the photo's URL, plus ".jpg".
        File saved = new File(Constants.photoSavePath, photoFileId(1) + ".jpg"); // by the phone's download service
        host.await(saved::exists);
        assertArrayEquals(b, Files.readAllBytes(saved.toPath()));

        // Tapping grid position 1 opens the viewer for b, with its URL in the photoUrl extra.
        host.clickItem("gridview_photo", 1);
        assertTrue(host.top() instanceof ShowPictureActivity_);
        assertEquals(urls.get(1), host.top().getIntent().getStringExtra("photoUrl"));
        ImageView shown = host.top().findViewById(R.id.convenientBanner);
        assertTrue(host.waitUntil(() -> shown.getDrawable() != null, 5000)); // the saved copy

        // Two backs leave the viewer and the grid screen, so the reopen below loads the list again
        // from the service.
        host.back();
        host.back();
        openScreen(); // again
        assertEquals(urls, photoUrls());
    }

    @Test
    public void aPhotoWithoutItsSavedCopyShowsFromItsUrl() throws Exception {
        put("PHOTO/a.png", 10);
        openScreen();
        File saved = new File(Constants.photoSavePath, photoFileId(0) + ".jpg");
        host.await(saved::exists);
        assertTrue(saved.delete());

        host.clickItem("gridview_photo", 0);
        ImageView shown = host.top().findViewById(R.id.convenientBanner);
        assertTrue(host.waitUntil(() -> shown.getDrawable() != null, 5000));
    }

    @Test
    public void thePhotoGridTakesItsDownloadAndDeleteBroadcastsFromThisAppOnly() throws Exception {
        put("PHOTO/a.png", 10);
        openScreen();
        for (String action : new String[] {"action_private_photo", "delete_success_photo"}) {
            // Finds the first receiver whose filter handles the action; get() fails the test if
            // none is registered.
            ShadowApplication.Wrapper receiver = shadowOf(host.app).getRegisteredReceivers().stream()
                    .filter(w -> w.intentFilter.hasAction(action)).findFirst().get();
            assertEquals(action, Context.RECEIVER_NOT_EXPORTED, receiver.flags);
        }
    }

    @Test
    public void videosShowAndATapPlaysThatVideoWithPauseResumeSeekAndEnd() throws Exception {
        put("PHOTO/a.png", 10);
        put("VIDEO/first.mp4", 10);
        // 3 × 64 × 1024 = 196608 bytes; the checks below expect a seek bar maximum of 3 for this
        // video.
        byte[] second = put("VIDEO/second.mp4", 3 * 64 * 1024);
        openScreen();
        // Switches the grid to the video list.
        host.click("grow_video");
        assertTrue(host.waitUntil(() -> videoNames().size() == 2, 5000));
        assertEquals(List.of("first", "second"), videoNames());

        host.clickItem("gridview_photo", 1);
        assertTrue(host.waitUntil(() -> host.top() instanceof PlayActivity, 5000));
        Activity player = host.top();
        assertArrayEquals(second, fetch(player.getIntent().getStringExtra("url")));

        host.click("start_play");
        // The loading image hides once playback has begun.
        assertTrue(host.waitUntil(() -> !shown(player, R.id.loadingImageView), 5000)); // begun
        host.click("btn_play");
        assertTrue(shown(player, R.id.show_play_icon)); // paused
        // Paused for 5 s, the seek bar must still be at 0.
        host.advance(Duration.ofSeconds(5));
        SeekBar bar = player.findViewById(R.id.seekbar);
        assertEquals(0, bar.getProgress());
        // Resuming and advancing 1 s moves progress from 0 to 1.
        host.click("show_play_icon");
        host.advance(Duration.ofSeconds(1));
        assertEquals(1, bar.getProgress());
        assertEquals(3, bar.getMax());
        host.click("btn_play");
        assertTrue(shown(player, R.id.show_play_icon)); // paused again
        host.click("show_play_icon");

        // Setting the bar alone does not seek; the listener's stop-tracking call is what triggers
        // it, as a user's drag would.
        bar.setProgress(2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        host.advance(Duration.ofSeconds(1)); // 3 of 3: the end
        assertTrue(shown(player, R.id.start_play));
        assertEquals(0, bar.getProgress());
        // The played video's copy is saved as fileId + "_f20.mp4" in Constants.videoSavePath.
        File saved = new File(Constants.videoSavePath, player.getIntent().getStringExtra("fileId") + "_f20.mp4");
        host.await(saved::exists); // queued by the play
        assertArrayEquals(second, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aVideoGoneFromTheServiceReportsThePlayerError() throws Exception {
        put("PHOTO/a.png", 10);
        put("VIDEO/clip.mp4", 10);
        openScreen();
        host.click("grow_video");
        assertTrue(host.waitUntil(() -> videoNames().size() == 1, 5000));
        host.clickItem("gridview_photo", 0);
        assertTrue(host.waitUntil(() -> host.top() instanceof PlayActivity, 5000));
        Activity player = host.top();
        // Removed after the player opened with its URL, so starting playback hits a missing file.
        Files.delete(root.resolve("PRIVATE/" + ACCOUNT + "/VIDEO/clip.mp4"));

        host.click("start_play");
        // The error toast must include the URL that failed, and the start button must show again.
        assertTrue(host.waitUntil(() -> ShadowToast.getLatestToast() != null, 5000));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.contains(player.getIntent().getStringExtra("url")));
        assertTrue(shown(player, R.id.start_play));
    }

    @Test
    public void aVideoWithoutItsStreamDoesNotOpenTheVideoPlayedBefore() throws Exception {
        put("PHOTO/a.png", 10);
        put("VIDEO/first.mp4", 10);
        put("VIDEO/second.flv", 10); // its only stream is no f20/f30 mp4
        openScreen();
        host.click("grow_video");
        assertTrue(host.waitUntil(() -> videoNames().size() == 2, 5000));
        host.clickItem("gridview_photo", 0);
        assertTrue(host.waitUntil(() -> host.top() instanceof PlayActivity, 5000));
        host.back();
        host.clickItem("gridview_photo", 1);
        assertTrue(host.waitUntil(() -> host.top() instanceof PlayActivity, 5000));
        assertEquals("", host.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void deletingAPhotoRemovesItOnTheServiceLocallyAndFromTheGrid() throws Exception {
        put("PHOTO/a.png", 10);
        byte[] b = put("PHOTO/b.png", 20);
        openScreen();
        String fileId = photoFileId(0);
        File local = new File(Constants.photoSavePath, fileId + ".jpg");
        File other = new File(Constants.photoSavePath, "other.jpg");
        host.await(local::exists); // saved by the phone's download service
        // An unrelated file in the same folder, which must survive the deletion.
        Files.write(other.toPath(), new byte[1]);

        // Long-clicking asks for confirmation; deletion goes ahead only after the confirm button.
        host.longClickItem("gridview_photo", 0);
        host.click(host.app.getString(R.string.confirm));
        assertTrue(host.waitUntil(() -> photoUrls().size() == 1, 5000));
        assertFalse(Files.exists(root.resolve("PRIVATE/" + ACCOUNT + "/PHOTO/a.png")));
        assertFalse(local.exists());
        // Only the deleted photo's saved copy goes; other files are kept.
        assertTrue(other.exists());

        // The grid closes the gap: b now sits at position 0.
        host.clickItem("gridview_photo", 0);
        assertArrayEquals(b, fetch(host.top().getIntent().getStringExtra("photoUrl")));
    }

    @Test
    public void deletingAVideoRemovesItOnTheServiceLocallyAndFromTheList() throws Exception {
        put("PHOTO/a.png", 10);
        put("VIDEO/first.mp4", 10);
        byte[] second = put("VIDEO/second.mp4", 20);
        openScreen();
        host.click("grow_video");
        assertTrue(host.waitUntil(() -> videoNames().size() == 2, 5000));
        // The test makes the first video's local copy itself, named fileId + "_f20.mp4", to check
        // that deletion removes it.
        File local = new File(Constants.videoSavePath, ((FileSet) grid().getItemAtPosition(0)).fileId + "_f20.mp4");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), new byte[1]);

        host.longClickItem("gridview_photo", 0);
        // The video delete dialog's button is found by its text.
        host.click("删除");
        assertTrue(host.waitUntil(() -> videoNames().equals(List.of("second")), 5000));
        assertFalse(Files.exists(root.resolve("PRIVATE/" + ACCOUNT + "/VIDEO/first.mp4")));
        assertFalse(local.exists());

        host.clickItem("gridview_photo", 0);
        assertTrue(host.waitUntil(() -> host.top() instanceof PlayActivity, 5000));
        assertArrayEquals(second, fetch(host.top().getIntent().getStringExtra("url")));
    }

    @Test
    public void anAccountWithNoPhotosShowsAnEmptyGrid() throws Exception {
        // The PHOTO folder exists but is empty, which must give an empty grid rather than a
        // failure.
        Files.createDirectories(root.resolve("PRIVATE/" + ACCOUNT + "/PHOTO"));
        put("VIDEO/clip.mp4", 10);
        openScreen();
        assertEquals(List.of(), photoUrls());
    }

    @Test
    public void theLoadingPopupShowsItsTextOverTheScreen() throws Exception {
        put("PHOTO/a.png", 10);
        openScreen();
        ((BaseActivity) host.top()).loading(true);
        host.settle();
        // The popup is a separate window; the last view added to the window manager is taken as
        // the popup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.top().getWindowManager())).getViews();
        TextView text = windows.get(windows.size() - 1).findViewById(R.id.loading_tv);
        assertEquals(host.app.getString(R.string.loading_with_point), String.valueOf(text.getText()));
    }

    /** A file of the given size in the account's class folder; its bytes. */
    private byte[] put(String path, int size) throws Exception {
        // Tests pass a path relative to the account folder, such as "PHOTO/a.png".
        Path file = root.resolve("PRIVATE/" + ACCOUNT + "/" + path);
        Files.createDirectories(file.getParent());
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // The cast keeps only the low 8 bits, so bytes cycle through values from a start set
            // by the path's hash.
            bytes[i] = (byte) (path.hashCode() + i);
        }
        Files.write(file, bytes);
        return bytes;
    }

    /** The screen (the Grow tab's record row opens it when Constants.Types.typeTwo is 1), loaded. */
    private void openScreen() {
        host.open(GrowRecordActivity_.class);
        // Gives the screen up to 5000 ms to drop its loading dialog.
        assertTrue(host.waitUntil(this::loaded, 5000));
    }

    /** The loading dialog is gone: the list has come. */
    private boolean loaded() {
        // Also true when no dialog was ever shown.
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
    }

    /** The shown grid; none while a dialog (the loading one) is on top. */
    private GridView grid() {
        return (GridView) host.find("gridview_photo");
    }

    private List<String> photoUrls() {
        List<String> urls = new ArrayList<>();
        // grid() is looked up again on each check; a missing grid or adapter gives an empty list.
        for (int i = 0; grid() != null && grid().getAdapter() != null && i < grid().getCount(); i++) {
            urls.add((String) grid().getItemAtPosition(i));
        }
        return urls;
    }

    /** The id in the stand-in's URL of the photo at this position. */
    private String photoFileId(int position) {
        return photoUrls().get(position).split("/")[4];
    }

    private List<String> videoNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; grid() != null && grid().getAdapter() != null && i < grid().getCount(); i++) {
            // In video mode each grid item is a FileSet, so this fails with a ClassCastException
            // if called while the grid shows photos.
            names.add(((FileSet) grid().getItemAtPosition(i)).fileName);
        }
        return names;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
