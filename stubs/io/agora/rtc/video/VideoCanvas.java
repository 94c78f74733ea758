// Stand-in for the Agora RTC SDK (not the SDK): binds a SurfaceView to a uid; nothing is
// rendered.
package io.agora.rtc.video;

import android.view.SurfaceView;

public class VideoCanvas {

    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;
    public static final int RENDER_MODE_ADAPTIVE = 3;

    public SurfaceView view;
    public int renderMode;
    public int uid;

    public VideoCanvas(SurfaceView view) {
        this(view, RENDER_MODE_HIDDEN, 0);
    }

    public VideoCanvas(SurfaceView view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
