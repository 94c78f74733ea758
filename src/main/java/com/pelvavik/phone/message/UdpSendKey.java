/*
 * A map key that pairs a message type with a serial number; two keys are equal only when both
 * parts match.
 */
package com.pelvavik.phone.message;

import android.text.TextUtils;

public class UdpSendKey
{
	private String	msgType;
	private int		msgSn;
	
	public int getMsgSn()
	{
		return msgSn;
	}
	
	public String getMsgType()
	{
		return msgType;
	}
	
	public void setMsgSn(int msgSn)
	{
		this.msgSn = msgSn;
	}
	
	public void setMsgType(String msgType)
	{
		this.msgType = msgType;
	}

	@Override
	public int hashCode()
	{
		// The hash is the sum of the type's hash and the serial, so equal keys give equal hashes.
		// Example: equal type with serial 7 in both keys gives the same sum.
		return ( msgType.hashCode() + msgSn );
	}

	@Override
	public boolean equals(Object o)
	{
		// TextUtils.equals counts two null types as equal, so two keys with no type and the same
		// serial match.
		if( o instanceof UdpSendKey &&
				((UdpSendKey)o).getMsgSn() == this.msgSn &&
				TextUtils.equals(((UdpSendKey)o).getMsgType(), this.msgType) )
		{
			return true;
		}
		return false;
	}
}
