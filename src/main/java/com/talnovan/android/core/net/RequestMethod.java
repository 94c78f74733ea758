/*
 * Four HTTP request verbs, available as constants.
 */
package com.talnovan.android.core.net;

public enum RequestMethod {
	
	POST, GET,PUT,DELETE;
	
}
