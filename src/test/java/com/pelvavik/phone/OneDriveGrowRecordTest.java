package com.pelvavik.phone;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelvavik.phone.activity.GrowRecordUseOneDeiverActivity;
import com.pelvavik.phone.activity.ShowPictureUseOneDriverActivity;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.ImageLoader;
import com.pelvavik.phone.util.PathUtils;
import com.pelvavik.phone.util.PrefsUtil;
import com.pelvavik.phone.util.RoundedTransformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import onedriver.DisplayItem;
import onedriver.OneDriveManager;
import standin.HttpStandIn;
import standin.OneDriveFiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Growth record on OneDrive: the stand-in drive is a temporary folder, its files served over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class OneDriveGrowRecordTest {
    private final Host host = new Host();
    private HttpStandIn http;
    private File drive;

    @Before
    public void setUp() throws Exception {
        drive = Files.createTempDirectory("drive").toFile();
        System.setProperty("onedrive.drive", drive.getPath());
        http = new HttpStandIn();
        OneDriveFiles.register(http);
        StandInLogin.onPort(() -> http.start(HttpStandIn.PORT));
        OneDriveManager.getInstance().logout(host.app);
        Constants.downloadItems = null;
        Constants.selectedItems = null;
    }

    @After
    public void tearDown() {
        http.stop();
        System.clearProperty("onedrive.drive");
        System.clearProperty("onedrive.signin.error");
    }

    @Test
    public void photosShowAndOneOpens() throws IOException {
        byte[] photo = put("a.jpg");
        put("b.png");
        put("clip.mp4");
        openScreen();
        assertEquals(List.of("a.jpg", "b.png"), names(grid()));

        host.clickItem("gridview_photo", 0);
        assertTrue(host.top() instanceof ShowPictureUseOneDriverActivity);
        File saved = new File(PathUtils.getExternalRootPath(host.app) + Constants.photoRelativePath, "a.jpg");
        waitForLoad();
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void videosShowAndOneDownloadsToPlay() throws Exception {
        put("a.jpg");
        byte[] video = put("clip.mp4");
        openScreen();
        host.click("grow_video");
        waitForLoad();
        assertEquals(List.of("clip.mp4"), names(grid()));
        // the list is kept in the preferences, and reads back
        String kept = PrefsUtil.getPrefs(host.app).getString("sp_key_onedrive_video_list", null);
        List<DisplayItem> read = (List<DisplayItem>) new ObjectInputStream(new ByteArrayInputStream(Base64.decode(kept, Base64.DEFAULT))).readObject();
        assertEquals("clip.mp4", read.get(0).getItem().name);

        host.clickItem("gridview_photo", 0);
        host.click("btn_right");
        File saved = new File(PathUtils.getExternalRootPath(host.app) + File.separator + Constants.videoRelativePath, "clip.mp4");
        host.await(() -> host.stack.size() == 1);
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void deleteAsksThenRemovesFromDriveAndGrid() throws IOException {
        put("a.jpg");
        put("b.jpg");
        openScreen();

        host.longClickItem("gridview_photo", 0);
        host.click("btn_left");
        host.waitFor(200);
        assertTrue(new File(drive, "a.jpg").exists());
        assertEquals(2, grid().getCount());

        host.longClickItem("gridview_photo", 0);
        host.click("btn_right");
        host.await(() -> grid().getCount() == 1);
        assertFalse(new File(drive, "a.jpg").exists());
        assertEquals(List.of("b.jpg"), names(grid()));
        assertEquals(host.app.getString(R.string.text_delete_success), Host.toast());
    }

    @Test
    public void emptyDriveAndFailedSignInShowTheirMessages() {
        openScreen();
        assertTrue(host.find("rl_nodata") != null);
        assertEquals(View.GONE, host.top().findViewById(R.id.gridview_photo).getVisibility());

        System.setProperty("onedrive.signin.error", "Unable to login with MSA");
        OneDriveManager.getInstance().logout(host.app);
        host.back();
        openScreen();
        host.await(() -> host.app.getString(R.string.text_tip_cancel_authorize_onedrive).equals(Host.toast()));

        System.setProperty("onedrive.signin.error", "service unavailable");
        host.back();
        openScreen();
        host.await(() -> host.app.getString(R.string.text_tip_connect_onedriver_failed).equals(Host.toast()));
    }

    @Test
    public void thumbnailsKeepTheirCornersAndAnEmptyOneShowsNoPicture() {
        RoundedTransformation grid = new RoundedTransformation(host.app, 18);
        String id = grid.getId();
        new RoundedTransformation(host.app, 1);
        assertEquals(id, grid.getId());

        ImageView row = new ImageView(host.app);     // a reused row still showing its last thumbnail
        row.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ImageLoader.loadRoundedImage(host.app, "", row);
        assertNull(row.getDrawable());
    }

    private byte[] put(String name) throws IOException {
        byte[] bytes = ("content of " + name).getBytes();
        Files.write(new File(drive, name).toPath(), bytes);
        return bytes;
    }

    /** The screen (the Grow tab's record row opens it when Constants.Types.typeTwo is 2), signed in. */
    private void openScreen() {
        host.open(GrowRecordUseOneDeiverActivity.class);
        waitForLoad();
    }

    /** Until the loading dialog is gone: the folder has come, or an error. */
    private void waitForLoad() {
        host.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private GridView grid() {
        return (GridView) host.find("gridview_photo");
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((DisplayItem) grid.getItemAtPosition(i)).getItem().name);
        }
        return names;
    }

}
