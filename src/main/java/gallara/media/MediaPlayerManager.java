package gallara.media;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound in a loop (the ring tone of a call). The player is made on play() and
 * released on stop(), so it can be played again.
 */
public class MediaPlayerManager {
    private Context context;
    private int rawId;
    private MediaPlayer player;

    public void init(Context context, int rawId) {
        this.context = context.getApplicationContext();
        this.rawId = rawId;
    }

    public void play() {
        if (player == null) {
            player = MediaPlayer.create(context, rawId);
            if (player == null) {
                return;
            }
            player.setLooping(true);
        }
        player.start();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
