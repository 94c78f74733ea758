/*
 * Delegates to TextUtils.isEmpty, so both null and "" count as empty.
 */
package com.pelvavik.phone.util;

import android.text.TextUtils;

public class StringUtil {

	public static boolean isEmpty(String str) {

		return TextUtils.isEmpty(str);
	}
}
