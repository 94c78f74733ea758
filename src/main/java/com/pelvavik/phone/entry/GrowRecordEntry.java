/*
 * Opens the grow-record screen, choosing the activity by Constants.Types.typeTwo: 1 and 2 each map
 * to a class, and any other value launches nothing.
 */
package com.pelvavik.phone.entry;

import android.app.Activity;

import com.pelvavik.phone.GrowRecordActivity_;
import com.pelvavik.phone.activity.GrowRecordUseOneDeiverActivity;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Logger;

public class GrowRecordEntry extends BaseEntry {
	
	private static String tag = GrowRecordEntry.class.getSimpleName();
	
	public static void openGrowRecord(Activity context) {
		// Logs before the branch, so a call is recorded even when nothing opens.
		Logger.debug("ONE_DRIVER", tag+">>>toActivity()>>>");
		if (Constants.Types.typeTwo == 1) {
			GrowRecordEntry.launch(context,
					GrowRecordActivity_.class,
					5);
		} else if (Constants.Types.typeTwo == 2) {
			GrowRecordEntry.launch(context, 
					GrowRecordUseOneDeiverActivity.class,
					5);
		}
	}

}
