package com.pelvavik.phone.entry;

import android.app.Activity;

import com.pelvavik.phone.LoginActivity_;

public class LoginEntry extends BaseEntry {

	public static void openLogin(Activity context){
		// Opens LoginActivity_ through the logging launch with transition type 5.
		LoginEntry.launch(context, LoginActivity_.class, 5);
	}
}
