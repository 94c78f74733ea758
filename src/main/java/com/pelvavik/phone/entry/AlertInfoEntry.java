package com.pelvavik.phone.entry;

import android.app.Activity;

import com.pelvavik.phone.AlertInfoActivity_;

public class AlertInfoEntry extends BaseEntry {

	public static void openAlertInfo(Activity context){
		// Passes 300 as the request code and 5 as the transition type to the for-result launch.
		AlertInfoEntry.launch(context, AlertInfoActivity_.class, 300, 5);
	}
}
