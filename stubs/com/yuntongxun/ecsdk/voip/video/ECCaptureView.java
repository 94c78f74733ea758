// Stand-in for the Yuntongxun ECSDK camera preview view, not the SDK: a plain SurfaceView, so a
// layout can hold it; nothing is captured.
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class ECCaptureView extends SurfaceView {
    public ECCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
