/*
 * Converts dp to pixels and reads the default display's width and height.
 */
package com.pelvavik.phone.util;

import android.content.Context;
import android.view.WindowManager;

public class ScreenUtils {

    private static long lastTime = 0;

    public static int dpToPx(Context mContext, float dp) {
        // Adds 0.5 before truncating to round: density 2.75 and 1 dp give 3.25, truncated to 3.
        return (int) (mContext.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    public static int[] getScreenSize(Context context) {
        int[] size = new int[2];
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        size[0] = wm.getDefaultDisplay().getWidth();
        size[1] = wm.getDefaultDisplay().getHeight();
        return size;
    }

}
