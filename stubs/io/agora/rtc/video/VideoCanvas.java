// Stand-in for the Agora RTC SDK (not the SDK): binds a SurfaceView to a uid; nothing is
// rendered.
package io.agora.rtc.video;

import android.view.SurfaceView;

public class VideoCanvas {

    public static final int RENDER_MODE_HIDDEN = 1;

    public SurfaceView view;
    public int uid;

    public VideoCanvas(SurfaceView view) {
        this(view, RENDER_MODE_HIDDEN, 0);
    }

    public VideoCanvas(SurfaceView view, int renderMode, int uid) {
        this.view = view;
        this.uid = uid;
    }
}
