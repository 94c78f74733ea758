/*
 * Holds a shared enabled flag and a report entry point for exceptions.
 */
package com.jalviren.androidutils.exception;

public class ExceptionUtils {
	
	public static Boolean enabled = false ;
	
	public static void report(Exception e) {
	}
	
}
