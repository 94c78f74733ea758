package mivovik.openlive.channel;

import android.view.SurfaceView;

/**
 * One user's video in a grid: the uid and the view the engine renders it into.
 */
public class VideoSeat {

    public final int uid;

    public final SurfaceView view;

    public VideoSeat(int uid, SurfaceView view) {
        this.uid = uid;
        this.view = view;
    }
}
