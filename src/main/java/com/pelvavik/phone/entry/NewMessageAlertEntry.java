package com.pelvavik.phone.entry;

import android.app.Activity;

import com.pelvavik.phone.NewMessageAlertActivity_;

public class NewMessageAlertEntry extends BaseEntry {
	public static void openNewMessageAlert(Activity context){
		// Opens NewMessageAlertActivity_ through the logging launch with transition type 5.
		NewMessageAlertEntry.launch(context, NewMessageAlertActivity_.class, 5);
	}
}
