/*
 * Builds and parses a fixed 32-byte message header. The constructor fills default codes from
 * MessageDefine, stamps a minute/second tag and stores the given ID as 8 bytes. getBytes packs the
 * fields into the shared bytes buffer at fixed offsets and setBytes unpacks them, so the array
 * getBytes returns changes on the next getBytes or setBytes call.
 */
package com.pelvavik.phone.message;

import java.util.Calendar;

/* System message header definition */
public class MessageHEADER
{
	public final static int ACTION_ID_OTA_SERVER  = 0x20;
	public final static int ACTION_ID_CTRL_SERVER = 0x40;
	public final static int ACTION_ID_MSG_SERVER  = 0x10;
	/**
	 * RESPONSE_OTA and RESPONSE_MSG share 0x600, so the value alone cannot tell them apart.
	 */
	public final static int RESPONSE_OTA  = 0x600;
	public final static int RESPONSE_SYNC = 0x200;
	public final static int RESPONSE_MSG  = 0x600;
	
	short wHeadSize;
	short wProType;							// Protocol  type:  P_TYPE_ICLOUD (20) P_TYPE_PELVAVIK (21)
	public short wDevType;					// Destination Dev Type
	short wVersion;
	short wMsgType;							// Action ID for Control Server: ACTION_ID_CTRL_SERVER, 
											// Action ID for OTA Server: ACTION_ID_OTA_SERVER
	short wMsgNub;
	short wMsgAck;
	/**
	 * Held as an int but written and read as 2 bytes at offset 14.
	 */
	int wMsgTag;
	int  dwMsgToken; 
	int  dwDataSize;
	public byte [] bAuthID;
	public byte[] bytes;

	public MessageHEADER(long id) {
		wHeadSize = MessageDefine.MessageHeaderSize;
		wProType  =  MessageDefine.P_TYPE_PELVAVIK;
		wDevType  =  MessageDefine.D_TYPE_PHONE;
		wVersion  =  MessageDefine.MsgVersion;
		wMsgType  =  MessageDefine.MSG_MSG_SERVIC;
		wMsgTag   =  buildTag();

		bAuthID = new byte[8];
		ByteUtils.LongToBigEndian(id, bAuthID, 0);

		bytes = new byte[32];
	}
	
	private void  getAuthID(long id, byte []b) 
	{
		b[0] = (byte) (id & 0xFF);
		b[1] = (byte) ((id >> 8)  & 0xFF);
		b[2] = (byte) ((id >> 16) & 0xFF);
		b[3] = (byte) ((id >> 24) & 0xFF);
		b[4] = (byte) ((id >> 32) & 0xFF);
		b[5] = (byte) ((id >> 40) & 0xFF);
		b[6] = (byte) ((id >> 48) & 0xFF);
		b[7] = (byte) ((id >> 56) & 0xFF);		
	}

	public short buildTag() {
		Calendar calendar = Calendar.getInstance();		
		int minute =	calendar.get(Calendar.MINUTE);
		int second =    calendar.get(Calendar.SECOND);		
		// E.g. 45 min 30 s gives (45 << 8) + 30 = 11550; the largest, 59:59, gives 15163, within
		// short range.
		return (short) ( (minute << 8) + second );
	}
	
	public int buildToken() {
		// With constructor defaults, (21 + 3 + 256) << 16 plus 6 gives 0x01180006; the constructor
		// itself leaves dwMsgToken at 0.
		int helpToken = (((wProType + wDevType + wVersion) << 16) + ((wMsgType + wMsgNub + wMsgAck)&(0x0000FFFF))) ;
		return helpToken;
	}
	
	public byte [] getBytes()
	{
		ByteUtils.ShortToBigEndian(wHeadSize, bytes, 0);		
		ByteUtils.ShortToBigEndian(wProType, bytes, 2);		
		ByteUtils.ShortToBigEndian(wDevType, bytes, 4);		
		ByteUtils.ShortToBigEndian(wVersion, bytes, 6);
		ByteUtils.ShortToBigEndian(wMsgType, bytes, 8);		
		ByteUtils.ShortToBigEndian(wMsgNub, bytes, 10);	
		ByteUtils.ShortToBigEndian(wMsgAck, bytes, 12);		
		ByteUtils.ShortToBigEndian((short) wMsgTag, bytes, 14);

		ByteUtils.IntToBigEndian(dwMsgToken, bytes, 16);
		ByteUtils.IntToBigEndian(dwDataSize, bytes, 20);

		System.arraycopy(bAuthID, 0, bytes, 24, 8);
		return bytes;
	}

	public void  setBytes(byte []b)
	{
		// b needs at least 32 bytes or System.arraycopy throws; bytes past 32 are ignored.
		System.arraycopy(b, 0, bytes, 0, 32);
		wHeadSize = ByteUtils.BigEndianToShort(bytes,0);
		wProType  = ByteUtils.BigEndianToShort(bytes,2);
		wDevType  = ByteUtils.BigEndianToShort(bytes,4);
		wVersion  = ByteUtils.BigEndianToShort(bytes,6);	
		wMsgType = ByteUtils.BigEndianToShort(bytes,8);		
		wMsgNub  = ByteUtils.BigEndianToShort(bytes,10);
		wMsgAck  = ByteUtils.BigEndianToShort(bytes,12);	
		wMsgTag  = ByteUtils.BigEndianToShort2(bytes,14);
		dwMsgToken = ByteUtils.BigEndianToInt(bytes, 16);
		dwDataSize = ByteUtils.BigEndianToInt(bytes, 20);

		System.arraycopy(bytes, 24, bAuthID, 0, 8);
	}
	public int size()
	{
		return bytes.length;
	}
}
