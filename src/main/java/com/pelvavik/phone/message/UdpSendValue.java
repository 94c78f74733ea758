/*
 * Per-message send state: the payload bytes, the scheduled task for it, an ack flag, and a resend
 * count.
 */
package com.pelvavik.phone.message;

import java.util.concurrent.ScheduledFuture;

public class UdpSendValue
{
	private byte[]			data;
	private ScheduledFuture	future;
	private boolean			isACK;
	private int				resendInt;
	
	/**
	 * Adds one to the resend count each call; setResendInt can set or reset it directly.
	 */
	public void countResend()
	{
		resendInt++;
	}
		
	public byte[] getData()
	{
		return data;
	}
	
	public ScheduledFuture getFuture()
	{
		return future;
	}
	
	public int getResendInt()
	{
		return resendInt;
	}
	
	public boolean isACK()
	{
		return isACK;
	}
	
	public void setACK(boolean isACK)
	{
		this.isACK = isACK;
	}
	
	public void setData(byte[] data)
	{
		this.data = data;
	}
	
	public void setFuture(ScheduledFuture future)
	{
		this.future = future;
	}
	
	public void setResendInt(int resendInt)
	{
		this.resendInt = resendInt;
	}
}
