/*
 * Binds three native methods to the video pre-processing library, which the static initializer
 * loads the first time the class is initialised.
 */
package gallara.propeller.preprocessing;

import android.util.Log;

public class VideoPreProcessing {

    private static final String TAG = VideoPreProcessing.class.getSimpleName();
    static {
        // 声网
        System.loadLibrary("apm-plugin-video-preprocessing");
        Log.d(TAG, ">>>>>>static>>{\"apm-plugin-video-preprocessing\"}");
    }

    public native void enablePreProcessing(boolean enable);

    public native byte[] getYuvBuffer();

    public native int[] getVideoData();

}
