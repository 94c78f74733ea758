/*
 * Reports screen width, height and dp-to-pixel conversion for an activity's default display. Each
 * getInstance call replaces the shared activity and display, so every later call on the single
 * instance uses the latest context.
 */
package com.jalviren.androidutils.display;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayHelper {

	private static DisplayHelper instance ;
	
	private static Display display ;
	
	private static Activity activity ;
	
	private DisplayHelper() {}
	
	public static DisplayHelper getInstance(Context context) {
		activity = (Activity) context ;
		display = activity.getWindowManager().getDefaultDisplay();
		if(instance == null) {
			instance = new DisplayHelper() ;
		}
		return instance ;
	}

	public int getWidth() {
		return display.getWidth() ;
	}

	public int getHeight() {
		return display.getHeight();
	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics =  activity.getResources().getDisplayMetrics() ;
	    // Adding 0.5 before truncating rounds to nearest: density 1.5 and 11 dp give 16.5 + 0.5,
	    // so 17.
	    int px = (int) (displayMetrics.density * dp + 0.5f);    
	    return px;    
	}

}
