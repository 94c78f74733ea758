/*
 * Public-field holder for one message: a type string, three integers and a MessageInfo payload.
 */
package com.pelvavik.phone.message;

import com.talnovan.android.core.net.api.bean.MessageInfo;

public class Message {
	public String type;
	public int code;
	public int sn_num;
	public int remain_num;
	public MessageInfo data;
}
