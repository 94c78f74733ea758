/*
 * Scales the whole view with a two-finger pinch, keeping the scale within 1x to 4x across
 * gestures.
 */
package com.pelvavik.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that the user can zoom with two fingers (from 1x to 4x).
 */
public class ZoomImageView extends ImageView {
    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Example: at scale 3.5, a factor of 1.5 gives 5.25, which is clamped to 4. A
                // factor of 0.2 at scale 2 gives 0.4, which is clamped to 1.
                scale = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                // Scales the view itself around its pivot, which is its centre unless changed.
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Always true, so the view receives the rest of each gesture. It also consumes every
        // touch, so no click reaches it.
        return true;
    }
}
