/*
 * Turns broadcasts from the message service into state updates, follow-up broadcasts and JSON
 * replies for the app. A connectivity change restarts the service. Every other action carries an
 * "MSG" string, which is parsed into a MessageBody and routed first by action and then by msg_type
 * to the query, push, setting, group and system handlers. Replies go to the one pending
 * mRecvListener as JSON strings, and the field is set to null after answering, so a caller must
 * set it again before each request. Per-channel sequence-number marks filter duplicate replies and
 * are reset on registration. The receiver also writes counters and a state flag on the
 * MessageService socket, and MessageHEADER(0).wDevType == 1 switches on device-side behaviour such
 * as acking queries and running controls.
 */
package com.pelvavik.phone.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance should receive all message intents in order, because each duplicate filter compares
 * an incoming SN with the last SN this same object accepted.
 */
public class MessageReceiver {

	//Variables
	private final static String TAG = "MessageReceiver";
	private static final long WAIT_STATE_READ_TO = 10000; // 10 Seconds
	/**
	 * Last accepted SN on the send-ack path; -1 means none, so any first SN passes. SN 1 is
	 * rejected only when it equals the stored value, so a sequence restarting at 1 after, say, 50
	 * is accepted, while any other SN must be strictly greater.
	 */
	private long lastSendAckSN = -1;
	/**
	 * Query-reply mark, checked by the same SN-1 rule in onQuery, but there a duplicate is dropped
	 * only while a retry is in progress.
	 */
	private long lastQueryAckSN = -1; 
	/**
	 * Conf-reply mark, checked by the same rule as lastSendAckSN before routing to the setting,
	 * group or system handlers.
	 */
	private long lastConfAckSN = -1;
	/**
	 * Control-push mark, compared only for inequality, so only an immediate repeat of the same SN
	 * is ignored.
	 */
	private long lastCtrlSn = -1;
	
	//Variables (Public)
    public MessageReceiverListener mRecvListener = null;
	/**
	 * Receives whole SETTING message bodies on the device side only; unlike mRecvListener it is
	 * not cleared after use, so it stays registered until onDestroy.
	 */
	public MessageSettingHandlerListener mSettingHandlerListener = null;


	
    /**
	 * Push Message Receiver
	 */
	public BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver()
	{

		// Runs for every action this receiver was registered for; the network-error action is
		// matched against a literal string, not a constant.
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String strAction = intent.getAction();
			
			Debug_Info(">>>>>> BC onReceive : action - " + strAction);
			
			//Check if it is connectivity
			if(strAction.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				Debug_Info(">>>>>> CONNECTIVITY_CHANGE");
				// Any connectivity change, whether a network came up or went down, restarts the
				// service connection.
				MessageService.instance().restart();	
			}
			else if(strAction.equals("MessageDefine.NETWORK_ERROR"))
			{
				Debug_Info(">>>>>> MSG_SERVICE_NETWORK_ERROR");
				show_message(context, "Network is not ready");
			}
			else
			{
				// Service-defined actions, and anything not matched above, are parsed and
				// dispatched here.
				serviceMsgReceive(context, intent);
			}	
		}		
	};
    
    public MessageReceiver() {}

	private void Debug(String strval)
	{
		Log.d(TAG, strval);
	}

	private void Debug_Info(String strval)
	{
		Log.i(TAG, strval);
	}
    

	/**
	 *	Control command.
	 */
	private void onControl(Context context, int type) 
	{
		MessageHEADER HEADER_s = new MessageHEADER(0);
		if(1 == HEADER_s.wDevType)
		{
			switch(type)
			{
			default:
				break;
			}
		}
	}

	/**
	 * Get incoming group commands.
	 */
	private void onGroup(Context context, MessageBody body)
	{
		//Broadcast the CONF ACK
		Intent it_ack = new Intent("MessageDefine.API.CONF_ACK");
		// The CONF ACK broadcast goes out before the body is inspected, so it is sent even when
		// the command turns out to be unknown.
		context.sendBroadcast(it_ack);
		
		// GROUP_QUERY bodies are handled by cmd GID or MID; every other msg_type falls to the cmd
		// checks below. A GROUP_QUERY with another cmd, or any body with an unlisted cmd, leaves
		// mRecvListener unanswered.
		if(body.msg_type.equalsIgnoreCase("GROUP_QUERY"))
		{
			Debug("GROUP_QUERY: body.id " + body.id + ", length = " + (body.id != null ? body.id.length() : 0) + ", value = " + body.value);
			if(body.cmd.equalsIgnoreCase("GID"))
			{
				/*
				 * Get Group ID
				 */
				
				if(body.haveContent && body.id != null && !body.id.isEmpty())
				{
					try 
					{
						// body.id holds JSON array text; only its first entry is logged as the
						// group ID, e.g. ["g1","g2"] logs g1 with body.value as the count.
						JSONArray groupName = new JSONArray(body.id);
						
						if(groupName.length() > 0)
							Log.d(TAG, "got GID is " + groupName.getString(0)+ ", number = " + body.value);
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						// A parse failure lowers the status to 0, so the reply that follows
						// reports failure.
						body.snd_sts = 0;
					}
				}
				
				//Replay to the setting command
				replay_result(body.snd_sts);
			}
			else if(body.cmd.equalsIgnoreCase("MID"))
			{
				/*
				 * Get Member ID
				 */
			
				//Check body
				if(!body.haveContent || body.id == null || body.id.isEmpty())
				{
					Log.i(TAG, "No MID");
					replay_result(body.snd_sts);
				}
				else
				{
					try 
					{
						// This first parse only validates and logs; on failure snd_sts becomes 0
						// before the reply is built.
						JSONArray group_mem = new JSONArray(body.id);
						Log.d(TAG, "got MID is " + group_mem.toString());
						Log.d(TAG, "No. of group member is " + group_mem.length());
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
						body.snd_sts = 0;
					}
					
					//Feedback to the app                  
	                if(mRecvListener != null)
	                {
			        	//Reply to the caller;
			        	try 
			        	{
	                        //<-- {"code":1, "data": [member ids]}
	                        JSONArray group_mem = new JSONArray(body.id);
	                        // The array is parsed again; if it failed above it throws again, and
	                        // the catch sends {"code":0} instead.
	                        JSONObject result = new JSONObject();
	                 
							// code carries the server status, e.g. status 1 and id ["m1","m2"]
							// give {"code":1,"data":["m1","m2"]}.
							result.put("code", body.snd_sts);
	                        result.put("data", group_mem);
						
							mRecvListener.onResult(result.toString());
						} 
			        	catch (JSONException e) 
			        	{
							e.printStackTrace();
							mRecvListener.onResult("{\"code\":0}");
						}
	                    
	                    // Cleared even after the error reply, so no later message reaches this
	                    // caller.
	                    mRecvListener = null;
	                }
				}		
			}

		}
		else if(body.cmd.equalsIgnoreCase("CREATE"))
		{
			/*
			 * Create Group Feedback
			 */
			
			if(body.snd_sts == 1)
			{
				Log.d(TAG, "GROUP: body.gid " + body.gid + ", length = " + body.gid.length());
				Log.d(TAG, "Created GID is " + body.gid);
			}

			//Replay to the setting command
			replay_result(body.snd_sts);

		}
		else if(body.cmd.equalsIgnoreCase("DESTORY")) 
		{
			/*
			 * Delete Group Feedback
			 */
			
			if(body.snd_sts == 1)
			{
				
			}

			//Replay to the setting command
			replay_result(body.snd_sts);

		} 
		else if(body.cmd.equalsIgnoreCase("ADD")) 
		{
			/*
			 * Add New Members Feedback
			 */
			
			if(body.snd_sts == 1)
			{
				
			}
			
			//Replay to the setting command
			replay_result(body.snd_sts);
		}
		else if(body.cmd.equalsIgnoreCase("DEL")) 
		{
			/*
			 * Delete Some Groups Menber Feedback
			 */
			
			if(body.snd_sts == 1)
			{
			
			}

			//Replay to the setting command
			replay_result(body.snd_sts);
		}
	}
	
	/**
	 * MSG PUSH
	 */
	private void onMessagePush(Context context, MessageBody body)
	{
		Log.i(TAG, ">>>>>> onMessagePush: " + body.msg_sum + " <<<<<<");
		
		// Nothing happens for a zero count, but serviceMsgReceive raises a MESSAGE push count of 0
		// to 1 before calling here, so that path always broadcasts.
		if(body.msg_sum > 0)
		{	
			//Set message in queue.
			MessageService.getSocket().queryMsgSN = 0;
			// The socket's query SN is reset to 0 and its count set to the pushed total; onQuery
			// later overwrites both with each reply's SN and count.
			MessageService.getSocket().queryMsgCount = body.msg_sum;
			
			//Send the event about the messages in queue
			Intent it_ack = new Intent("MessageDefine.API.RECEIVE_MESSAGE");
			it_ack.putExtra("SUM", body.msg_sum);
			it_ack.putExtra("SN", body.msg_sn);
			// Putting the body in the intent as an extra requires MessageBody to be Serializable
			// or Parcelable.
			it_ack.putExtra("BODY", body);
			context.sendBroadcast(it_ack);
		}
	}

	/**
	 * QUERY
	 */
	private void onQuery(Context context, MessageBody body)
	{
		// Set to 1 when the reply's SN is a duplicate but no retry is running; such a reply still
		// updates state, but the caller gets only code -1 and remain_num.
		int bAbandon = 0;
		
		MessageHEADER HEADER_s = new MessageHEADER(0);

		// serviceMsgReceive sets this flag to 1 before dispatch whenever the parsed body reports
		// pending messages; in this mode the reply is only announced and mRecvListener is never
		// answered.
		if(MessageService.getSocket().queryByStateMechine == 1)
		{
			//Just notify and not process
			Log.i(TAG, ">>>>>> Only Notify <<<<<<");
			
			//check if there is any message
			if(body!= null && body.msg_sum > 0)
			{
				// Off the device the state ends at once. On the device (wDevType 1) the flag stays
				// 1 here and is set to 0 by the processing branch once the query ack is sent.
				MessageService.getSocket().queryMsgCount = body.msg_sum;
				
				//Send the event about the messages in queue
				Intent it_ack = new Intent("MessageDefine.API.RECEIVE_MESSAGE");
				it_ack.putExtra("SUM", body.msg_sum);
				it_ack.putExtra("SN", body.msg_sn);
				it_ack.putExtra("BODY", body);
				context.sendBroadcast(it_ack);
				
				//If not running on the device, finish the state
				if(1 != HEADER_s.wDevType)
				{
					//Finish state
					MessageService.getSocket().queryByStateMechine = 0;
				}
			}	
			else
			{
				// A null body or a zero count ends the state whatever the device type.
				Log.d(TAG, ">>>>>> No message <<<<<<");
				
				//Finish state
				MessageService.getSocket().queryByStateMechine = 0;
			}

			Log.d(TAG, "queryByStateMechine: " + MessageService.getSocket().queryByStateMechine);
		} 
		else
		{
			if(body!= null && body.msg_sum > 0)
			{
				//Check SN
				if(body.msg_sn == 1)
				{
					// SN 1 is a duplicate only if the mark is already 1; e.g. with mark 1 and
					// retryTimes 2 the reply is dropped here with no state change and no answer.
					if(this.lastQueryAckSN == body.msg_sn)
					{
						Log.e(TAG, "onQuery: SN is duplicated !!!" + 
								" - body.msg_sn = " + body.msg_sn +
								", lastQueryAckSN = " + this.lastQueryAckSN);
						
						// Without a retry in progress the duplicate is kept, but it is marked so
						// that the caller receives code -1.
						bAbandon = 1;
						
						//Drop it while retrying
						if(MessageService.instance().retryTimes > 0)
							return;
					}
				}
				else
				{
					// Any other SN must be strictly greater than the mark; e.g. mark 7 and SN 7 or
					// 4 counts as a duplicate.
					if(body.msg_sn <= this.lastQueryAckSN)
					{
						Log.e(TAG, "onQuery: SN is duplicated !!!" + 
								" - body.msg_sn = " + body.msg_sn +
								", lastQueryAckSN = " + this.lastQueryAckSN);
						
						bAbandon = 1;
				
						//Drop it while retrying
						if(MessageService.instance().retryTimes > 0)
							return;
					}
				}
				
				// Stored even for a marked duplicate, so a lower SN moves the mark back, e.g. mark
				// 7 and SN 4 leaves 4.
				this.lastQueryAckSN = body.msg_sn;
				
				// The socket's SN and count are refreshed from every reply that gets this far,
				// duplicates included.
				MessageService.getSocket().queryMsgSN = body.msg_sn;
				MessageService.getSocket().queryMsgCount = body.msg_sum;
				
				Debug("lastQueryAckSN = " + this.lastQueryAckSN);
				
				// MESSAGE replies are routed by body.name into ALARM, NOTIFY, SETTING or anything
				// else; on the device the query is acked and the state flag cleared before the
				// name is examined.
				if(body.msg_type.compareToIgnoreCase("MESSAGE") == 0)
				{
					//On the device, acknowledge the query right away
					if(1 == HEADER_s.wDevType)
					{

						//Reset the query time count
						MessageService.getSocket().query_timeCount = 1;
						
						//State Machine
						MessageService.getSocket().queryByStateMechine = 0;

						//Send ACK message
						MessageService.getSocket().sendQueryAck(body.msg_sn);
					}

					// Reply shape:
					// {"code":1,"remain_num":N,"type":"ALARM","data":{"message","date","time","message_type"}},
					// with a missing field written as "none". Only ALARM adds message_type.
					if(body.name.compareToIgnoreCase("ALARM") == 0)
					{	
						Log.i(TAG, ">>>>>> ALARM message <<<<<<");
						
						//Feedback to the app                   
		                if(mRecvListener != null)
		                {
				        	//Reply to the caller;
				        	try 
				        	{
		                        JSONObject result = new JSONObject();
		                        JSONObject data = new JSONObject();
		                        
		                        // A marked duplicate gets {"code":-1,"remain_num":N} with no type
		                        // or data.
		                        if (bAbandon == 0)
		                        {	
			                        if (body.description != null)
			                        	data.put("message",  body.description);
			                        else
			                        	data.put("message", "none");
			                        
			                        if (body.date != null)
			                        	data.put("date",  body.date);
			                        else
			                        	data.put("date", "none");
			                        
			                        if (body.time != null)
			                        	data.put("time",  body.time);
			                        else
			                        	data.put("time", "none");
			                        
			                        if (body.type != null)
			                        	data.put("message_type",  body.type);
			                        else
			                        	data.put("message_type", "none");
			                        
								
									result.put("code", 1);
			                        result.put("remain_num", body.msg_sum);
			                        result.put("type", body.name);
			                        result.put("data", data);
		                        }
		                        else
		                        {
		                        	result.put("code", -1);
			                        result.put("remain_num", body.msg_sum);
		                        }
		                        
		                        Log.i(TAG, "mRecvListener: " + result.toString());
		                        // The listener is answered once and then cleared.
		                        mRecvListener.onResult(result.toString());
		                        
		                        mRecvListener = null;
							} 
				        	catch (JSONException e) 
				        	{
								// If building the JSON fails, replay_result(0) answers {"code":0}
								// and clears the listener in place of the assignment that was
								// skipped.
								e.printStackTrace();
								
								//Replay to the setting command
								replay_result(0);
							}   
		                }
					}
					else if(body.name.compareToIgnoreCase("NOTIFY") == 0)
					{
						// Same reply shape as ALARM, but without message_type.
						Log.i(TAG, ">>>>>> Notify message <<<<<<");
						
						//Feedback to the app                   
		                if(mRecvListener != null)
		                {
				        	//Reply to the caller;
				        	try 
				        	{
		                        JSONObject result = new JSONObject();
		                        JSONObject data = new JSONObject();
		                        
		                        if (bAbandon == 0)
		                        {		                        
			                        if (body.description != null)
			                        	data.put("message",  body.description);
			                        else
			                        	data.put("message", "none");
			                        
			                        if (body.date != null)
			                        	data.put("date",  body.date);
			                        else
			                        	data.put("date", "none");
			                        
			                        if (body.time != null)
			                        	data.put("time",  body.time);
			                        else
			                        	data.put("time", "none");
			                        
			        		                        
									result.put("code", 1);
			                        result.put("remain_num", body.msg_sum);
			                        result.put("type", body.name);
			                        result.put("data", data);
		                        }
		                        else
		                        {
		                        	result.put("code", -1);
			                        result.put("remain_num", body.msg_sum);
		                        }
		                        
		                        Log.i(TAG, "mRecvListener: " + result.toString());
		                        mRecvListener.onResult(result.toString());
		                        
		                        mRecvListener = null;
		                        
							} 
				        	catch (JSONException e) 
				        	{
								e.printStackTrace();
								
								//Replay to the setting command
								replay_result(0);
							}   
		                }
					}
					else if(body.name.compareToIgnoreCase("SETTING") == 0)
					{
						// The reply is the same as NOTIFY; on the device the body is then also
						// passed to mSettingHandlerListener.
						Log.i(TAG, ">>>>>> Setting Notify message <<<<<<");
						
						//Feedback to the app                   
		                if(mRecvListener != null)
		                {
				        	//Reply to the caller;
				        	try 
				        	{
		                        JSONObject result = new JSONObject();
		                        JSONObject data = new JSONObject();
		                        
		                        if (bAbandon == 0)
		                        {	
			                        
			                        if (body.description != null)
			                        	data.put("message",  body.description);
			                        else
			                        	data.put("message", "none");
			                        
			                        if (body.date != null)
			                        	data.put("date",  body.date);
			                        else
			                        	data.put("date", "none");
			                        
			                        if (body.time != null)
			                        	data.put("time",  body.time);
			                        else
			                        	data.put("time", "none");
			                        
			        		                        
									result.put("code", 1);
			                        result.put("remain_num", body.msg_sum);
			                        result.put("type", body.name);
			                        result.put("data", data);
		                        }
		                        else
		                        {
		                        	result.put("code", -1);
			                        result.put("remain_num", body.msg_sum);
		                        }
		                        
		                        Log.i(TAG, "mRecvListener: " + result.toString());
		                        mRecvListener.onResult(result.toString());
		                        
		                        mRecvListener = null;
		                        
							} 
				        	catch (JSONException e)
				        	{
								e.printStackTrace();
								
								//Replay to the setting command
								replay_result(0);
							}   
		                }
						
						// The inner name check repeats the outer one, so inside this branch a
						// SETTING body always reaches mSettingHandlerListener when it is set.
						if(1 == HEADER_s.wDevType)
		                {	
		                	if(mSettingHandlerListener != null)
		            		{
		            			//For setting
		            			if (body.name.compareToIgnoreCase("SETTING") == 0)
		            			{
		            				//Return message body
		            				mSettingHandlerListener.onHandler(body);
		            			}
		            		}
		                	
		                	if (body.name.compareToIgnoreCase("PLAY_CLOUD_VIDEO") == 0)
		                	{
		                	}
						}
					}
					else
					{
						// Any other MESSAGE name gets the NOTIFY-style reply, and on the device
						// the query ack is sent again below.
						Log.i(TAG, ">>>>>> Others message <<<<<<"); 
						
						//Set message count
						MessageService.getSocket().queryMsgCount = body.msg_sum;
						
		                if(mRecvListener != null)
		                {
				        	//Reply to the caller;
				        	try 
				        	{
		                        JSONObject result = new JSONObject();
		                        JSONObject data = new JSONObject();
		                        
		                        if (bAbandon == 0)
		                        {		                        
			                        if (body.description != null)
			                        	data.put("message",  body.description);
			                        else
			                        	data.put("message", "none");
			                        
			                        if (body.date != null)
			                        	data.put("date",  body.date);
			                        else
			                        	data.put("date", "none");
			                        
			                        if (body.time != null)
			                        	data.put("time",  body.time);
			                        else
			                        	data.put("time", "none");
			                        
			        		                        
									result.put("code", 1);
			                        result.put("remain_num", body.msg_sum);
			                        result.put("type", body.name);
			                        result.put("data", data);
		                        }
		                        else
		                        {
		                        	result.put("code", -1);
			                        result.put("remain_num", body.msg_sum);
		                        }
		                        
		                        Log.i(TAG, "Others message: " + result.toString());
		                        mRecvListener.onResult(result.toString());
		                        
		                        mRecvListener = null;
		                        
							} 
				        	catch (JSONException e) 
				        	{
								e.printStackTrace();
								
								//Replay to the setting command
								replay_result(0);
							}   
		                }

						if(1 == HEADER_s.wDevType)
						{
							//Reset the query time count
							MessageService.getSocket().query_timeCount = 1;
							
							//State Machine
							MessageService.getSocket().queryByStateMechine = 0;

							//Send ACK message
							MessageService.getSocket().sendQueryAck(body.msg_sn);
						}
					}
				}		
				else if(body.msg_type.compareToIgnoreCase("CONTROL") == 0)
				{	
					// On the device a control without a value is run through onControl; a control
					// with a value is not run on this path.
					Log.i(TAG, ">>>>>> Control type message <<<<<<");
					
					if(1 == HEADER_s.wDevType && body.haveValue == false)
					{																			
						onControl(context, ControlType.getControlType(body.name));
					}
					
					//Feedback to the app                   
	                if(mRecvListener != null)
	                {
			        	//Reply to the caller;
			        	try 
			        	{
	                        JSONObject result = new JSONObject();
	                        JSONObject data = new JSONObject();
	                        
	                        if (bAbandon == 0)
	                        {	
		                        // data.value is the control type that ControlType derives from
		                        // body.name, not the raw name, e.g.
		                        // {"code":1,"remain_num":N,"type":name,"data":{"value":type}}.
		                        data.put("value", ControlType.getControlType(body.name));
		        		                        
								result.put("code", 1);
		                        result.put("remain_num", body.msg_sum);
		                        result.put("type", body.name);
		                        result.put("data", data);
	                        }
	                        else
	                        {
	                        	result.put("code", -1);
		                        result.put("remain_num", body.msg_sum);
	                        }
	                        
	                        Log.i(TAG, "Control type message: " + result.toString());
	                        mRecvListener.onResult(result.toString());
	                        
	                        mRecvListener = null;
	                        
						} 
			        	catch (JSONException e) 
			        	{
							e.printStackTrace();
							
							//Replay to the setting command
							replay_result(0);
						}   
	                }
				}
				else
				{
					// Any other msg_type gets the NOTIFY-style reply.
					Log.i(TAG, ">>>>>> Other types message <<<<<<");
					
					//Feedback to the app                   
	                if(mRecvListener != null)
	                {
			        	//Reply to the caller;
			        	try 
			        	{
	                        JSONObject result = new JSONObject();
	                        JSONObject data = new JSONObject();
	                        
	                        if (bAbandon == 0)
	                        {	
		                        if (body.description != null)
		                        	data.put("message",  body.description);
		                        else
		                        	data.put("message", "none");
		                        
		                        if (body.date != null)
		                        	data.put("date",  body.date);
		                        else
		                        	data.put("date", "none");
		                        
		                        if (body.time != null)
		                        	data.put("time",  body.time);
		                        else
		                        	data.put("time", "none");
		                        
		        		                        
								result.put("code", 1);
		                        result.put("remain_num", body.msg_sum);
		                        result.put("type", body.name);
		                        result.put("data", data);
	                        }
	                        else
	                        {
	                        	result.put("code", -1);
		                        result.put("remain_num", body.msg_sum);
	                        }            
	                        
	                        Log.i(TAG, "Other types message: " + result.toString());
	                        mRecvListener.onResult(result.toString());
	                        
	                        mRecvListener = null;
	                        
						} 
			        	catch (JSONException e) 
			        	{
							e.printStackTrace();
							
							//Replay to the setting command
							replay_result(0);
						}   
	                }
				}
			}
			else //No message
			{
				// No pending messages is reported as success with remain_num 0.
				Log.i(TAG, ">>>>>> None message <<<<<<");
				
				//Feedback to the app 
				if(mRecvListener != null)
				{
					//Reply to the caller.
					mRecvListener.onResult("{\"code\":1, \"remain_num\":0}");
                    mRecvListener = null;
					
				}
			}
		}
	}
	
	/**
	 * Setting Handler
	 * @param context
	 * @param body
	 */
	private void onSetting(Context context, MessageBody body)
	{
		// Loop index for copying names out of nameIdList.
		int iTmp = 0;
		
		//Broadcast the CONF ACK
		Intent it_ack = new Intent("MessageDefine.API.CONF_ACK");
		// As in onGroup, the CONF ACK broadcast precedes all checks.
		context.sendBroadcast(it_ack);

		// A SETTING reply passes the server status straight to the caller as {"code":snd_sts}.
		if(body.msg_type.compareToIgnoreCase("SETTING") == 0)
		{
			Debug(">>>>>> MSG_TYPE_SETTING <<<<<<");
			
			//Reply the ACK status
			replay_result(body.snd_sts);
		}
		else if(body.msg_type.compareToIgnoreCase("SETTING_QUERY") == 0)
		{
			Debug(">>>>>> MSG_TYPE_SETTING_QUERY <<<<<<");
			
			// A query reply without content is reported as failure, code 0.
			if(!body.haveContent)
			{
				Log.e(TAG, "No Content");
				
				//Reply the ACK status
				replay_result(0);
			}
			else
			{
				// body.app selects the reply format; only the two app names below are recognised,
				// and any other app yields code 0.
				if(body.app.compareToIgnoreCase("Reminder") == 0)
				{
					Debug(">>>>>> Reminder");
					
					if(mRecvListener != null)
	                {
						//Reply to the caller;
			        	try 
			        	{
			        		// Two Reminder shapes: a list of name IDs, or a single reminder's
			        		// details.
			        		if (true == body.contentNameList)
			        		{
			        			//<-- {"code":1, "data": {"message":"NameID", "id":id_list[]}}
		                        JSONObject contentData = new JSONObject();
		                        JSONArray idArray = new JSONArray();
		                        // nameIdList is a JSON array of objects; only each "name" is kept,
		                        // e.g. [{"name":"a"},{"name":"b"}] gives
		                        // {"code":s,"data":{"message":"NameID","id":["a","b"]}}. An entry
		                        // without "name" throws, and the caller gets {"code":0}.
		                        JSONArray jsonOR = new JSONArray(body.nameIdList);
		                        
		                        contentData.put("message",  "NameID");
		                        
		                        for(iTmp = 0; iTmp < jsonOR.length(); iTmp++)
		                        	idArray.put(jsonOR.getJSONObject(iTmp).getString("name"));

		                        contentData.put("id",  idArray);
		                        
		                        JSONObject result = new JSONObject();
		                 
								result.put("code", body.snd_sts);
		                        result.put("data", contentData);
								
								mRecvListener.onResult(result.toString());
			        		}
			        		else
			        		{
		                        // Fields are put without "none" defaults; org.json's put with a
		                        // null value drops the key, so absent fields are simply missing
		                        // from data.
		                        JSONObject contentData = new JSONObject();
		                       
		                        contentData.put("message",  body.description);
		                        
		                        contentData.put("date",  body.date);
		                        contentData.put("time",  body.time);
		                        contentData.put("cyclicity",  body.cyclicity);
		                        
		                        
		                        //<-- {"code":1, "data": {"message":"...", "date":"...", "time":"...", "cyclicity":"..."}}
		                        JSONObject result = new JSONObject();
		                 
								result.put("code", body.snd_sts);
		                        result.put("data", contentData);
								
								mRecvListener.onResult(result.toString());
			        		}
						} 
			        	catch (JSONException e) 
			        	{
							e.printStackTrace();
							mRecvListener.onResult("{\"code\":0}");
						}
	                    
	                    mRecvListener = null;
	                }
				}
				else if(body.app.compareToIgnoreCase("pelvavik_setting") == 0)
				{
					Debug(">>>>>> pelvavik_setting");
					
					// Only these three setting names are answered, as
					// {"code":snd_sts,"data":{"message":name,"value":value}}; any other name gets
					// code 0.
					if(body.name.compareToIgnoreCase("baby_cry") == 0 ||
					   body.name.compareToIgnoreCase("temp_humi_notify") == 0||  
			  		   body.name.compareToIgnoreCase("face_verify_gid") == 0)
					{
						if(mRecvListener != null)
		                {
				        	//Reply to the caller;
				        	try 
				        	{
		                        JSONObject contentData = new JSONObject();
		                        
		                        //<-- {"code":1, "data": {"message":"...", "value":"..."}}
		                        contentData.put("message",  body.name);
		                        contentData.put("value",  body.value);
		                       
		                        JSONObject result = new JSONObject();
		                 
								result.put("code", body.snd_sts);
		                        result.put("data", contentData);
								
								mRecvListener.onResult(result.toString());
							} 
				        	catch (JSONException e) 
				        	{
								e.printStackTrace();
								mRecvListener.onResult("{\"code\":0}");
							}
		                    
		                    mRecvListener = null;
		                }
					}
					else
					{
						Log.e(TAG, ">>>>>> Unknow setting tag name - " + body.name);
						
						//Reply the ACK status
						replay_result(0);
					}
				} 
				else
				{
					// An unrecognised app is reported as failure, so the caller is still answered.
					Log.e(TAG, ">>>>>> Unknow APP - " + body.app);
					
					//Reply the ACK status
					replay_result(0);
				}
			}
		}
		else
		{
			// Any msg_type other than SETTING or SETTING_QUERY is answered with code 0.
			Log.e(TAG, ">>>>>> Unknow SETTING type - " + body.type);
			
			//Reply the ACK status
			replay_result(0);
		}
	}
	
	/**
	 * System Command
	 * @param context
	 * @param body
	 */
	private void onSystem(Context context, MessageBody body)
	{
		//Broadcast the CONF ACK
		Intent it_ack = new Intent("MessageDefine.API.CONF_ACK");
		context.sendBroadcast(it_ack);

		// SYSTEM supports only CHANGE_PWD, whose result is the server status; any other cmd gets
		// code 0.
		if(body.msg_type.compareToIgnoreCase("SYSTEM") == 0)
		{
			Debug(">>>>>> MSG_TYPE_SYSTEM <<<<<<");
			
			if(body.cmd.equalsIgnoreCase("CHANGE_PWD"))
			{
				//<-- {"code":1}
				//1：修改成功；0：修改失败；
				
				if(mRecvListener != null)
                {
					Log.i(TAG, ">>>>>> CHANGE_PWD -");
					
					//Reply to the caller;
		        	try 
		        	{
                        JSONObject result = new JSONObject();
                        
						result.put("code", body.snd_sts);
						
						mRecvListener.onResult(result.toString());
                        
					} 
		        	catch (JSONException e) 
		        	{
						e.printStackTrace();
						mRecvListener.onResult("{\"code\":0}");
					}
                    
                    mRecvListener = null;
                }
			}
			else
			{
				Log.e(TAG, ">>>>>> Unknow CMD tag name - " + body.cmd);
				
				//Reply the ACK status
				replay_result(0);
			}
		}
		else if((body.msg_type.compareToIgnoreCase("SYSTEM_QUERY") == 0))
		{
			Debug(">>>>>> MSG_TYPE_SYSTEM_QUERY <<<<<<");
			
			// QUERY_PWD is only logged, and mRecvListener is left waiting.
			if(body.cmd.equalsIgnoreCase("QUERY_PWD"))
			{
				Log.i(TAG, ">>>>>> QUERY_PWD");
			}
			else
			{
				Log.e(TAG, ">>>>>> Unknow CMD tag name - " + body.cmd);
			
				//Reply the ACK status
				replay_result(0);
			}
		}
		else
		{
			Log.e(TAG, ">>>>>> Unknow CONF/SYSTEM type - " + body.type);
			
			//Reply the ACK status
			replay_result(0);
		}
	}
	/**
	 *	Push Message
	 */
	private void serviceMsgReceive(Context context, Intent intent)
	{
		String strMsg;
		Intent it;
		MessageBody body;
		
		String strAction = intent.getAction();
		// The "MSG" extra is the raw service message; for registration it is a status word rather
		// than message JSON.
		strMsg = intent.getStringExtra("MSG");

		Debug_Info(">>>>>>serviceMsgReceive : action - " + strAction );
		Debug("msg - " + strMsg);

		// The body is built before the action is known, so its fields, msg_sum above all, are read
		// for every action.
		body = new MessageBody(strMsg);

		if(body.msg_sum > 0)
		{	
			// Raising the flag here, before dispatch, is what routes a QUERY reply with pending
			// messages into onQuery's notify-only branch.
			MessageService.getSocket().queryByStateMechine = 1;
		}

		// Registration clears all four SN marks to -1, so the first SN after a (re)connection
		// passes every duplicate filter.
		if(strAction.equalsIgnoreCase("MessageDefine.REGIST"))
		{ //registration response
			
			//Reset the SN records
			this.lastSendAckSN = -1;
			this.lastQueryAckSN = -1;
			this.lastConfAckSN = -1;
			this.lastCtrlSn = -1;
			
			it = new Intent("MessageDefine.API.REGIST");
			// Only the exact word REG_SUCCESS, ignoring case, counts as success; any other text is
			// broadcast as REGIST_FAIL.
			if(strMsg.equalsIgnoreCase("REG_SUCCESS")){
				//Packing the result
				it.putExtra("RESULT", "REGIST_SUCCESS");
				show_message(context, "Connecting Server Success");
			}
			else{
				//Packing the result
				it.putExtra("RESULT", "REGIST_FAIL");
				show_message(context, "Connecting Server Fail");
			}
			//Broadcast the result
			context.sendBroadcast(it);
		}
		else if(strAction.equalsIgnoreCase("MessageDefine.IN_REGIST"))
		{ //registration in progress
			
			//Reset the SN records
			this.lastSendAckSN = -1;
			this.lastQueryAckSN = -1;
			this.lastConfAckSN = -1;
			this.lastCtrlSn = -1;

			// Registration in progress resets the marks too, but sends no broadcast.
			show_message(context, "Connecting Server ...");
		}
		else if(strAction.equalsIgnoreCase("MessageDefine.SEND"))
		{ //send response
			
			//Remove Timeout Handler
			if(MessageService.instance().runnable != null)
			{
				// The pending timeout is cancelled before the duplicate check, so even a duplicate
				// ack stops the resend timer.
				MessageService.instance().handler.removeCallbacks(MessageService.instance().runnable);
				MessageService.instance().runnable = null;
			}

			// With no message text the action ends here, with no broadcast and no reply.
			if(strMsg != null)
			{
				//Check SN
				if(body.msg_sn == 1)
				{
					// Same SN rule as the other marks, e.g. mark 3: SN 3 is dropped, SN 4 passes,
					// and SN 1 passes unless the mark is 1; dropped acks are neither broadcast nor
					// answered.
					if(this.lastSendAckSN == body.msg_sn)
					{
						Log.e(TAG, "MSG_SERVICE_SEND_ACK: send SN is duplicated - msg_sn: " + body.msg_sn + ", lastSendAckSN: " + this.lastSendAckSN + "!!!");
						return;
					}
				}
				else
				{
					if(body.msg_sn <= this.lastSendAckSN)
					{
						Log.e(TAG, "MSG_SERVICE_SEND_ACK: send SN is duplicated - msg_sn: " + body.msg_sn + ", lastSendAckSN: " + this.lastSendAckSN + "!!!");
						return;
					}
				}
				
				this.lastSendAckSN = body.msg_sn;
				
				Debug_Info("lastSendAckSN = " + this.lastSendAckSN );
				it = new Intent("MessageDefine.API.SEND_ACK");
				// SEND_ACK carries the server status and SN, and the caller then gets
				// {"code":snd_sts}.
				it.putExtra("RESULT", body.snd_sts);
				it.putExtra("SN", body.msg_sn);
				
				//Broadcast the result
				context.sendBroadcast(it);
				
				//Process it
				replay_result(body.snd_sts);
			}
		}
		else if(strAction.equalsIgnoreCase("MessageDefine.TIMEOUT"))
		{ //timeout response
		    // Timeouts are acted on only while the socket's m_AuthID is non-zero; otherwise they
		    // are ignored.
		    if(0 != MessageService.getSocket().m_AuthID){
		        // The "CMD" extra names the request that timed out and picks the matching resend;
		        // an unknown CMD resends nothing.
		        String strCmd = intent.getStringExtra("CMD");
		        show_message(context, "MSG CMD Timeout");
		        Log.e(TAG, ">>>>>> MSG_SERVICE_TIMEOUT " + strCmd +" <<<<<<");
		        if(strCmd.compareToIgnoreCase("MESSAGE") == 0)
		            MessageService.getSocket().ReSendMessage();
		        else if(strCmd.compareToIgnoreCase("CONTROL") == 0)
		            MessageService.getSocket().ReSendControl();
		        else if(strCmd.compareToIgnoreCase("QUERY") == 0)
		            MessageService.getSocket().ReSendQuery();
		        else if(strCmd.compareToIgnoreCase("CONF") == 0)
		        	MessageService.getSocket().reSendConf();
		    }
		}
		else if(strAction.equalsIgnoreCase("MessageDefine.QUERY"))
		{ //query ack response
			
			//Remove Timeout Handler
			if(MessageService.instance().runnable != null)
			{
				// The timeout is cancelled before onQuery, which can still drop the reply as a
				// duplicate.
				MessageService.instance().handler.removeCallbacks(MessageService.instance().runnable);
				MessageService.instance().runnable = null;
			}

			if(strMsg != null)
			{
				// onQuery runs only when the service sent message text.
				onQuery(context, body);
			}
		}
		else if(strAction.equalsIgnoreCase("MessageDefine.MSG_PUSH"))
		{ //message notify
			// Push types are matched case-sensitively here, whereas onQuery ignores case.
			if(body.msg_type.equals("MESSAGE"))
			{
				Debug(">>>>>> MSG_SERVICE_MSG_PUSH: MSG_TYPE_MESSAGE <<<<<<");

				// Forcing the count to 1 makes onMessagePush broadcast the event even when the
				// server reports zero.
				if(0 == body.msg_sum)
				{
					//Set it to 1 in order to receive message event
					body.msg_sum = 1;
				}
				
				onMessagePush(context, body);
			}
			else if(body.msg_type.equals("CONTROL"))
			{
				// wDevType read from a fresh MessageHEADER(0) decides whether this side executes
				// controls.
				MessageHEADER HEADER_s = new MessageHEADER(0);

				Debug(">>>>>> MSG_SERVICE_MSG_PUSH: MSG_TYPE_CONTROL <<<<<<");
				// Only a repeat of the immediately previous control SN is ignored, e.g. 4,4 skips
				// the second but 4,5,4 runs the third.
				if(this.lastCtrlSn != body.msg_sn)
				{
					// Only the device shows, executes and acks the control; elsewhere the SN is
					// still recorded.
					if(1 == HEADER_s.wDevType)
					{	
						show_message(context, body.name);
						// A control with a value goes to CommandHandler together with the value;
						// one without a value uses the local onControl.
						if (true == body.haveValue)
						{
							CommandHandler.onControl(context, ControlType.getControlType(body.name), body.value);
						}
						else
						{
							onControl(context, ControlType.getControlType(body.name));
						}
				
						//Send ACK
						MessageService.instance().sendAck("CONTROL", body.msg_sn);
					}
					
				   //Save it for the next compare usage
				   this.lastCtrlSn = body.msg_sn;
				}
			}
			else
			{
				Log.e(TAG, ">>>>>> MSG_SERVICE_MSG_PUSH: Unknow MSG Type - " + body.msg_type + " <<<<<<");
			}
		}
		else if(strAction.equalsIgnoreCase("MessageDefine.CONF"))
		{
			//ACK comes from server.
			
			//Remove Timeout Handler
			if(MessageService.instance().runnable != null)
			{
				// A conf reply cancels the pending timeout even if it is later found to be a
				// duplicate.
				MessageService.instance().handler.removeCallbacks(MessageService.instance().runnable);
				MessageService.instance().runnable = null;
			}
		
			
			if(body != null)
			{
				//Check SN
				if(body.msg_sn == 1)
				{
					// Same SN rule as the send path; a duplicate returns before the CONF ACK
					// broadcast and leaves the caller unanswered.
					if(this.lastConfAckSN == body.msg_sn)
					{
						Log.e(TAG, "MSG_SERVICE_CONF_ACK: SN is duplicated - msg_sn: " + body.msg_sn + ", lastConfAckSN: " + this.lastConfAckSN + "!!!");
						return;
					}
				}
				else 
				{
					// Any SN other than 1 must be above the last accepted conf SN, e.g. mark 9
					// drops 9 and 8.
					if(body.msg_sn <= this.lastConfAckSN)
					{
						Log.e(TAG, "MSG_SERVICE_CONF_ACK: SN is duplicated - msg_sn: " + body.msg_sn + ", lastConfAckSN: " + this.lastConfAckSN + "!!!");
						return;
					}
				}
				
				// Recorded before routing, so a reply whose handler fails still advances the mark.
				this.lastConfAckSN = body.msg_sn;
				
				Debug("lastConfAckSN: " + this.lastConfAckSN );
							
				// Exact msg_type strings pick the handler: both SETTING types go to onSetting,
				// both GROUP types to onGroup and both SYSTEM types to onSystem; any other type is
				// only logged.
				if(body.msg_type.equals("SETTING_QUERY"))
				{
					Debug(">>>>>> MSG_TYPE_SETTING_QUERY <<<<<<");
					onSetting(context, body);
				}
				else if (body.msg_type.equals("GROUP_QUERY")) 
				{
					Debug(">>>>>> MSG_TYPE_GROUP_QUERY <<<<<<");
					onGroup(context, body);

				}
				else if(body.msg_type.equals("SETTING"))
				{
					Debug(">>>>>> MSG_TYPE_SETTING <<<<<<");
					onSetting(context, body);
				}
				else if (body.msg_type.equals("GROUP")) 
				{
					Debug(">>>>>> MSG_TYPE_GROUP <<<<<<");
					onGroup(context, body);
				}
				else if (body.msg_type.equals("SYSTEM")) 
				{
					Debug(">>>>>> MSG_TYPE_SYSTEM <<<<<<");
					onSystem(context, body);
				}
				else if (body.msg_type.equals("SYSTEM_QUERY")) 
				{
					Debug(">>>>>> MSG_TYPE_SYSTEM_QUERY <<<<<<");
					onSystem(context, body);
				}
				else
				{
					Log.e(TAG, ">>>>>> Unknow CONF_ACK type - " + body.msg_type);
				}
			}
			else
			{
				Log.e(TAG, ">>>>>> MSG_SERVICE_CONF_ACK: body is null <<<<<<");
			}
		}
		else
		{
			// Unmatched actions are logged, and no reply reaches mRecvListener.
			Log.e(TAG, ">>>>>> Unknow Action " + strAction  + " <<<<<<");
		}
	}
	
	//Implement Broadcastreceiver
    private void BroadcastReceiver_ACTION_SHUTDOWN()
    {
	}
	//-----------------------------------------------------------------------------------------------------------------
	
	//Implement Broadcastreceiver
    private void BroadcastReceiver_PELVAVIK_FACE_RECOGNIZE()
    {
	}
    
    //Implement Broadcastreceiver
    private void BroadcastReceiver_PELVAVIK_FACE_VERIFY_GROUPID_SAVE(String strGroupID)
    {
    }

    //Implement Broadcastreceiver
    private void BroadcastReceiver_MSG_SERVICE_REQUEST_CHANGE_PWD(Intent intent)
    {
    }

    //Implement Broadcastreceiver
    private void BroadcastReceiver_MSG_SERVICE_REQUEST_QUERY_ALL_PWD(Intent intent)
    {
    	Debug_Info(">>>>>> MSG_SERVICE_REQUEST_QUERY_ALL_PWD");
    }
    
    //-----------------------------------------------------------------------------------------------------------------
	//END: Implement Broadcastreceiver
	
	public void show_message(Context context, String strMsg)
	{
	}
	
	/**
	 * Query message reply
	 * @param result
	 */
	public void replay_result(int result)
	{	
		//Feedback to the app                   
	    if(mRecvListener != null)
	    {
		    //Reply to the caller;
		    try 
		    {
                //<-- {"code":1}
                JSONObject resultObj = new JSONObject();
         
				// The result becomes the whole reply, e.g. replay_result(1) sends {"code":1}.
				resultObj.put("code", result);
				
				Log.i(TAG, "replay_result: " + resultObj.toString());
				mRecvListener.onResult(resultObj.toString());
			} 
		    catch (JSONException e) 
		    {
				e.printStackTrace();
				
				//Replay to the setting command
				replay_result(0);
				
				Log.i(TAG, "replay_result: {\"code\":0}");
				mRecvListener.onResult("{\"code\":0}");
			}   
			
			// Clearing after the reply stops a later message from answering the same caller twice.
			mRecvListener = null;
	    }
	    else
	    {
	    	// With no pending caller the result is only logged and then dropped.
	    	Log.i(TAG, "replay_result: mRecvListener is null");
	    }
	}
    
	/**
	 * Drops both listeners, so replies that arrive afterwards are logged or skipped instead of
	 * reaching the released caller.
	 */
	public void onDestroy()
    {
    	Log.i(TAG, MessageReceiver.class.getSimpleName() + "onDestroy");
    	
        mRecvListener = null;
        mSettingHandlerListener = null;
    }
    
    /**
     * Gets each reply as a JSON string whose "code" is the server status, 0 for local failures or
     * -1 for a duplicate query reply; it is one-shot, since the receiver nulls the field after
     * calling it.
     */
    public interface MessageReceiverListener
    {
        public abstract void onResult(String result);
    }
	
    /**
     * Gets the MessageBody of each device-side SETTING message reply and stays registered across
     * messages.
     */
    public interface MessageSettingHandlerListener
    {
        public abstract void onHandler(MessageBody body);
    }
}
