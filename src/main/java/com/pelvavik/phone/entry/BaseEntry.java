/*
 * Routes screen launches for this package's entry classes to ActivityNavigator, choosing a plain
 * start, a for-result start or a prepared-Intent start by which launch overload the caller picks.
 */
package com.pelvavik.phone.entry;

import android.app.Activity;
import android.content.Intent;

import com.pelvavik.navigation.ActivityNavigator;
import com.pelvavik.phone.util.Logger;

public class BaseEntry {
	private static String tag = BaseEntry.class.getSimpleName();
	protected static void launch(Activity context, Class clazz, int transitionType) {
		// Only this overload logs, so for-result and Intent launches leave no trace here.
		Logger.debug("ONE_DRIVER", tag+">>>>>>"+"toActivity:" + clazz.getSimpleName());
		ActivityNavigator.startActivity(context, clazz, transitionType);
	}
	
	protected static void launch(Activity context, Class clazz, int requestCode, int transitionType) {
		ActivityNavigator.startActivityForResult(context, clazz, requestCode, transitionType);
	}
	
	protected static void launch(Activity context, Class clazz, Intent intent, int transitionType) {
		ActivityNavigator.startActivityWithIntent(context, clazz, intent,transitionType);
	}
	
}
