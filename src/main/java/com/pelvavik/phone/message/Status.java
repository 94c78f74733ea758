/*
 * A mutable pair of int fields, data and code, with no behaviour.
 */
package com.pelvavik.phone.message;

public class Status {
	
	public int data;
	public int code;
}
