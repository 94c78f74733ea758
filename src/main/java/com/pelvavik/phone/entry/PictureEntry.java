/*
 * Opens one of three picture viewers, each through the Intent-based launch with transition type 5:
 * a local file by path, a remote photo by URL and file id, or a OneDriver picture by download URL
 * and file name.
 */
package com.pelvavik.phone.entry;

import android.app.Activity;
import android.content.Intent;

import com.pelvavik.phone.ShowPictureActivity_;
import com.pelvavik.phone.activity.ShowLocalPictureActivity;
import com.pelvavik.phone.activity.ShowPictureUseOneDriverActivity;
import com.pelvavik.phone.util.Constants;

public class PictureEntry extends BaseEntry {

	public static void openLocalPicture(Activity context, String path) {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_FILE_PATH", path);
		PictureEntry.launch(context, 
				ShowLocalPictureActivity.class, intent,
				5);
	}

	
	public static void openPicture(Activity context, String url, String fileId) {
		Intent intent = new Intent();
		intent.putExtra("photoUrl", url);
		intent.putExtra("fileId", fileId);
		PictureEntry.launch(context, 
				ShowPictureActivity_.class, intent,
				5);
	}
	
	public static void openOneDriverPicture(Activity context, String downloadUrl, String fileName) {
		
		Intent intent = new Intent();
		// These extra keys come from Constants and are shared with
		// PlayerEntry.openOneDriverPlayer, so both receiving screens read the same keys.
		intent.putExtra(Constants.downloadUrlExtraKey, downloadUrl); 
		intent.putExtra(Constants.fileNameExtraKey, fileName);
		PictureEntry.launch(context, 
				ShowPictureUseOneDriverActivity.class, intent, 5);
	}
}
