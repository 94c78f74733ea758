package com.pelvavik.phone.entry;

import android.app.Activity;

import com.pelvavik.phone.MainActivity_;

public class MainEntry extends BaseEntry {
	
	public static void openMain(Activity context) {
		// Opens MainActivity_ through the logging launch with transition type 5.
		MainEntry.launch(context, MainActivity_.class, 5);
	}

}
