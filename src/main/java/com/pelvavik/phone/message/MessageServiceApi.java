/*
 * A static front end through which app code drives MessageService. init stores the application
 * context, device id, account id and password in static fields, starts the service if it is not
 * ready, and installs a setting handler. Most request methods start a thread, poll
 * checkMessageServiceState every 300 ms until the status reaches STATUS_CONNECT, then build a JSON
 * payload and pass it to MessageService.instance(). Requests that address the device read the
 * fields set by init, so init has to run first.
 */
package com.pelvavik.phone.message;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.log.LogUtil;
import com.pelvavik.phone.message.MessageDefine.MESSAGE_SERVICE_STATUS;
import com.pelvavik.phone.message.MessageReceiver.MessageReceiverListener;
import com.pelvavik.phone.message.MessageReceiver.MessageSettingHandlerListener;
import com.pelvavik.phone.message.MessageService.MessageServiceListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.pelvavik.phone.message.MessageDefine.MESSAGE_SERVICE_STATUS.STATUS_CONNECT;

public class MessageServiceApi
{
	/**
	 * Created lazily by instance(). The object carries no state of its own, because every field
	 * the requests use is static.
	 */
	private static MessageServiceApi	mInstance		= null;
	/**
	 * Holds the application context from init, or null until init has run.
	 */
	public static Context				mContext		= null;
	/**
	 * The peer address for most requests: remoteControl, playEducationVideo and the setting calls
	 * send here unless the header check picks mId.
	 */
	private static String					mDeviceId;
	/**
	 * Used in place of mDeviceId as the target when a header built with 0L reports wDevType 1.
	 */
	private static String mId;
	private static String mPwd;
	public static final String TAG = "MessageServiceApi";
	/**
	 * Logged by init so the running build can be read from the log.
	 */
	public static final String SDK_VER = "20170318";

	/**
	 * Writes at info level, while Debug below writes at debug level.
	 */
	private static void Debug_Info( String L, String T )
	{
		Log.i(L, T);
	}
	
	private static void Debug( String L, String T )
	{
		Log.d(L, T);
	}

	/**
	 * Request methods hand this listener straight to MessageService, so results come back through
	 * onResult as strings.
	 */
	public interface MessageServiceApiListener extends MessageServiceListener
	{
		abstract public void onResult( String resStr );
	}
	
	/**
	 * Installed by init when the caller passes no handler. It only logs and ignores the message
	 * body.
	 */
	private static MessageReceiver.MessageSettingHandlerListener defMessageSettingHandlerListener	= new MessageSettingHandlerListener()
	{
		@Override
		public void onHandler(MessageBody msgObj)
		{
			onHandlerDefHandlerListener(msgObj);
		}
	};
	
	private static void onHandlerDefHandlerListener(MessageBody msgObj)
	{
		Log.i(TAG, ">>>>>> onHandlerDefHandlerListener: ");
	}

	/**
	 * The caller's handler for incoming setting messages; init passes it to
	 * MessageService.setSettingHandlerListener.
	 */
	public interface MessageServiceApiSettingHandlerListener extends MessageSettingHandlerListener
	{
		abstract public void onHandler( MessageBody msgObj );
	}

	/**
	 * Private, so instance() is the only way to get an object.
	 */
	private MessageServiceApi()
	{
	}

	/**
	 * Stores application-wide state and must be called before the request methods. Calling it
	 * again overwrites the ids and the handler and starts the service only if it is not ready.
	 */
	public static void init( Context context, String device_id, String id, String pwd, MessageServiceApiSettingHandlerListener listener )
	{
		Debug_Info(TAG, ">>>>>> init1 : " + MessageServiceApi.SDK_VER);
        
		// Keeps the application context rather than the caller's, so the static field does not
		// hold on to an activity.
		MessageServiceApi.mContext = context.getApplicationContext();
		MessageServiceApi.instance();
		// The service is started only when it reports not ready, so repeated init calls do not
		// send extra start intents.
		if( !MessageService.isReady() )
		{
			Intent intent = new Intent( Intent.ACTION_MAIN ).setClass( MessageServiceApi.mContext, MessageService.class);
			MessageServiceApi.mContext.startService( intent );
		}
		MessageServiceApi.mDeviceId = device_id;
		MessageServiceApi.mId = id;
		MessageServiceApi.mPwd = pwd;
		// A null listener falls back to the logging default, so the service always has a handler
		// installed.
		if( null == listener )
		{
			MessageService.setSettingHandlerListener(defMessageSettingHandlerListener);
		}
		else
		{
			MessageService.setSettingHandlerListener(listener);
		}
	}

	public static String getPwd() {
		return mPwd;
	}

	/**
	 * Does nothing when context is null.
	 */
	public static void stopService( Context context )
	{
		if( null != context )
		{
			Intent intent = new Intent( context, MessageService.class );
			context.stopService( intent );
		}
	}

	/**
	 * Synchronized so that two threads racing on the first call cannot build two objects.
	 */
	public static synchronized MessageServiceApi instance()
	{
		LogUtil.logInfo(TAG, "instance :" + mInstance);
		if( null == mInstance )
		{
			mInstance = new MessageServiceApi();
		}
		return mInstance;
	}
	
	public static String getDeviceId() {
		return mDeviceId;
	}
	
	public static String getId() {
		return mId;
	}

	/**
	 * Runs on the caller's thread and checks the connection once. It returns false at once when
	 * not connected instead of waiting like the threaded methods, and true once the control is
	 * handed to the service.
	 */
	public boolean remoteControl( final MessageServiceApiListener listener, final int type, final JSONObject params )
	{
		Logger.error("MessageServiceApi", "remoteControl");
		if (!MessageServiceApi.instance().checkMessageServiceState(null)) {
			LogUtil.logInfo(TAG, "remoteControl checkMessageServiceState is false, return");
			return false;
		}
		// The only recipient is the device stored by init.
		JSONArray sendTo = new JSONArray();
		sendTo.put( MessageServiceApi.mDeviceId );
		MessageService.instance().sendControl( listener, sendTo, type, params );
		return true;
	}

	/**
	 * Same path as the typed overload, but the control is passed as a preformatted string with no
	 * type code.
	 */
	public boolean remoteControl( final MessageServiceApiListener listener, final String params )
	{
		Logger.error("MessageServiceApi", "remoteControl");
		if (!MessageServiceApi.instance().checkMessageServiceState(null)) {
			LogUtil.logInfo(TAG, "remoteControl checkMessageServiceState is false, return");
			return false;
		}
		JSONArray sendTo = new JSONArray();
		sendTo.put( MessageServiceApi.mDeviceId );
		MessageService.instance().sendControl( listener, sendTo, params );
		return true;
	}

	/**
	 * Waits on a background thread until connected, then asks for messages starting from the
	 * socket's current queryMsgSN.
	 */
	public void queryNewMessage( final MessageServiceApiListener listener )
	{
		(new Thread(new Runnable() {
			public void run() {
                // Polls every 300 ms with no time limit. An interrupt ends the thread without
                // sending anything, and this pattern repeats in the methods below.
                while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
                    try {
                        Thread.sleep(300);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                MessageServiceApi.Debug_Info(TAG, ">>>>>> API: queryNewMessage" +
                		" - queryMsgSN: " + MessageService.getSocket().queryMsgSN +
                		", queryByStateMechine: " + MessageService.getSocket().queryByStateMechine);
			    // queryMsgSN is read only after the wait, so it reflects the socket as it stands
			    // once connected.
			    MessageService.instance().queryMessage( listener, MessageService.getSocket().queryMsgSN );
			}
		} )).start();
	}
	
	/**
	 * Unlike most requests, this one does not wait for a connection before calling the service.
	 */
	public void queryMemberid( final MessageServiceApiListener listener )
	{
		(new Thread(new Runnable() {
			public void run() {
				Log.i(TAG, ">>>>>> API: queryMemberid");
				MessageService.instance().queryMemberid(listener);
			}
		})).start();
	}

	public void addMemberId( final MessageServiceApiListener listener, final String memberId, final String desc )
	{
		(new Thread(new Runnable() {
			public void run() {
				 while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				MessageServiceApi.Debug(TAG, ">>>>>> API: addMemberId: " + memberId);
				MessageService.instance().addMemberId(listener, memberId, desc);
			}
		})).start();
	}
	
	public void removeMemberId( final MessageServiceApiListener listener, final String memberId, final String desc )
	{
		(new Thread(new Runnable() {
			public void run() {
				 while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				MessageServiceApi.Debug(TAG, ">>>>>> API: removeMemberId: " + memberId);
				MessageService.instance().removeMemberId(listener, memberId, desc);
			}
		})).start();
	}

	/**
	 * The caller chooses the recipients in send_to; the other arguments are passed through
	 * unchanged.
	 */
	public void sendMessage( final MessageServiceApiListener listener, final JSONArray send_to, final String id, final String desc, final String desc_data, final String name, final String value )
	{
		(new Thread(new Runnable() {
			public void run() {
				 while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				MessageServiceApi.Debug(TAG, ">>>>>> API: sendMessage - ");
				MessageService.instance().sendMessage(listener, send_to, id, desc, desc_data, name, value);
			}
		})).start();
	}

	/**
	 * Hands the ack type and code to the service on a new thread without waiting for a connection.
	 */
	public void sendAck( String ack_type, int code )
	{
		(new Thread(new Runnable() {
			public void run() {
				Log.i(TAG, ">>>>>> API: sendAck");
				MessageService.instance().sendAck(ack_type, code);
			}
		})).start();
	}
	
	/**
	 * Returns true when the service status is STATUS_CONNECT or any state declared after it in
	 * MESSAGE_SERVICE_STATUS. When the status is earlier and a listener is given, the listener
	 * gets {"code":0} before false is returned.
	 */
	public boolean checkMessageServiceState( MessageReceiverListener listener )
	{
		Logger.error("MessageServiceApi", "checkMessageServiceState");
		// Relies on the enum's declaration order: every state declared before STATUS_CONNECT
		// counts as not connected.
		if( getserviceStatus().ordinal() < STATUS_CONNECT.ordinal() )
		{
			Logger.error("MessageServiceApi", "getserviceStatus().ordinal():"+getserviceStatus().ordinal()+" < MESSAGE_SERVICE_STATUS.STATUS_CONNECT.ordinal():"+STATUS_CONNECT.ordinal());
			if( null != listener )
			{
				try
				{
					JSONObject resJobj = new JSONObject();
					resJobj.put( "code", 0 );
					listener.onResult( resJobj.toString() );
				}
				catch( JSONException je )
				{
					je.printStackTrace();
				}
			}
			return false;
		}
		LogUtil.logInfo(TAG, "getserviceStatus().ordinal() > STATUS_CONNECT is :" + getserviceStatus().ordinal());
		return true;
	}

	/**
	 * Sends a SETTING_QUERY for the setting named temp_humi_notify to the chosen target.
	 */
	public void tempHumiAlertQuery( final MessageServiceApiListener listener )
	{
		(new Thread(new Runnable() {
			public void run() {
				 while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				MessageServiceApi.Debug(TAG, ">>>>>> API: tempHumiAlertQuery - ");
				try
				{
					MessageHEADER head = new MessageHEADER(0L);
					JSONObject data = new JSONObject();
					data.put("name", "temp_humi_notify");
					// The target is mId when the header reports wDevType 1, and mDeviceId
					// otherwise. The same choice is made in each setting and reminder request.
					String target_id = (1 == head.wDevType ? mId : mDeviceId);
					MessageService.instance().sendConf(listener, "SETTING_QUERY", "pelvavik_setting", null, null, target_id, "G", null, data);
				}
				catch(JSONException je)
				{
					je.printStackTrace();
				}
			}
		})).start();
	}
	
	/**
	 * Sends the alert state as a setting message, not through sendConf; see pelvavikSettingNotify.
	 */
	public void tempHumiAlertSettingNotify(int value)
	{
		pelvavikSettingNotify("temp_humi_notify", value);
	}
	
	/**
	 * Sends the temp_humi_notify setting with cmd ADD as a SETTING conf.
	 */
	public void tempHumiAlertUpdate( final MessageServiceApiListener listener, final int value )
	{
		(new Thread(new Runnable() {
			public void run() {
				 while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				MessageServiceApi.Debug(TAG, ">>>>>> API: tempHumiAlertUpdate - " + value);
				try
				{
					MessageHEADER head = new MessageHEADER(0L);
					JSONObject data = new JSONObject();
					data.put("name", "temp_humi_notify");
					// Turns any value into a flag: 0 stays 0, and any other value, negative ones
					// included, becomes 1.
					data.put("value", (0==value)?(0):(1));
					String target_id = (1 == head.wDevType ? mId : mDeviceId);
					MessageService.instance().sendConf(listener, "SETTING", "pelvavik_setting", "ADD", null, target_id, "G", null, data);
				}
				catch(JSONException je)
				{
					je.printStackTrace();
				}
			}
		})).start();
	}

	/**
	 * Sends a setting change as an ordinary message with no result listener. The payload's desc
	 * field carries app, cmd ADD, name and a 0 or 1 value.
	 */
	public void pelvavikSettingNotify(final String name, final int value )
	{
		(new Thread(new Runnable() {
			public void run() {
				 while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				MessageServiceApi.Debug(TAG, ">>>>>> API: pelvavikSettingNotify" +
						" - Name:" + name + ", Value:" + value);
				try
				{
					MessageHEADER head = new MessageHEADER(0L);
					JSONObject desc = new JSONObject();
					JSONObject data = new JSONObject();
					JSONArray sendTo = new JSONArray();
					// The recipient array is also stored as data.id below, so the target appears
					// both as the addressee and inside the payload.
					sendTo.put((1 == head.wDevType) ? mId : mDeviceId);
					desc.put("app", "pelvavik_setting");
					desc.put("cmd", "ADD");
					desc.put("name", name);
					desc.put("value", (0==value)?(0):(1));
					data.put("name", "setting");
					data.put("id", sendTo);
					// desc is stored as a JSON string rather than a nested object.
					data.put("desc", desc.toString());
					MessageService.instance().sendMessage( null, sendTo, data );
				}
				catch(JSONException je)
				{
					je.printStackTrace();
				}
			}
		})).start();
	}

	/**
	 * Same path as the temperature notify, under the setting name baby_cry.
	 */
	public void babyCryingAlertSettingNotify(int value)
	{
		pelvavikSettingNotify("baby_cry", value);
	}

	public void babyCryingAlertQuery( final MessageServiceApiListener listener )
	{
		(new Thread(new Runnable() {
			public void run() {
				 while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				MessageServiceApi.Debug( TAG, ">>>>>> API: babyCryingAlertQuery - " );
				try
				{
					MessageHEADER head = new MessageHEADER(0L);
					JSONObject data = new JSONObject();
					data.put("name", "baby_cry");
					String target_id = (1 == head.wDevType ? mId : mDeviceId);
					MessageService.instance().sendConf(listener, "SETTING_QUERY", "pelvavik_setting", null, null, target_id, "G", null, data);
				}
				catch(JSONException je)
				{
					je.printStackTrace();
				}
			}
		})).start();
	}

	/**
	 * Sends the baby_cry setting as a SETTING conf, with the value reduced to 0 or 1.
	 */
	public void babyCryingAlertUpdate( final MessageServiceApiListener listener, final int value )
	{
		(new Thread(new Runnable() {
			public void run() {
				 while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				MessageServiceApi.Debug( TAG, ">>>>>> API: babyCryingAlertUpdate - " + value );
				try
				{
					MessageHEADER head = new MessageHEADER(0L);
					JSONObject data = new JSONObject();
					data.put("name", "baby_cry");
					data.put("value", (0==value) ? (0) : (1));
					String target_id = (1 == head.wDevType ? mId : mDeviceId);
					MessageService.instance().sendConf(listener, "SETTING", "pelvavik_setting", "ADD", null, target_id, "G", null, data);
				}
				catch(JSONException je)
				{
					je.printStackTrace();
				}
			}
		})).start();
	}

	/**
	 * Asks the Reminder app on the target for the reminder with the given name.
	 */
	public void reminderQuery( final MessageServiceApiListener listener, final String name)
	{
		(new Thread(new Runnable() {
			public void run() {
				 while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				MessageServiceApi.Debug( TAG, ">>>>>> API: reminderQuery - " + name );
				try
				{
					MessageHEADER head = new MessageHEADER(0L);
					JSONObject data = new JSONObject();
					data.put("name", name);
					String target_id = (1 == head.wDevType ? mId : mDeviceId);
					MessageService.instance().sendConf(listener, "SETTING_QUERY", "Reminder", null, null, target_id, "G", null, data);
				}
				catch(JSONException je)
				{
					je.printStackTrace();
				}
			}
		})).start();
	}

	/**
	 * Deletes the named reminder with cmd DEL, passing "YES" in the ver argument as reminderUpdate
	 * does.
	 */
	public void reminderDel( final MessageServiceApiListener listener, final String name )
	{
		(new Thread(new Runnable() {
			public void run() {
				while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				MessageServiceApi.Debug( TAG, ">>>>>> API: reminderDel - " + name );
				try
				{
					MessageHEADER head = new MessageHEADER(0L);
					JSONObject data = new JSONObject();
					data.put("name", name);
					String target_id = (1 == head.wDevType ? mId : mDeviceId);
					MessageService.instance().sendConf(listener, "SETTING", "Reminder", "DEL", null, target_id, "G", "YES", data);
				}
				catch(JSONException je)
				{
					je.printStackTrace();
				}
			}
		})).start();
	}

	/**
	 * Adds a text reminder. Only the low 8 bits of cyclicity are used, each set bit becoming its
	 * index in a JSON array.
	 */
	public void reminderUpdate( final MessageServiceApiListener listener, final String name, final String date, final String time, final int cyclicity, final String desc )
	{
		(new Thread(new Runnable() {
			public void run() {
				 while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				MessageServiceApi.Debug( TAG, ">>>>>> API: reminderUpdate - " + name );
				try
				{
					MessageHEADER head = new MessageHEADER(0L);
					JSONObject data = new JSONObject();
					
					data.put("name", name);
					data.put("type", "TEXT");
					data.put("date", date);
					data.put("time", time);
					data.put("desc", desc);
					
					// Example: cyclicity 0x105 gives cycly 5, and the loop puts 0, skips 1 and
					// puts 2, so the result is [0,2]. 0x100 masks to 0 and is sent as the number
					// 0, while -1 masks to 255 and gives [0..7].
					int cycly = cyclicity & 0xFF;
					if( 0 < cycly )
					{
						int i = 0;
						JSONArray jsArry = new JSONArray();
						do
						{
							int bit = cycly & 1;		// & 0000 0001b
							if( 0 < bit)
							{
								jsArry.put(i);
							}
							i++;
						}while( 0 < (cycly >>= 1) );
						data.put("cyclicity", jsArry );
					}
					else
					{
						data.put("cyclicity", 0);
					}
					
					String target_id = (1 == head.wDevType ? mId : mDeviceId);
					MessageService.instance().sendConf(listener, "SETTING", "Reminder", "ADD", null, target_id, "G", "YES", data);
				}
				catch(JSONException je)
				{
					je.printStackTrace();
				}
			}
		})).start();
	}

	/**
	 * Sends a Reminder SETTING_QUERY with null data, so no name is given.
	 */
	public void reminderNameListQuery( final MessageServiceApiListener listener )
	{
		(new Thread(new Runnable() {
			public void run() {
				 while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				MessageServiceApi.Debug(TAG, ">>>>>> API: reminderQuery - " );
				MessageHEADER head = new MessageHEADER(0L);
				String target_id = (1 == head.wDevType ? mId : mDeviceId);
				MessageService.instance().sendConf(listener, "SETTING_QUERY", "Reminder", null, null, target_id, "G", null, null);
			}
		})).start();
	}

	public void queryGid( final MessageServiceApiListener listener )
	{
		( new Thread( new Runnable()
		{
			public void run()
			{
				while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				Log.i(TAG, ">>>>>> API: queryGid" );
				MessageService.instance().queryGid(listener);
			}
		}
		)).start();
	}

	public void createGid( final MessageServiceApiListener listener )
	{
		( new Thread( new Runnable()
		{
			public void run()
			{
				while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
                    try {
                        Thread.sleep(300);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
				MessageServiceApi.Debug( TAG, ">>>>>> API: createGid" );
				MessageService.instance().createGid( listener );
			}
		}
		)).start();
	}

	/**
	 * A general form of the setting requests. It waits for a connection and then passes every
	 * argument to MessageService.sendConf in the same order.
	 */
	public void sendConf( final MessageServiceListener listener, final String msg_type, final String app, final String cmd, final JSONArray send_to, final String id, final String privacy, final String ver, final JSONObject data )
	{
		( new Thread( new Runnable()
		{
			public void run()
			{
				while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
                    try {
                        Thread.sleep(300);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
				MessageServiceApi.Debug( TAG, ">>>>>> API: sendConf - " );
				MessageService.instance().sendConf(listener, msg_type, app, cmd, send_to, id, privacy, ver, data);
			}
		}
		)).start();
	}

	/**
	 * Queries the face_verify_gid setting by the same path as the other pelvavik_setting queries.
	 */
	public void QueryFaceVerifyGroupID( final MessageServiceApiListener listener )
	{
		(new Thread(new Runnable() {
			public void run() {
				 while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				Log.i(TAG, ">>>>>> API: SaveFaceVerifyGroupID - ");
				try
				{
					MessageHEADER head = new MessageHEADER(0L);
					JSONObject data = new JSONObject();
					data.put("name", "face_verify_gid");
					String target_id = (1 == head.wDevType ? mId : mDeviceId);
					MessageService.instance().sendConf(listener, "SETTING_QUERY", "pelvavik_setting", null, null, target_id, "G", null, data);
				}
				catch(JSONException je)
				{
					je.printStackTrace();
				}
			}
		})).start();
	}

	/**
	 * Does not wait for a connection; id and pwd go to the service as given and are not copied
	 * into the static fields.
	 */
	public void changePassword( final MessageServiceApiListener listener, final String id, final String pwd )
	{
		( new Thread( new Runnable()
		{
			public void run()
			{
				Log.i(TAG, ">>>>>> API: changePassword");
				MessageService.instance().changePassword( listener, id, pwd );
			}
		} )).start();
	}

	public void queryPassword( final MessageServiceApiListener listener, final String id )
	{
		(new Thread(new Runnable() {
			public void run() {
				Debug(TAG, ">>>>>> API: queryPassword");
				MessageService.instance().queryPassword(listener, id);
			}
		})).start();
	}

	/**
	 * Tells the stored device to play a video, with name PLAY_EDU_VIDEO plus the id and url in the
	 * payload.
	 */
	public void playEducationVideo( final MessageServiceApiListener listener, final String playId, final String playURL )
	{
		(new Thread(new Runnable() {
			public void run() {
				 while (!MessageServiceApi.instance().checkMessageServiceState(null)) {
	                    try {
	                        Thread.sleep(300);
	                        continue;
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        return;
	                    }
	             }
				MessageServiceApi.Debug(TAG, ">>>>>> API: playEducationVideo");
				JSONObject msg = new JSONObject();
				JSONArray send_to = new JSONArray();
				try
				{
					send_to.put(MessageServiceApi.mDeviceId);
					msg.put("name", "PLAY_EDU_VIDEO");
					msg.put("id", playId);
					msg.put("url", playURL );
				}
				catch( JSONException je)
				{
					je.printStackTrace();
					// When the payload cannot be built, nothing is sent.
					return;
				}
				MessageServiceApi.Debug( TAG, ">>>>>> API: playEducationVideo - " + playURL);
				MessageService.instance().sendMessage(listener, send_to, msg);
			}
		})).start();
	}

	/**
	 * Delegates to MessageService; checkMessageServiceState reads the status through this method.
	 */
	public static MESSAGE_SERVICE_STATUS getserviceStatus()
	{
		return MessageService.getserviceStatus();
	}
}
