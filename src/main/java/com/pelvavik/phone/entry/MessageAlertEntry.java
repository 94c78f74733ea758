package com.pelvavik.phone.entry;

import android.app.Activity;

import com.pelvavik.phone.MessageAlertActivity_;

public class MessageAlertEntry extends BaseEntry {

	public static void openMessageAlert(Activity context){
		// Opens MessageAlertActivity_ through the logging launch with transition type 5.
		MessageAlertEntry.launch(context, MessageAlertActivity_.class, 5);
	}
}
