/*
 * Home tab tests on the main screen: photo and video files are written under the external root's
 * PELVAVIK_DATA/ONEDRIVER PHOTO and VIDEO folders for StandInLogin.MAIN. Photos fill the slider,
 * or the default image shows when there are none, and videos fill a horizontal list whose captions
 * come from durations registered on ShadowMediaMetadataRetriever. openHome binds the phone through
 * the authorize screen's QR scan, then opens MainActivity_ and keeps its content view for the
 * helpers. The ACTION_MAIN_REFRESH_DATA broadcast reloads both.
 */
package com.pelvavik.phone;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.pelvavik.phone.util.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import static com.pelvavik.phone.WifiDirectVideoTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private final Host host = new Host();
    private final String root = PathUtils.getExternalRootPath(host.app) + File.separator;
    private final File photos = new File(root + "PELVAVIK_DATA/ONEDRIVER/PHOTO/" + StandInLogin.MAIN);
    private final File videos = new File(root + "PELVAVIK_DATA/ONEDRIVER/VIDEO/" + StandInLogin.MAIN);
    private View home;

    /** Binds the phone by the sample QR code on the authorize screen, then shows the main screen on its Home tab. */
    private void openHome() {
        // Camera permission is granted first so the scan screen can open.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.open(AuthorizeAndLoginActivity_.class);
        host.click("btn_authorize");
        // The scan is simulated by typing its text into the field named "(QR)".
        host.type("(QR)", StandInLogin.MAIN + ":2:" + StandInLogin.PHONE + ":" + StandInLogin.PASSWORD);
        host.click("Scan");
        home = host.open(MainActivity_.class).findViewById(R.id.fl_content);
    }

    /**
     * Registers the duration, in milliseconds as a string, for this file's path.
     */
    private File video(String name, String millis) throws IOException {
        File video = file(videos, name);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        return video;
    }

    /**
     * The real count, not the looping count the infinite adapter reports to the pager.
     */
    private int slides() {
        ViewPagerEx pager = home.findViewById(R.id.daimajia_slider_viewpager);
        return ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
    }

    private RecyclerView videoList() {
        RecyclerView list = home.findViewById(R.id.recyclerview_horizontal);
        // An exact 2000×300 measure and layout make the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 300);
        return list;
    }

    private View row(RecyclerView list, int row, int id) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private String caption(RecyclerView list, int row) {
        return ((TextView) row(list, row, R.id.home_rec_item_text)).getText().toString();
    }

    @Test
    public void showsThePhotosAndVideosAndPlaysOne() throws IOException {
        // Ten photos are written, but the slider is expected to hold only 8.
        for (int i = 0; i < 10; i++) {
            file(photos, "p" + i + ".jpg");
        }
        File clip = video("clip.mp4", "65000");
        openHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.sliderLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.iv_defalut).getVisibility());
        assertEquals(8, slides());

        RecyclerView list = videoList();
        assertEquals(1, list.getAdapter().getItemCount());
        // 65000 ms is 65 s, 1 min 5 s, shown as "1:5" with no zero padding.
        assertEquals("1:5", caption(list, 0));
        row(list, 0, R.id.home_rec_item_image).performClick();
        host.settle();
        assertTrue(host.top() instanceof LocalPlayActivity_);
        assertEquals(clip.getPath(), host.top().getIntent().getStringExtra("videoPath"));
        host.back();
    }

    @Test
    public void refreshShowsNewFilesOnceAndAFileWithoutDurationHasNoCaption() throws IOException {
        openHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_defalut).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sliderLayout).getVisibility());
        assertEquals(0, videoList().getAdapter().getItemCount());

        file(photos, "a.jpg");
        file(photos, "b.jpg");
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s, shown as "1:2:5".
        video("clip.mp4", "3725000");
        // A file with no duration metadata; it is still listed, with an empty caption.
        file(videos, "notes.txt");
        host.app.sendBroadcast(new Intent("ACTION_MAIN_REFRESH_DATA"));
        host.settle();
        // A second refresh must not add the same files again: the counts below stay 2 and 2.
        host.app.sendBroadcast(new Intent("ACTION_MAIN_REFRESH_DATA"));
        host.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.sliderLayout).getVisibility());
        assertEquals(2, slides());
        RecyclerView list = videoList();
        assertEquals(2, list.getAdapter().getItemCount());
        // Compared as a set because the test does not fix the order of the two rows.
        assertEquals(Set.of("1:2:5", ""), Set.of(caption(list, 0), caption(list, 1)));
    }
}
