/*
 * Starts LocalPlayActivity_ with the given path carried in the "videoPath" extra, through the
 * Intent-based launch with transition type 5.
 */
package com.pelvavik.phone.entry;

import android.app.Activity;
import android.content.Intent;

import com.pelvavik.phone.LocalPlayActivity_;

public class LocalPlayEntry extends BaseEntry {
	
	public static void openLocalPlay(Activity context, String path) {
		Intent intent = new Intent();
		intent.putExtra("videoPath", path);
		LocalPlayEntry.launch(context, 
				LocalPlayActivity_.class, intent,
				5);
	}
}
