/*
 * Glide transformation that copies the source bitmap into a same-size ARGB_8888 bitmap drawn as a
 * rounded rectangle whose corner radius is fixed at construction; outWidth and outHeight are not
 * used. getId feeds Glide's cache key, so loads with different radii are cached apart.
 */
package com.pelvavik.phone.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedTransformation extends BitmapTransformation {

    private float radius = 0f;

    public RoundedTransformation(Context context, int dp) {
        super(context);
        // Uses the system display density, not the passed context: 3 at density 2 gives a 6-pixel
        // radius.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        return roundCorners(pool, source);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {

        if (source == null)
            return null;

        // Reuses a pooled bitmap of the same size when one is available, otherwise allocates one.
        Bitmap newBitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        if (newBitmap == null) {
            newBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        // CLAMP with no shader matrix maps source pixels one to one onto the rectangle drawn at
        // the origin.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF targetRect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(targetRect, radius, radius, paint);

        return newBitmap;
    }

    @Override
    public String getId() {
        // The radius is rounded, so 9.0 gives the class name followed by "9", and radii of 8.6 and
        // 9.4 share one id.
        return getClass().getName() + Math.round(radius);
    }
}
