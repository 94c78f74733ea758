/*
 * Posts runnables through one lazily created Handler, bound to the looper of whichever thread
 * first calls it.
 */
package com.jalviren.androidutils;

import android.os.Handler;

public class MainThreadUtils {

	private static Handler handler ;
	
	public static void ensureHandler() {
		if(handler == null) {
			handler = new Handler() ;
		}
	}
	
	public static void post(Runnable run) {
		ensureHandler();
		handler.post(run) ;
	}
	
}
