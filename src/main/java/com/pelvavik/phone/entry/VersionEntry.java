package com.pelvavik.phone.entry;

import android.app.Activity;

import com.pelvavik.phone.VersionActivity_;

public class VersionEntry extends BaseEntry {

	public static void openVersion(Activity context){
		// Opens VersionActivity_ through the logging launch with transition type 5.
		VersionEntry.launch(context, VersionActivity_.class, 5);
	}
}
