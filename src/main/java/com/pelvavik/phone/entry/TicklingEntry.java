package com.pelvavik.phone.entry;

import android.app.Activity;

import com.pelvavik.phone.TicklingActivity_;

public class TicklingEntry extends BaseEntry {

	public static void openTickling(Activity context) {
		// Opens TicklingActivity_ through the logging launch with transition type 5.
		TicklingEntry.launch(context, TicklingActivity_.class, 5);
	}
}
