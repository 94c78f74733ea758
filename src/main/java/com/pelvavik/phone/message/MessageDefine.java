/*
 * Holds the shared constants for the phone's message-service link: status enums for connection
 * stages, integer codes for message, device and protocol types, the header size, and string and
 * bit-flag identifiers for service events and requests. MessageHEADER copies several of these into
 * its fields, so changing a value changes the header bytes it produces.
 */
package com.pelvavik.phone.message;

/***
 * MessageDefine define common command and parameter for Control Device connection
 * 
 */
public class MessageDefine {
	
	/**
	 * Copied into MessageHEADER.wVersion by its constructor; 0x0100 is 256, which also feeds the
	 * upper half of buildToken there.
	 */
	public static final int MsgVersion = 0x0100;

	public static final String TAG = "MessageDefine";
	/* 在线更新 Control Service的状态  */
	public enum MESSAGE_SERVICE_STATUS {
		/**
		 * Ordinals follow declaration order, so MAX_MESSAGE_SERVICE_STATUS has ordinal 13, the
		 * number of real states before it; it has to stay last for that to hold.
		 */
		STATUS_RECONNECT,
		STATUS_DISCONN,		
		STATUS_CSERVER_SYNC_MSG_SERVER,
		STATUS_CSERVER_SYNC_OTA_SERVER,
		STATUS_CSERVER_SYNC_CTRL_SERVER,
		STATUS_CTRL_SERVER_AUTH,	
		STATUS_MSG_SERVER_AUTH,	
		STATUS_GET_GROUP_ID,
		STATUS_REMOVE_GROUP_ID,
		STATUS_GET_GROUP_MEMBER,
		STATUS_GET_MEMBER_PWD,
		STATUS_START_TCP_SOCKET,
		STATUS_CONNECT,
		MAX_MESSAGE_SERVICE_STATUS
	}	

	/**
	 * Only four states come before the sentinel, in a different order from MESSAGE_SERVICE_STATUS
	 * (STATUS_DISCONN first here), so same-named constants have different ordinals in the two
	 * enums; this sentinel has ordinal 4.
	 */
	public enum CONTROL_SERVICE_STATUS {		
		STATUS_DISCONN,	
		STATUS_RECONNECT,	
		STATUS_CTRL_SERVER_AUTH,
		STATUS_CONNECT,
		MAX_MESSAGE_SERVICE_STATUS
	}

	/**
	 * Defaults used by MessageHEADER are MSG_MSG_SERVIC (wMsgType), D_TYPE_PHONE (wDevType) and
	 * P_TYPE_PELVAVIK (wProType). Each must fit in a signed short.
	 */
	public final static int MSG_HEART_BEAT   =  2;
	/**
	 * MSG_MSG_SERVIC (6) is the wMsgType every new MessageHEADER starts with; MSG_SVR_HARTBEAT
	 * (16) and MSG_SVR_UPDATE (32) equal MessageHEADER's ACTION_ID_MSG_SERVER and
	 * ACTION_ID_OTA_SERVER numerically.
	 */
	public final static int MSG_JSON_CONTENT = 	1;
	public final static int MSG_NET_TRANSMIT = 	5;
	public final static int MSG_MSG_SERVIC   =   6;
	public final static int MSG_DEV_SYNC     =   4;
	public final static int MSG_SW_UPDATE    =    3;
	public final static int MSG_SVR_UPDATE   = 32;
	public final static int MSG_SVR_HARTBEAT = 16;
	public final static int MSG_SVR_MESSAGE  = 48;
		
	/**
	 * D_TYPE_PHONE (3) is the wDevType a new MessageHEADER carries; that field is public there, so
	 * callers can overwrite it with another of these codes.
	 */
	public final static int D_TYPE_SYNC_SERV    = 0;
	public final static int D_TYPE_INDOOR       = 1;
	public final static int D_TYPE_SGATE        = 2;
	public final static int D_TYPE_PHONE        = 3;
	public final static int D_TYPE_SERVER1 	    = 16;
	public final static int D_TYPE_SEC 	        = 6;
	public final static int D_TYPE_MSG_SERVER   = 17;
	public final static int P_TYPE_ICLOUD       = 20;
	public final static int P_TYPE_PELVAVIK        = 21;
			
	/**
	 * Matches MessageHEADER's layout of eight 2-byte fields, two 4-byte ints and an 8-byte ID (16
	 * + 8 + 8 = 32); MessageHEADER stores this in wHeadSize but sizes its buffer with a literal
	 * 32, so the two must change together.
	 */
	public final static int MessageHeaderSize   = 32;
	public final static String  MSG_TAG_MSG_TYPE     = "msg_type";
	public final static String  MSG_TAG_MSG_OP       = "msg_op";
	public final static String  MSG_TAG_CONTENT      = "content";

	public final static String  MSG_TYPE_MESSAGE     = "MESSAGE";
	public final static String  MSG_TYPE_SYSTEM      = "SYSTEM";
	public final static String  MSG_TYPE_SETTING     = "SETTING";
	public final static String  MSG_TYPE_CONTROL     = "CONTROL";
	/**
	 * Query types are their base type plus "_QUERY" (SYSTEM, SETTING, GROUP); MESSAGE and CONTROL
	 * have no query form.
	 */
	public final static String  MSG_TYPE_SYSTEM_QUERY  = "SYSTEM_QUERY";
	public final static String  MSG_TYPE_SETTING_QUERY = "SETTING_QUERY";
	public final static String  MSG_TYPE_GROUP         = "GROUP";
	public final static String  MSG_TYPE_GROUP_QUERY   = "GROUP_QUERY";
	
	public final static String  MSG_OP_AUTH      = "AUT";
	public final static String  MSG_OP_CONF      = "CONF";
	public final static String  MSG_OP_SEND      = "SND";
	public final static String  MSG_OP_QUERY     = "QUERY";
	/**
	 * Each acknowledgement op is its request op with "_ACK" appended, e.g. AUT becomes AUT_ACK, so
	 * the two sets must be changed in step.
	 */
	public final static String  MSG_OP_AUTH_ACK  = "AUT_ACK";	
	public final static String  MSG_OP_CONF_ACK  = "CONF_ACK";
	public final static String  MSG_OP_SEND_ACK  = "SND_ACK";		
	public final static String  MSG_OP_QUERY_ACK = "QUERY_ACK";			
	
	/**
	 * These share the "MessageDefine.API." prefix, except MSG_SERVICE_API_MESSAGE_SN, whose value
	 * has neither the dot nor the API part.
	 */
	public final static String  MSG_SERVICE_API_REGIST  = "MessageDefine.API.REGIST";
	public final static String  MSG_SERVICE_API_RECEIVE_MESSAGE  = "MessageDefine.API.RECEIVE_MESSAGE";
	public final static String  MSG_SERVICE_API_NEW_MESSAGE      = "MessageDefine.API.NEW_MESSAGE";
	public final static String  MSG_SERVICE_API_SEND_ACK  = "MessageDefine.API.SEND_ACK";
	public final static String  MSG_SERVICE_API_CONF_ACK  = "MessageDefine.API.CONF_ACK";
	public final static String  MSG_SERVICE_API_QUERY_ACK = "MessageDefine.API.QUERY_ACK";
	public static final String  MSG_SERVICE_API_MESSAGE_SN = "MessageDefineSN";

	/**
	 * These use the bare "MessageDefine." prefix, so none equals an identifier in the API set
	 * above.
	 */
	public final static String  MSG_SERVICE_REGIST_ACK  = "MessageDefine.REGIST";	
	public final static String  MSG_SERVICE_CONF_ACK  = "MessageDefine.CONF";
	public final static String  MSG_SERVICE_QUERY_ACK   = "MessageDefine.QUERY";	
	public final static String  MSG_SERVICE_SEND_ACK    = "MessageDefine.SEND";
	public final static String  MSG_SERVICE_UPDATE_ACK  = "MessageDefine.UPDATE";
	
	public final static String  MSG_SERVICE_MESSAGE     = "MessageDefine.MESSAGE";	
	public final static String  MSG_SERVICE_LIST_UPDATE = "MessageDefine.LIST_UPDATE";
	public final static String  MSG_SERVICE_DEMO_ENABLE = "MessageDefine.DEMO_ENABLE";
	public final static String  MSG_SERVICE_MSG_PUSH    = "MessageDefine.MSG_PUSH";
	
	public final static String  MSG_SERVICE_NETWORK_ERROR  = "MessageDefine.NETWORK_ERROR";
	public final static String  MSG_SERVICE_HAS_INTERNET = "MessageDefine.HAS_INTERNET";
	public final static String  MSG_SERVICE_NO_INTERNET  = "MessageDefine.NO_INTERNET";
	public final static String  MSG_SERVICE_TIMEOUT      = "MessageDefine.TIMEOUT";
	
	/**
	 * These two carry no prefix and differ from REGIST_ACK_SUCCESS and REGIST_ACK_FAIL below
	 * ("REGIST_" versus "REG_").
	 */
	public final static String  MSG_SERVICE_REGIST_SUCCESS = "REGIST_SUCCESS";
	public final static String  MSG_SERVICE_REGIST_FAIL    = "REGIST_FAIL";
	public final static String  MSG_SERVICE_IN_REGIST     =  "MessageDefine.IN_REGIST";
	
	/**
	 * Each code is a single distinct bit (bits 8 to 11), so combining them with | loses nothing
	 * and & recovers each one, e.g. REGIST | RESPOND gives 0x0500.
	 */
	public static final int MSG_SERVICE_REGIST = 0x0100;
	public static final int MSG_SERVICE_REQUEST =  0x0200;
	public static final int MSG_SERVICE_RESPOND =  0x0400;
	public static final int MSG_SERVICE_UPDATE =   0x0800;
	
	/**
	 * Each response string below is its request string with "_RESPONSE" appended, e.g.
	 * ACTION_ADD_MEMBER and ACTION_ADD_MEMBER_RESPONSE.
	 */
	public static final String  MSG_SERVICE_REQUEST_ADD_MEMBER = "com.pelvavik.ibotnphone.ACTION_ADD_MEMBER";
	public static final String  MSG_SERVICE_REQUEST_REMOVE_MEMBER = "com.pelvavik.ibotnphone.ACTION_REMOVE_MEMBER";
	public static final String  MSG_SERVICE_REQUEST_QUERY_PWD = "com.pelvavik.ibotnphone.ACTION_GET_FAMILY_ACCOUNT_PASSWORD";
	public static final String  MSG_SERVICE_REQUEST_QUERY_ALL_PWD = "com.pelvavik.ibotnphone.ACTION_GET_FAMILY_ACCOUNT_PASSWORDS";
	public static final String  MSG_SERVICE_REQUEST_CHANGE_PWD  = "com.pelvavik.ibotnphone.ACTION_UPDATE_FAMILY_ACCOUNT_PASSWORD";
	
	public static final String  MSG_SERVICE_RESPONSE_ADD_MEMBER = "com.pelvavik.ibotnphone.ACTION_ADD_MEMBER_RESPONSE";
	public static final String  MSG_SERVICE_RESPONSE_REMOVE_MEMBER = "com.pelvavik.ibotnphone.ACTION_REMOVE_MEMBER_RESPONSE";
	public static final String  MSG_SERVICE_RESPONSE_QUERY_PWD = "com.pelvavik.ibotnphone.ACTION_GET_FAMILY_ACCOUNT_PASSWORD_RESPONSE";
	public static final String  MSG_SERVICE_RESPONSE_QUERY_ALL_PWD = "com.pelvavik.ibotnphone.ACTION_GET_FAMILY_ACCOUNT_PASSWORDS_RESPONSE";
	public static final String  MSG_SERVICE_RESPONSE_CHANGE_PWD  = "com.pelvavik.ibotnphone.ACTION_UPDATE_FAMILY_ACCOUNT_PASSWORD_RESPONSE";
	
	public static final String REGIST_ACK_SUCCESS = "REG_SUCCESS";
	public static final String REGIST_ACK_FAIL    = "REG_FAIL";
	public static final String  DEFAULT_IV = "1234567812345678";
	public static final String  DEFAULT_KEY = "1234567890123456";
	
}
