/*
 * Loads image URLs into ImageViews with Glide, showing the logo_a image when the URL is empty;
 * loadRoundedImage also uses it as placeholder and error image and rounds corners through
 * RoundedTransformation.
 */
package com.pelvavik.phone.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pelvavik.phone.R;

public class ImageLoader {

    private static final String tag = ImageLoader.class.getSimpleName();

    public static void loadRoundedImage(Context context, String urlStr, ImageView view) {

        // dpToPx already applies the density and RoundedTransformation multiplies by density
        // again, so at density 3 size is 3 and the corner radius is 9 pixels.
        int size = ScreenUtils.dpToPx(context, 1);

        // An empty URL clears the view's image, so only the logo background shows.
        if (TextUtils.isEmpty(urlStr)) {
            Logger.debug("ONE_DRIVER", tag + ">>>string---->>>:" + urlStr);
            // Cancels any pending Glide load on this view so a late result from an earlier URL
            // cannot replace the cleared image.
            Glide.clear(view);
            view.setImageDrawable(null);
            view.setBackgroundResource(R.mipmap.logo_a);
        } else {

            Glide.with(context)
                    .load(urlStr)
                    .placeholder(R.mipmap.logo_a)
                    .error(R.mipmap.logo_a)
                    .transform(new BitmapTransformation[]{
                            new RoundedTransformation(context, size)
                    })
                    .into(view);

        }
    }

    /**
     * An empty URL sets the logo as background only; otherwise no placeholder or transformation.
     */
    public static void loadImage(Context context, String urlStr, ImageView view) {

        if (TextUtils.isEmpty(urlStr)) {
            Logger.debug("ONE_DRIVER", tag + ">>>string---->>>:" + urlStr);
            // The view is not cleared, so an image already shown stays in front of this
            // background.
            view.setBackgroundResource(R.mipmap.logo_a);
        } else {

            Glide.with(context)
                    .load(urlStr)
                    .into(view);

        }
    }
}
