/*
 * Provides static log calls that take an optional tag and any object.
 */
package com.jalviren.androidutils.tools;

public class LogUtils {
	
	protected static String tag = "" ;
	
	private static int duration = 3000 ;
	
	public static void log(Object obj) {
	}
	public static void log(String tag , Object obj) {
	}

}
