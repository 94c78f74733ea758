/*
 * A checked exception that records which SD card failure occurred, as one of four enum values
 * returned by its getter.
 */
package com.jalviren.androidutils.exception;

/**
 * @Description: SD卡异常
 */
public class SDCartException extends Exception {
	
	public enum SDCartExceptionType {
		canotRead,
		canotWrite,
		notExist,
		unMount,
	}
	
	private SDCartExceptionType type ;
	
	public SDCartException(SDCartExceptionType t) {
		type = t ;
	}

	public SDCartExceptionType getSDCartExceptionType() {
		return type ;
	}
	
}
