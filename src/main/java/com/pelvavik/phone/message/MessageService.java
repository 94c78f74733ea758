/*
 * Runs a background Android service that owns one UDP socket and one broadcast receiver, and
 * exposes them to callers through static accessors on the single live instance. Each request
 * method queues a task on a single-thread executor. That task waits for the socket to report a
 * connected status, stores the caller's listener in the receiver's shared mRecvListener slot and
 * sends through the socket; most request methods then also arm a retry timer that rebroadcasts a
 * timeout intent. The task then polls until the receiver clears that slot, so queued requests run
 * strictly one after another. onCreate must have run before any request, because it creates the
 * executor, handler, receiver and socket that every path dereferences.
 */
package com.pelvavik.phone.message;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {
	/**
	 * Delay in milliseconds before the first timeout broadcast and between later ones; with three
	 * allowed retries, the give-up step comes about 6000 ms after arming.
	 */
	private static final int CMD_RETRY_TIME = 1500;

	private static final String TAG = "Msg Service";

	public static final String MESSAGE_FROM_CAMERA = "com.pelvavik.ibotncamera.SEND.MESSAGE.SERVICE";
	/**
	 * One shared budget in milliseconds: checkSystemStatus spends it on both of its waiting phases
	 * together, and most wait loops use it again from their own start time.
	 */
	private static final long WAIT_STATE_READ_TO = 10000;

	/**
	 * Held statically so it can be set before the service exists; initialMessageService copies it
	 * into the receiver during onCreate, so a later assignment does not reach an already created
	 * receiver.
	 */
	public static MessageReceiver.MessageSettingHandlerListener mSettingHandlerListener = null;

	/**
	 * Set in onCreate and cleared at the end of onDestroy; every static helper treats null as
	 * "service not running".
	 */
	private static MessageService mInstance = null;
	private static ExecutorService msgServiceThreadExecutor = null;

	public Handler handler = null;
	public Runnable runnable = null;
	/**
	 * Static gate read by the retry runnable; it is set true each time a timer is armed and false
	 * only in onDestroy.
	 */
	private static boolean isRunable = false;
	/**
	 * Counts the timeout broadcasts sent by the current retry timer; start_retry_timer resets it
	 * to 0.
	 */
	public int retryTimes;

	public MessageReceiver mMessageReceiver = null;
	private UDPSocket udpSocket = null;


	/**
	 * Substituted when a caller passes a null listener, so that mRecvListener is non-null and the
	 * wait loops still block until the receiver answers.
	 */
	private MessageServiceListener mDefRecvListener = new MessageServiceListener() {
		@Override
		public void onResult(String value) {
			Log.i(TAG, "!!! Default Recv Listener is used.");
		}
	};
	
	/**
	 * The receiver only needs a MessageReceiver.MessageReceiverListener, so an instance of this
	 * type can be stored directly in mRecvListener.
	 */
	public interface MessageServiceListener extends MessageReceiver.MessageReceiverListener {
		@Override
		void onResult(String result);
	}

	/**
	 * Returns -1 for null or empty input, otherwise 0 at once; the 0 only means a worker thread
	 * was started, not that the member was added.
	 */
	public static int AddMemberInfoToList(final String member_id) {
		if ((member_id == null) || (member_id.isEmpty())) return -1;
		Thread AddMemberInofThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls every 300 ms until the service and its socket exist, so this can be called
				// before onCreate; an interrupt ends the thread without adding anything.
				while ((mInstance == null) || (mInstance.udpSocket == null))
				{
					try { Thread.sleep(300); }
					catch (InterruptedException e) { e.printStackTrace(); return;}
				}
				Log.i(TAG, "@@@ AddMemberInfo - " + member_id);
				mInstance.udpSocket.AddMemberInfoToList(member_id);
			}
		});
		AddMemberInofThread.start();
		return 0;
	}
	
	/**
	 * Same contract as the String overload, but each array entry is passed to the socket one by
	 * one.
	 */
	public static int AddMemberInfoToList(final JSONArray member_id) {
		if ((member_id == null) || (member_id.length() == 0)) return -1;
		Thread AddMemberInofThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while ((mInstance == null) || (mInstance.udpSocket == null))
				{
					try { Thread.sleep(300); }
					catch (InterruptedException e) { e.printStackTrace(); return;}
				}
				Log.i(TAG, "@@@ AddMemberInfoToList - " + member_id.toString());
				for (int i = 0; i < member_id.length(); i++)
				{
					try {
						// A non-string entry throws here and stops the loop; entries before it
						// stay added.
						String tmp = member_id.getString(i);
						mInstance.udpSocket.AddMemberInfoToList(tmp);
						Log.i(TAG, "\t\tadd user : " + tmp);
					} catch (JSONException e) { e.printStackTrace(); return;}
				}
			}
		});
		AddMemberInofThread.start();

		return 0;
	}

	/**
	 * Delegates to the socket with the given wait in milliseconds and returns null whenever the
	 * service or its socket is missing.
	 */
	public static String getFromList(int ms) {
		if ((mInstance != null) && (mInstance.udpSocket != null))
			return mInstance.udpSocket.getFromList(ms);
		else
			return null;
	}

	public static JSONArray getFromList_JSONArray() {
		if ((mInstance != null) && (mInstance.udpSocket != null))
			return mInstance.udpSocket.getFromList_JSONArray();
		else
			return null;
	}

	public static UDPSocket getSocket() {
		if ((mInstance != null) && (mInstance.udpSocket != null))
			return mInstance.udpSocket;
		return null;
	}

	/**
	 * With no service or no socket this reports STATUS_RECONNECT, so checkSystemStatus keeps
	 * waiting instead of treating a missing socket as connected.
	 */
	public static MessageDefine.MESSAGE_SERVICE_STATUS getserviceStatus()
	{
		if ((mInstance != null) && (mInstance.udpSocket != null))
			return mInstance.udpSocket.getServiceStatus();
		return MessageDefine.MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
	}

	/**
	 * Called only from onCreate after mInstance and mMessageReceiver are assigned; the null check
	 * keeps an existing socket from being replaced.
	 */
	private void initialMessageService()
	{
		Log.i(TAG, ">>>>>> initialMessageService");

		if (mInstance.udpSocket == null)
			mInstance.udpSocket = new UDPSocket(mInstance);

		mInstance.mMessageReceiver.mSettingHandlerListener = mSettingHandlerListener;

	}

	/**
	 * Throws before onCreate and after onDestroy; use isReady to test first.
	 */
	public static MessageService instance() {
		if (isReady() == false) {
			throw new RuntimeException("messageService not instantiated yet");
		}

		return mInstance;
	}

	public static boolean isReady() {
		return (mInstance != null);
	}

	public static void setSettingHandlerListener(MessageReceiver.MessageSettingHandlerListener settingHandlerListener) {
		mSettingHandlerListener = settingHandlerListener;
	}
	
	/**
	 * The static synchronized lock keeps two callers from interleaving their replacement of the
	 * shared runnable and the reset of retryTimes. Trace: timeout intents go out at 1500, 3000 and
	 * 4500 ms, and at 6000 ms retryTimes is 3, so the runnable clears itself and calls
	 * replay_result(0).
	 */
	public static synchronized void start_retry_timer(final String cmdType) {
		mInstance.runnable = null;
		isRunable = true;
		mInstance.runnable = new Runnable() {
			@Override
			public void run() {
				// Locks on the Runnable object itself, not on the class lock that the enclosing
				// method holds.
				synchronized (this) {
					if (isRunable && (mInstance.retryTimes < 3)) {
						// The receiver registered in onCreate listens for this action, and the CMD
						// extra tells it which command type timed out.
						Intent intent = new Intent("MessageDefine.TIMEOUT");
						intent.putExtra("CMD", cmdType);
						mInstance.sendBroadcast(intent);
						mInstance.retryTimes++;
						mInstance.handler.postDelayed(mInstance.runnable, CMD_RETRY_TIME);
					} else {
						mInstance.runnable = null;
						mInstance.mMessageReceiver.replay_result(0);
					}
				}
			}
		};
		mInstance.retryTimes = 0;
		// The Handler was created in onCreate with no explicit Looper, so it posts to the Looper
		// of the thread that ran onCreate, not to the executor thread.
		mInstance.handler.postDelayed(mInstance.runnable, CMD_RETRY_TIME);
	}


	/**
	 * Returns null when no socket exists; otherwise the socket's member id string.
	 */
	public String GetMemberIds()
	{
		if ((mInstance != null) && (mInstance.udpSocket != null))
			return mInstance.udpSocket.GetMemberId();
		else
			return null;
	}

	public void addMemberId(final MessageServiceListener listener, final String newMemberId ,final String memberId) {
		msgServiceThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Returns only after the socket exists and reports a connected status, or after
				// calling the listener with code 0 on timeout.
				if (checkSystemStatus(listener)) {
					//Set listener
					if (listener != null)
						mInstance.mMessageReceiver.mRecvListener = listener;
					else
						mInstance.mMessageReceiver.mRecvListener = mDefRecvListener;
					// CONF-type requests are numbered with getSyncIndex, while message and control
					// sends use getMsgSendSN.
					mInstance.udpSocket.addMemberId(newMemberId, memberId, mInstance.udpSocket.getSyncIndex());
					//Use Retry mechanism
					start_retry_timer("CONF");

					//Wait the result
					long current_time = System.currentTimeMillis();
					// The loop ends when the receiver clears mRecvListener, or when onDestroy
					// nulls the receiver or the instance; until then the single executor thread
					// stays occupied.
					while ((mInstance != null) && (mInstance.mMessageReceiver != null) && (mInstance.mMessageReceiver.mRecvListener != null)) {
						try { Thread.sleep(10); } catch (InterruptedException e) {}
						if ((System.currentTimeMillis() - current_time) > WAIT_STATE_READ_TO) {
							if (listener != null) {
								listener.onResult("{\"code\":0}");
							}
						}
					}
				}
			}
		});
	}

	public void changePassword(final MessageServiceListener listener, final String targetStr, final String myStr) {
	}

	/**
	 * Both phases measure against the same start time, so the 10000 ms budget covers waiting for
	 * the socket and waiting for the connection together.
	 */
	boolean checkSystemStatus(final MessageServiceListener listener) {
		long current_time = System.currentTimeMillis();

		do {
			// Phase one polls every 300 ms until onCreate has produced the instance and the
			// socket.
			if ((mInstance == null) || (mInstance.udpSocket == null)) {
				try { Thread.sleep(300); } catch (InterruptedException e) {}
				if ((System.currentTimeMillis() - current_time) > WAIT_STATE_READ_TO) {
					if (listener != null) {
						listener.onResult("{\"code\":0}");
					}
					return false;
				}
			}
			else
				break;
		} while(true);

		do {
			// Compares enum positions: any status declared at or after STATUS_CONNECT counts as
			// ready, so the order of MESSAGE_SERVICE_STATUS constants matters.
			if (getserviceStatus().ordinal() >= MessageDefine.MESSAGE_SERVICE_STATUS.STATUS_CONNECT.ordinal())
				return true;

			try { Thread.sleep(10); } catch (InterruptedException e) {}
			if ((System.currentTimeMillis() - current_time) > WAIT_STATE_READ_TO) {
				if (listener != null) {
					listener.onResult("{\"code\":0}");
				}
				return false;
			}
		} while(true);
	}

	public void createGid(final MessageServiceListener listener) {
		msgServiceThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (checkSystemStatus(listener)) {
					//Set listener
					if (listener != null)
						mInstance.mMessageReceiver.mRecvListener = listener;
					else
						mInstance.mMessageReceiver.mRecvListener = mDefRecvListener;
					mInstance.udpSocket.createGid(mInstance.udpSocket.getSyncIndex());

					//Use Retry mechanism
					start_retry_timer("CONF");

					//Wait the result
					long current_time = System.currentTimeMillis();
					while ((mInstance != null) && (mInstance.mMessageReceiver != null) && (mInstance.mMessageReceiver.mRecvListener != null)) {
						try { Thread.sleep(10); } catch (InterruptedException e) {}
						if ((System.currentTimeMillis() - current_time) > WAIT_STATE_READ_TO) {
							if (listener != null) {
								listener.onResult("{\"code\":0}");
							}
						}
					}
				}
			}
		});
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "onBind ...");
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate ...");
		super.onCreate();
		// The single thread serialises every queued request, since each task blocks until its
		// reply clears mRecvListener.
		msgServiceThreadExecutor = Executors.newSingleThreadExecutor();
		mInstance = this;
		mInstance.handler = new Handler();
		mInstance.mMessageReceiver = new MessageReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("MessageDefine.REGIST");
		intentFilter.addAction("MessageDefine.NETWORK_ERROR");
		intentFilter.addAction("MessageDefine.IN_REGIST");
		intentFilter.addAction("MessageDefine.SEND");
		intentFilter.addAction("MessageDefine.QUERY");
		intentFilter.addAction("MessageDefine.MSG_PUSH");
		intentFilter.addAction("MessageDefine.CONF");
		intentFilter.addAction("MessageDefine.TIMEOUT");

		// Receives connectivity changes and the service's own intents, including the TIMEOUT
		// broadcasts sent by start_retry_timer.
		mInstance.registerReceiver(mInstance.mMessageReceiver.mBroadcastReceiver, intentFilter);

		initialMessageService();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy ...");

		// The socket is closed first, so getserviceStatus falls back to STATUS_RECONNECT while the
		// remaining teardown runs.
		if (mInstance.udpSocket != null)
		{
			mInstance.udpSocket.closeSocket();
			mInstance.udpSocket = null;
		}
		
		
		if ((mInstance.mMessageReceiver != null) && (mInstance.mMessageReceiver.mBroadcastReceiver != null)) {
			// Nulling the receiver before the executor is awaited lets pending wait loops see a
			// null receiver and end.
			mInstance.unregisterReceiver(mInstance.mMessageReceiver.mBroadcastReceiver);
			mInstance.mMessageReceiver.onDestroy();
			mInstance.mMessageReceiver = null;
		}
		
		try {
			msgServiceThreadExecutor.shutdown();
			// Waits at most 10 seconds; a task still inside checkSystemStatus can keep running
			// until its own timeout.
			msgServiceThreadExecutor.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		msgServiceThreadExecutor = null;

		if ( mInstance.handler != null)
		{
			// Drops any queued retry runnable, so no TIMEOUT broadcast or replay_result fires
			// after teardown.
			mInstance.handler.removeCallbacksAndMessages(null);
			mInstance.handler = null;
		}
		
		if (mInstance.runnable != null) {
			isRunable = false;
			mInstance.runnable = null;
		}
		mSettingHandlerListener = null;

		mInstance = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand ...");
		// If the system kills the process, the service is restarted and the last start intent is
		// delivered again.
		return START_REDELIVER_INTENT;
	}

	public void queryGid(final MessageServiceListener listener) {
		msgServiceThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (checkSystemStatus(listener)) {
					//Set listener
					if (listener != null)
						mInstance.mMessageReceiver.mRecvListener = listener;
					else
						mInstance.mMessageReceiver.mRecvListener = mDefRecvListener;
					mInstance.udpSocket.queryGid(mInstance.udpSocket.getSyncIndex());

					//Use Retry mechanism
					start_retry_timer("CONF");

					//Wait the result
					long current_time = System.currentTimeMillis();
					while ((mInstance != null) && (mInstance.mMessageReceiver != null) && (mInstance.mMessageReceiver.mRecvListener != null)) {
						try { Thread.sleep(10); } catch (InterruptedException e) {}
						if ((System.currentTimeMillis() - current_time) > WAIT_STATE_READ_TO) {
							if (listener != null) {
								listener.onResult("{\"code\":0}");
							}
						}
					}
				}
			}
		});
	}
	
	public void queryMemberid(final MessageServiceListener listener) {
		msgServiceThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (checkSystemStatus(listener)) {
					//Set listener
					if (listener != null)
						mInstance.mMessageReceiver.mRecvListener = listener;
					else
						mInstance.mMessageReceiver.mRecvListener = mDefRecvListener;
					mInstance.udpSocket.queryMemberid(mInstance.udpSocket.getSyncIndex());

					//Use Retry mechanism
					start_retry_timer("CONF");

					//Wait the result
					long current_time = System.currentTimeMillis();
					while ((mInstance != null) && (mInstance.mMessageReceiver != null) && (mInstance.mMessageReceiver.mRecvListener != null)) {
						try { Thread.sleep(10); } catch (InterruptedException e) {}
						if ((System.currentTimeMillis() - current_time) > WAIT_STATE_READ_TO) {
							if (listener != null) {
								listener.onResult("{\"code\":0}");
							}
						}
					}
				}
			}
		});
	}

	/**
	 * msg_sn is acknowledged through sendQueryAck and its reply is awaited under the QUERY retry
	 * type.
	 */
	public void queryMessage(final MessageServiceListener listener, final int msg_sn) {
		msgServiceThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (checkSystemStatus(listener)) {
					// Wait until the socket's query state machine is idle
					while (mInstance.udpSocket.queryByStateMechine != 0)
					{
						try {
							mInstance.udpSocket.query_timeCount = 1;
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					//Set listener
					if (listener != null)
						mInstance.mMessageReceiver.mRecvListener = listener;
					else
						mInstance.mMessageReceiver.mRecvListener = mDefRecvListener;
					// Resets the state machine fields before sending the acknowledgement.
					mInstance.udpSocket.query_timeCount = 1;
					mInstance.udpSocket.queryByStateMechine = 0;
					mInstance.udpSocket.sendQueryAck(msg_sn);

					//Use Retry mechanism
					start_retry_timer("QUERY");

					//Wait the result
					long current_time = System.currentTimeMillis();
					while ((mInstance != null) && (mInstance.mMessageReceiver != null) && (mInstance.mMessageReceiver.mRecvListener != null)) {
						try { Thread.sleep(10); } catch (InterruptedException e) {}
						// Unlike the CONF requests, a timeout here reports code -1.
						if ((System.currentTimeMillis() - current_time) > WAIT_STATE_READ_TO) {
							if (listener != null) {
								listener.onResult("{\"code\":-1}");
							}
							mInstance.mMessageReceiver.mRecvListener = null;	// answered once: the wait ends
						}
					}
				}
			}
		});
	}

	/**
	 * This wait loop has no time limit: it ends only when the receiver clears mRecvListener or the
	 * service is torn down.
	 */
	public void queryPassword(final MessageServiceListener listener, final String targetID) {
		msgServiceThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (checkSystemStatus(listener)) {
					//Set listener
					if (listener != null)
						mInstance.mMessageReceiver.mRecvListener = listener;
					else
						mInstance.mMessageReceiver.mRecvListener = mDefRecvListener;
					mInstance.udpSocket.queryPassword(targetID, mInstance.udpSocket.getSyncIndex());
					//Use Retry mechanism
					start_retry_timer("CONF");

					//Wait the result
					while ((mInstance != null) && (mInstance.mMessageReceiver != null) && (mInstance.mMessageReceiver.mRecvListener != null)) {
						try { Thread.sleep(10); } catch (InterruptedException e) {}
					}
				}
			}
		});
	}

	public void removeMemberId(final MessageServiceListener listener, final String targetId,final String memberId) {
		msgServiceThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (checkSystemStatus(listener)) {
					//Set listener
					if (listener != null)
						mInstance.mMessageReceiver.mRecvListener = listener;
					else
						mInstance.mMessageReceiver.mRecvListener = mDefRecvListener;
					mInstance.udpSocket.removeMemberId(targetId, memberId, mInstance.udpSocket.getSyncIndex());
					//Use Retry mechanism
					start_retry_timer("CONF");

					//Wait the result
					long current_time = System.currentTimeMillis();
					while ((mInstance != null) && (mInstance.mMessageReceiver != null) && (mInstance.mMessageReceiver.mRecvListener != null)) {
						try { Thread.sleep(10); } catch (InterruptedException e) {}
						if ((System.currentTimeMillis() - current_time) > WAIT_STATE_READ_TO) {
							if (listener != null) {
								listener.onResult("{\"code\":0}");
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Resets the socket's status, so later requests wait in checkSystemStatus until it reports a
	 * connected status again.
	 */
	public void restart()
	{
        Log.i(TAG, "restart ...");
		if ((mInstance != null) && (mInstance.udpSocket != null)) {
			mInstance.udpSocket.resetServiceStatus();
			Log.i(TAG, "Change to STATUS_RECONNECT");
		}
	}
	
	/**
	 * Passes a null listener, so a timeout is silent, and leaves mRecvListener untouched so the
	 * executor thread is freed right after sending.
	 */
	public void sendAck(final String cmdtype,final  int sn)
	{
		msgServiceThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (checkSystemStatus(null)) {
					mInstance.udpSocket.SendACK(cmdtype,sn);
				}
			}
		});
	}
	public void sendConf(final MessageServiceListener listener, final String msg_type,final  String app,
							final String cmd, final JSONArray send_to, final String target_id, final String privacy,
							final String time_stamp, final JSONObject content) {
		msgServiceThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (checkSystemStatus(listener)) {
					//Set listener
					if (listener != null)
						mInstance.mMessageReceiver.mRecvListener = listener;
					else
						mInstance.mMessageReceiver.mRecvListener = mDefRecvListener;
					mInstance.udpSocket.sendConf(msg_type, app, cmd, send_to, target_id, privacy, time_stamp, content, mInstance.udpSocket.getSyncIndex());
					//Use Retry mechanism
					start_retry_timer("CONF");

					//Wait the result
					long current_time = System.currentTimeMillis();
					while ((mInstance != null) && (mInstance.mMessageReceiver != null) && (mInstance.mMessageReceiver.mRecvListener != null)) {
						try { Thread.sleep(10); } catch (InterruptedException e) {}
						if ((System.currentTimeMillis() - current_time) > WAIT_STATE_READ_TO) {
							if (listener != null) {
								listener.onResult("{\"code\":0}");
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sends with getMsgSendSN and arms no retry timer; a reply from the receiver or the timeout
	 * below is the only way out of the wait.
	 */
	public void sendControl(final MessageServiceListener listener, final JSONArray send_to, final String strCmd) {
		msgServiceThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (checkSystemStatus(listener)) {
					//Set listener
					if (listener != null)
						mInstance.mMessageReceiver.mRecvListener = listener;
					else
						mInstance.mMessageReceiver.mRecvListener = mDefRecvListener;
					mInstance.udpSocket.sendControl(send_to, strCmd, mInstance.udpSocket.getMsgSendSN());

					//Wait the result
					long current_time = System.currentTimeMillis();
					while ((mInstance != null) && (mInstance.mMessageReceiver != null) && (mInstance.mMessageReceiver.mRecvListener != null)) {
						try { Thread.sleep(10); } catch (InterruptedException e) {}
						if ((System.currentTimeMillis() - current_time) > WAIT_STATE_READ_TO) {
							if (listener != null) {
								listener.onResult("{\"code\":0}");
							}
							mInstance.mMessageReceiver.mRecvListener = null;	// answered once: the wait ends
						}
					}
				}
			}
		});
	}

	/**
	 * Same flow as the command overload, but sends a numeric code with a JSON content object
	 * through sendControlContent.
	 */
	public void sendControl(final MessageServiceListener listener, final JSONArray send_to, final int code, final JSONObject content) {
		msgServiceThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (checkSystemStatus(listener)) {
					//Set listener
					if (listener != null)
						mInstance.mMessageReceiver.mRecvListener = listener;
					else
						mInstance.mMessageReceiver.mRecvListener = mDefRecvListener;
					mInstance.udpSocket.sendControlContent(send_to, code, mInstance.udpSocket.getMsgSendSN(), content);

					//Wait the result
					long current_time = System.currentTimeMillis();
					while ((mInstance != null) && (mInstance.mMessageReceiver != null) && (mInstance.mMessageReceiver.mRecvListener != null)) {
						try { Thread.sleep(10); } catch (InterruptedException e) {}
						if ((System.currentTimeMillis() - current_time) > WAIT_STATE_READ_TO) {
							if (listener != null) {
								listener.onResult("{\"code\":0}");
							}
							mInstance.mMessageReceiver.mRecvListener = null;	// answered once: the wait ends
						}
					}
				}
			}
		});
	}

	/**
	 * Arms the retry timer with type MESSAGE, so the TIMEOUT broadcasts carry CMD MESSAGE rather
	 * than CONF.
	 */
	public void sendMessage(final MessageServiceListener listener, final JSONArray send_to, final String message_id, final String message_type, final String action, 
			final String date, final String time) {
		msgServiceThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (checkSystemStatus(listener)) {
					//Set listener
					if (listener != null)
						mInstance.mMessageReceiver.mRecvListener = listener;
					else
						mInstance.mMessageReceiver.mRecvListener = mDefRecvListener;
					mInstance.udpSocket.SendMessage(send_to, message_id, message_type, action,
							date, time, mInstance.udpSocket.getMsgSendSN());

					//Use Retry mechanism
					start_retry_timer("MESSAGE");

					//Wait the result
					long current_time = System.currentTimeMillis();
					while ((mInstance != null) && (mInstance.mMessageReceiver != null) && (mInstance.mMessageReceiver.mRecvListener != null)) {
						try { Thread.sleep(10); } catch (InterruptedException e) {}
						if ((System.currentTimeMillis() - current_time) > WAIT_STATE_READ_TO) {
							if (listener != null) {
								listener.onResult("{\"code\":0}");
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Sends a prebuilt JSON message with the same numbering, retry and wait rules as the
	 * field-by-field overload.
	 */
	public void sendMessage(final MessageServiceListener listener, final JSONArray send_to, final JSONObject message) {
		msgServiceThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (checkSystemStatus(listener)) {
					//Set listener
					if (listener != null)
						mInstance.mMessageReceiver.mRecvListener = listener;
					else
						mInstance.mMessageReceiver.mRecvListener = mDefRecvListener;
					mInstance.udpSocket.SendMessage(send_to, message, mInstance.udpSocket.getMsgSendSN());

					//Use Retry mechanism
					start_retry_timer("MESSAGE");

					//Wait the result
					long current_time = System.currentTimeMillis();
					while ((mInstance != null) && (mInstance.mMessageReceiver != null) && (mInstance.mMessageReceiver.mRecvListener != null)) {
						try { Thread.sleep(10); } catch (InterruptedException e) {}
						if ((System.currentTimeMillis() - current_time) > WAIT_STATE_READ_TO) {
							if (listener != null) {
								listener.onResult("{\"code\":0}");
							}
						}
					}
				}
			}
		});
	}

}
