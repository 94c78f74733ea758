package com.pelvavik.phone.entry;

import android.app.Activity;

public class ClassOnlyEntry extends BaseEntry {

	/**
	 * Opens any given activity class with transition type 6.
	 */
	public static void openClass(Activity context,Class activity){
		ClassOnlyEntry.launch(context, activity, 6);
	}
}
