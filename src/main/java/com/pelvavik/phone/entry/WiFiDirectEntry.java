package com.pelvavik.phone.entry;

import android.app.Activity;

import com.wifidirect.WiFiDirectActivity;

public class WiFiDirectEntry extends BaseEntry {
	public static void openWiFiDirect(Activity context){
		// Uses transition type 6, like ClassOnlyEntry, instead of the usual 5.
		WiFiDirectEntry.launch(context, WiFiDirectActivity.class, 6);
	}
}
