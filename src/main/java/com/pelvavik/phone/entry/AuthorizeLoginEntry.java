package com.pelvavik.phone.entry;

import android.app.Activity;

import com.pelvavik.phone.AuthorizeAndLoginActivity_;

public class AuthorizeLoginEntry extends BaseEntry {

	/**
	 * Both methods open the same activity. Only the transition type differs, 5 here and 2 for login.
	 */
	public static void openAuthorize(Activity context){
		AuthorizeLoginEntry.launch(context, AuthorizeAndLoginActivity_.class, 5);
	}
	
	public static void openLogin(Activity context){
		AuthorizeLoginEntry.launch(context, AuthorizeAndLoginActivity_.class, 2);
	}
}
