/*
 * Signals a bad version format; toString appends the optional detail after the fixed text when it
 * isn't null.
 */
package com.jalviren.androidutils.exception;

public class VersionException extends Exception {

	private String message ;
	
	public VersionException() {
	}

	public VersionException(String message) {
		this.message = message ;
	}
	
	@Override
	public String toString() {
		return message != null ? "不支持的版本格式。版本号格式必须为 1.0.0样式" + "  >  " + message : "不支持的版本格式。版本号格式必须为 1.0.0样式";
	}
	
}
