// Stand-in for Tencent's LiteAV player SDK, not the real library: a player that decodes and shows
// nothing. startPlay fetches the URL on a thread of its own; if that fails the listener gets the
// error event (-2301, EVT_DESCRIPTION the reason), else the begin event (2004), then a progress
// event (2005, EVT_PLAY_PROGRESS and EVT_PLAY_DURATION in seconds) each second of play, and the end
// event (2006) when the position reaches the duration. A file lasts one second per 64 KB (at
// least one). pause, resume and seek move that clock; stopPlay ends it. Events come on the main
// thread.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.InputStream;
import java.net.URL;

public class TXLivePlayer {

    public static final int PLAY_TYPE_VOD_FLV = 2;
    public static final int PLAY_TYPE_VOD_HLS = 3;
    public static final int PLAY_TYPE_VOD_MP4 = 4;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable ticker = this::tick;
    private ITXLivePlayListener listener;
    private int play; // counts startPlay/stopPlay calls; the fetch of an older play is dropped
    private int position;
    private int duration;
    private boolean running;
    private boolean paused;

    public TXLivePlayer(Context context) {
    }

    public static int[] getSDKVersion() {
        return new int[]{0, 0, 0};
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void enableHardwareDecode(boolean enable) {
    }

    public void setRenderMode(int mode) {
    }

    public void setConfig(TXLivePlayConfig config) {
    }

    public void setLogLevel(int level) {
    }

    public int startPlay(final String url, int type) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        stopPlay(false);
        final int current = play;
        position = 0;
        paused = false;
        new Thread(() -> {
            long size = 0;
            String error = null;
            try (InputStream in = new URL(url).openStream()) {
                byte[] buffer = new byte[1 << 16];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    size += n;
                }
            } catch (Exception e) {
                error = "cannot fetch " + url + ": " + e;
            }
            final long bytes = size;
            final String reason = error;
            main.post(() -> {
                if (current != play) {
                    return;
                }
                Bundle param = new Bundle();
                if (reason != null) {
                    param.putString("EVT_DESCRIPTION", reason);
                    event(-2301, param);
                    return;
                }
                duration = (int) Math.max(1, bytes / (64 * 1024));
                running = true;
                event(2004, param);
                if (!paused) {
                    main.postDelayed(ticker, 1000);
                }
            });
        }).start();
        return 0;
    }

    private void tick() {
        position = Math.min(position + 1, duration);
        Bundle param = new Bundle();
        param.putInt("EVT_PLAY_PROGRESS", position);
        param.putInt("EVT_PLAY_DURATION", duration);
        event(2005, param);
        if (position < duration) {
            main.postDelayed(ticker, 1000);
        } else {
            running = false;
            event(2006, new Bundle());
        }
    }

    private void event(int event, Bundle param) {
        if (listener != null) {
            listener.onPlayEvent(event, param);
        }
    }

    public void pause() {
        paused = true;
        main.removeCallbacks(ticker);
    }

    public void resume() {
        if (paused && running) {
            main.postDelayed(ticker, 1000);
        }
        paused = false;
    }

    public void seek(int seconds) {
        position = Math.max(0, Math.min(seconds, duration));
    }

    public int stopPlay(boolean clearLastFrame) {
        play++;
        running = false;
        main.removeCallbacks(ticker);
        return 0;
    }
}
