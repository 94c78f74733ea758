/*
 * Drives LocalPlayActivity_ directly through a Robolectric controller, with the video path as its
 * extra, and checks its media player as the surface comes and goes, the play controls are clicked,
 * the seek bar is let go and the share panel is used. Each test opens the screen with open, makes
 * the surface ready with surface, and ends the controller's lifecycle itself. Host's stack is not
 * used here; Host only supplies the application, the device setup and the toast reader.
 */
package com.pelvavik.phone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class LocalPlayTest {
    /**
     * Built per test; its initializer makes the player report any file as a 60000 ms clip, so the
     * seek bar's maximum is 60000 and 30000 is halfway.
     */
    private final Host host = new Host();
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * The create listener is set before the activity is built, so every player the screen makes
     * from then on lands in players in creation order, the first at index 0.
     */
    private ActivityController<LocalPlayActivity_> open(String path) {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent intent = new Intent(host.app, LocalPlayActivity_.class).putExtra("videoPath", path);
        return Robolectric.buildActivity(LocalPlayActivity_.class, intent).setup();
    }

    /**
     * An empty file is enough, as the clip's length comes from Host's media info, not the content;
     * FileOutputStream creates the file or empties an existing one.
     */
    private String video(String name) throws IOException {
        File file = new File(host.app.getFilesDir(), name);
        new FileOutputStream(file).close();
        return file.getAbsolutePath();
    }

    /**
     * The fake holder never reports a surface by itself: each callback the screen registered is
     * told one was created, then the looper is idled so work posted from them runs before players
     * are read.
     */
    private static void surface(Activity activity) {
        SurfaceView view = (SurfaceView) activity.findViewById(R.id.surfaceView);
        Set<SurfaceHolder.Callback> callbacks = shadowOf(view).getFakeSurfaceHolder().getCallbacks();
        for (SurfaceHolder.Callback callback : callbacks) {
            callback.surfaceCreated(view.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsPausesAndSeeks() throws IOException {
        ActivityController<LocalPlayActivity_> controller = open(video("clip.mp4"));
        LocalPlayActivity_ activity = controller.get();
        surface(activity);
        assertEquals(1, players.size());
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(State.STARTED, player.getState());
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
        assertEquals(60000, seekBar.getMax());

        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(State.PAUSED, player.getState());
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(State.STARTED, player.getState());

        // setProgress alone is no drag by the user, so the release goes to the screen's listener
        // directly and the looper is idled before the position is read.
        seekBar.setProgress(30000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).getCurrentPosition() >= 30000);
        controller.pause().stop().destroy();
    }

    @Test
    public void thePlayIconWaitsForAPlayerThenPlaysAsTheButtonDoes() throws IOException {
        ActivityController<LocalPlayActivity_> controller = open(video("clip.mp4"));
        LocalPlayActivity_ activity = controller.get();
        activity.findViewById(R.id.show_play_icon).performClick(); // no surface, so no player yet
        surface(activity);
        activity.findViewById(R.id.btn_play).performClick();
        activity.findViewById(R.id.show_play_icon).performClick();
        assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(State.PAUSED, shadowOf(players.get(0)).getState());
        controller.pause().stop().destroy();
    }

    @Test
    public void aNewSurfaceReleasesTheOldPlayerAndALostOneIsDropped() throws IOException {
        ActivityController<LocalPlayActivity_> controller = open(video("clip.mp4"));
        LocalPlayActivity_ activity = controller.get();
        surface(activity);
        controller.pause().stop().restart().start().resume(); // back from the background
        surface(activity);
        assertEquals(2, players.size());
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertEquals(State.STARTED, shadowOf(players.get(1)).getState());

        shadowOf(players.get(1)).setInvalidStateBehavior(InvalidStateBehavior.EMULATE); // a released one throws
        // Each callback hears the surface go while the second player plays; the test passes only
        // if nothing is thrown here or when the screen is destroyed.
        SurfaceView view = (SurfaceView) activity.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(view.getHolder()); // while it plays
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void sharesTheVideoToWechat() throws Exception {
        String path = video("clip.mp4");
        ActivityController<LocalPlayActivity_> controller = open(path);
        LocalPlayActivity_ activity = controller.get();
        View panel = activity.findViewById(R.id.rl_local_share);
        activity.findViewById(R.id.share).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // With no activity accepting the share, nothing starts and a toast carries the error text.
        activity.findViewById(R.id.iv_wechat).performClick();
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertTrue(host.newToast().contains(host.app.getString(R.string.text_tip_wechat_error)));

        ComponentName wechat = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(wechat, filter);
        activity.findViewById(R.id.iv_wechat).performClick();
        Intent sent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(wechat, sent.getComponent());
        assertEquals("video/*", sent.getType());
        assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        controller.pause().stop().destroy();
    }
}
