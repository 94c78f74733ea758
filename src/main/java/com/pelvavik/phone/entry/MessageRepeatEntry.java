package com.pelvavik.phone.entry;

import android.app.Activity;

import com.pelvavik.phone.MessageRepeatActivity_;
import com.pelvavik.phone.NewMessageAlertActivity;

public class MessageRepeatEntry extends BaseEntry {
	public static void openMessageRepeat(Activity context){
		// NewMessageAlertActivity.NEW_MESSAGE is the request code, and 5 is the transition type.
		MessageRepeatEntry.launch(context, MessageRepeatActivity_.class, NewMessageAlertActivity.NEW_MESSAGE, 5);
	}
}
