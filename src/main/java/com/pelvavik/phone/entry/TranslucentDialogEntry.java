/*
 * Starts DialogTranslucentActivity straight from any Context, bypassing BaseEntry's launch; the
 * new-task flag permits non-Activity callers, and reorder-to-front reuses a running instance.
 */
package com.pelvavik.phone.entry;

import android.content.Context;
import android.content.Intent;

import com.pelvavik.phone.activity.DialogTranslucentActivity;

public class TranslucentDialogEntry extends BaseEntry {

	public static void openTranslucentDialog(Context context,int actMode) {
		context.startActivity(new Intent(context, DialogTranslucentActivity.class).putExtra("ACT_MODE", actMode)
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
						| Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
