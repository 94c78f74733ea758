/*
 * Starts a video player screen through the Intent-based launch with transition type 5, either the
 * OneDriver player from a download URL and file name or PlayActivity from a URL, file id and image
 * URL.
 */
package com.pelvavik.phone.entry;

import android.app.Activity;
import android.content.Intent;

import com.pelvavik.phone.PlayActivity;
import com.pelvavik.phone.activity.PlayerVideoUseOneDriverActivity;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Logger;

public class PlayerEntry extends BaseEntry {
   
	private static final String tag = PlayerEntry.class.getSimpleName();
	
	public static void openOneDriverPlayer(Activity context, String downloadUrl, String fileName) {
		Intent intent = new Intent();
		intent.putExtra(Constants.downloadUrlExtraKey, downloadUrl);
		intent.putExtra(Constants.fileNameExtraKey, fileName);
		PlayerEntry.launch(context, PlayerVideoUseOneDriverActivity.class, intent,
				5);
	}
	
	public static void openPlayer(Activity context, String url, String fileId, String image_url) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("fileId", fileId);
		intent.putExtra("imageUrl", image_url);
		// Writes all three extras to the error-level log before launching, so every call is
		// recorded.
		Logger.error(tag, "toActivity>>>>>>>>>>" + "url:" + url + ",fileId:"
				+ fileId + ",imageUrl:" + image_url);
		PlayerEntry.launch(context, PlayActivity.class, intent, 5);
	}
}
