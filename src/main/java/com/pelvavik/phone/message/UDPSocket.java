/*
 * Runs a UDP client for a message service as a one-second state machine on a background thread.
 * The machine syncs with a central server to learn the message and control server addresses,
 * authenticates with the message server, resolves the group and member IDs (and, for some device
 * types, member passwords), then polls with periodic QUERY packets. A second thread receives
 * datagrams, decodes their header and JSON body, and moves `serviceStatus` forward or records
 * group, member and auth data that the state machine reads on its next tick. Outgoing packets are
 * a binary header plus a JSON body, sent in order on a single-thread executor; SND messages also
 * get a timed resend loop until acknowledged. Results go out to the app as broadcast Intents
 * through `sendReport`.
 */
package com.pelvavik.phone.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.pelvavik.phone.log.LogUtil;
import com.pelvavik.phone.message.MessageDefine.MESSAGE_SERVICE_STATUS;
import com.pelvavik.phone.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State here is shared by the init thread, the receive thread, the status thread, the send
 * executor, the resend pool and the `mHandler` looper thread, mostly through plain or volatile
 * fields and without a common lock. Only `resendMap` puts and removals, and the two sequence
 * counters, are synchronized.
 */
public class UDPSocket {
    private final static String FIXED_CENTRL_SERVER_IP = "192.168.1.122";
    private final static int FIXED_CENTRL_SERVER_PORT = 7402;

    private final static String FIXED_MSG_SERVER_IP = "192.168.1.60";
    private final static int FIXED_MSG_SERVER_PORT = 3000;

    private final static String FIXED_CTRL_SERVER_IP = "203.0.113.47";
	private final static int FIXED_CTRL_SERVER_PORT = 7501;

    /**
     * Static switches: the FIXED_* flags make the built-in endpoints win over the addresses the
     * central server reports. `ENABLE_TCP_CTRL_SERVER` routes CONTROL traffic through `tcpSocket`;
     * being static, any instance's central-server reply without the control action turns it off
     * for all instances.
     */
    private static boolean FIXED_CENTRL_SERVER = false;
    private static boolean FIXED_MSG_SERVER = false;
    private static boolean FIXED_CTRL_SERVER = false;
    private static boolean ENABLE_TCP_CTRL_SERVER = false;
    private static int mReconnectCount = 0;

    private static final String TAG = "UDPSocket";

    // Network
    private final String mCentralServer = "center.messaging.example";
    private final int mCentralServerPort = 7402;
    /**
     * Size of `sendbuf`, which backs the outgoing packet when `newDatagramPcket` builds it; every
     * send then swaps in its own array with `setData`, so this does not limit message length.
     */
    private final static int SOCKET_SEND_BUF_SIZE = 2048;
    /**
     * Size of the receive buffer. A datagram whose header declares a body of this size or more is
     * dropped by the receive loop before parsing.
     */
    private final int MAC_RECV_BUF_SIZE = 1024;
    /**
     * Delay between checks in each resend loop, in milliseconds; with `RESENG_MAX` of 5 this
     * bounds an unacknowledged SND to the first send plus up to 5 resends, about 1 s apart.
     */
    private final long TIME_RESEND = 1000L;
    /**
     * Shared retry cap: used for the resend loop and for the request retries of every state in
     * `RunStatusThread` before it falls back to STATUS_RECONNECT.
     */
    private final int RESENG_MAX = 5;

    /**
     * Zero means "not authenticated": `CheckAuth` refuses to send, and the receiver skips
     * computing `recvMD5`. Set from the AUT_ACK `aut_id`; zeroed by `sendAUT` and by the RECONNECT
     * and DISCONN states.
     */
    public long m_AuthID;
    /**
     * One socket is used both by the blocking receive on the receive thread and by sends on the
     * executor; `closeSocket` closing it is what unblocks the receive.
     */
    private DatagramSocket socket; // Receive use it , send use it
    /**
     * Destination of every UDP send. `newDatagramPcket` points it at the central server or the
     * message server depending on `mSyncCentralServer`, and each executor task sets fresh data on
     * it just before sending.
     */
    private DatagramPacket iCloud_DatagramPacket;

    /**
     * Both values count status-loop ticks of about 1 s: a reply is awaited for 12 ticks after a
     * state-machine QUERY, and in STATUS_CONNECT a QUERY goes out every 61 ticks (counter runs
     * 0..60).
     */
    private final static byte MSG_QUERY_TIMEOUT   = 12;
    private final static byte MSG_QUERY_PERIOD    = 60;
    private final static int MSG_REMOVERESENG     = 0x01;
    /**
     * Countdown armed in STATUS_CONNECT and decremented each tick; the receive thread zeroes it on
     * any message-server packet, which disarms the timeout.
     */
    private volatile int reply_TimeOutCount = 0;

    private ExecutorService udpThreadExecutor = null;
    private final int INT_UDP_RESEND_POOL = 3;
    /**
     * Threads that run the per-message resend loops; each loop sleeps inside its task, so at most
     * 3 loops progress at once and further ones queue.
     */
    private ScheduledExecutorService udpResendService = Executors.newScheduledThreadPool(INT_UDP_RESEND_POOL);

    // Object
    private TCPSocket tcpSocket = null;
    private Context mContext = null;

    private String group_id = null;
    private int group_num = -1;
    private String member_id = null;
    private int member_num = 0;
    private JSONObject member_pwd = null;

    /**
     * Initial backing array for `iCloud_DatagramPacket`; it is replaced by the first `setData`, so
     * its content is never what goes on the wire.
     */
    private byte[] sendbuf = new byte[SOCKET_SEND_BUF_SIZE]; // reuse for all call parameter
    private byte[] recvBuf = new byte[MAC_RECV_BUF_SIZE];
    /**
     * Digest expected in the `msg_aut` of an incoming SND. `parseMsgRecvData` computes it from
     * each packet's header before `parseMessage` compares it.
     */
    private String recvMD5 = null;
    /**
     * Built with the constructing thread's Looper (Android's `Handler(Callback)` needs one there),
     * so removals from `resendMap` posted by the receive and resend threads all run on that
     * thread.
     */
    private Handler mHandler;
    /**
     * Default recipients used when a send gives no `msg_to`; may hold duplicates, since
     * `addToList(String)` does not check.
     */
    private ArrayList<String> mToList = new ArrayList<String>();

    /**
     * Pending SND messages keyed by type and sequence number; an entry's presence is what keeps
     * its resend loop going, and removing it (after SND_ACK) ends the loop at its next check.
     */
    private final HashMap<UdpSendKey, UdpSendValue> resendMap = new HashMap<UdpSendKey, UdpSendValue>();

    /**
     * `queryByStateMechine` is set to 1 before each state-machine QUERY; `query_timeCount` is the
     * STATUS_CONNECT tick counter, and a QUERY is sent whenever it is 0.
     */
    public volatile int queryByStateMechine = 0;
    public volatile int query_timeCount = 0;

    // Last sent packets, kept for resending
    private byte[] lastSendMsgCmdData = null;
    /**
     * Copies of the most recent packet of each kind, replayed as-is by the ReSend* methods; the
     * QUERY copy is refreshed on every `sendQueryAck`, so the replay carries that packet's header
     * and `msg_sn`.
     */
    private byte[] lastSendCtrlCmdData = null;
    private byte[] lastQueryCmdData = null;
    public int queryMsgSN = 0;
    public int queryMsgCount = 0;
    private byte[] lastConfCmdData = null;


    /**
     * Seeded from the server's `snd_last_sn` on AUT_ACK; `getMsgSendSN` then hands out the
     * following numbers.
     */
    private int MsgSendSN = 0;
    private int SyncIndex = 0;
    /**
     * `mCentralServerId` is echoed back in every `sendCentralServerRequest`. `mActions` is a
     * bitmask of server lookups the central server asked for that are still pending; each
     * RESPONSE_MSG clears its bit.
     */
    private int mCentralServerId;
    private int mCentralActionId;
    private int mActions;

    /**
     * Both the receive loop and the status loop run while this is false; `closeSocket` sets it,
     * and each thread's start resets it to false.
     */
    public boolean stopMsgServiceThread;
    /**
     * Written by the status thread, the receive thread and public callers; each status-loop tick
     * reads it once at the `switch`, so a change made elsewhere takes effect on the next tick.
     */
    private volatile MESSAGE_SERVICE_STATUS serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
    private String MsgServerIP = null;
    private int MsgServerPort = 0;

    private String CtrlServerIP = null;
    private int CtrlServerPort = 0;

    /**
     * `mSyncCentralServer` picks the destination in `newDatagramPcket`. `timeCount` cycles
     * 0,1,2,3,0 so a request goes out every 4 ticks; `queryIdCount` counts attempts in the group
     * and member states.
     */
    private boolean mSyncCentralServer;
    private int timeCount = 0;
    private int queryIdCount = 0;

    public UDPSocket(Context context) {
        // The handler only acts on MSG_REMOVERESENG with a `UdpSendKey`; it must exist before
        // `init`, because the threads `init` starts can post to it.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(android.os.Message msg) {
                switch(msg.what){
                    case MSG_REMOVERESENG:
                        if(msg.obj != null && msg.obj instanceof UdpSendKey){
                            removeResend((UdpSendKey)msg.obj);
                        }
                        break;
                }
                return false;
            }
        });
        init(context);
        Log.w(TAG, "Start with default");
    }

    private void Debug(String tag, String mag) {
        Log.d(tag, mag);
    }

    /**
     * Every send that needs a session goes through here; when unauthenticated it also broadcasts
     * REG_FAIL, so a caller sees that broadcast for each refused send.
     */
    private boolean CheckAuth() {
        boolean isAuth = false;
        if(0 == m_AuthID) {
            sendReport("MessageDefine.REGIST", "REG_FAIL", 0);
        } else {
            isAuth = true;
        }

        return isAuth;
    }

    /**
     * An interrupt is swallowed and the interrupt flag is not restored, so the loops that call
     * this keep running.
     */
    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void debugInfo(String tag, String info) {
         Log.i(tag, info);
    }

	/**
	 * Resolves the current target and rebuilds `iCloud_DatagramPacket`; returns false, keeping no
	 * packet, when no message-server address is known for a non-central target or the name does
	 * not resolve. Order matters: the message-server check runs first only for the non-central
	 * case, since the central address is always known.
	 */
	private boolean newDatagramPcket(boolean mSyncCentralServer) {
        String ip = null;
        int port = 0;
        boolean result = false;

        if ((mSyncCentralServer == false) && (MsgServerIP == null || MsgServerIP.isEmpty() || MsgServerPort == 0)) {
            Log.e(TAG, "@@@ --E-- newDatagramPcket: No MSG Server IP");
            return false;
        }

        // With FIXED_CENTRL_SERVER the built-in central endpoint is used; the message-server
        // address is the one learned from RESPONSE_MSG in both branches.
        if (FIXED_CENTRL_SERVER) {
            ip = (mSyncCentralServer == true) ? FIXED_CENTRL_SERVER_IP : MsgServerIP;
            port = (mSyncCentralServer == true) ? FIXED_CENTRL_SERVER_PORT : MsgServerPort;
        } else {
            ip = (mSyncCentralServer == true) ? mCentralServer : MsgServerIP;
            port = (mSyncCentralServer == true) ? mCentralServerPort : MsgServerPort;
        }
        Debug(TAG, "@@@ newDatagramPcket - " + ip);

        // The old packet is dropped first, so on a failed lookup `iCloud_DatagramPacket` stays
        // null and the status loop sees that as a reason to go to STATUS_RECONNECT.
        if (iCloud_DatagramPacket != null) {
            iCloud_DatagramPacket = null;
        }
        InetAddress address = null;
        try {
            // `InetAddress.getByName` may do a blocking DNS lookup, so this runs on whichever
            // thread calls it, including the status thread or a sender.
            address = InetAddress.getByName(ip);
            Debug(TAG, "Host Name " + address.getHostName() + ", Port " + port);
            Debug(TAG, "Host Address " + address.getHostAddress());
        } catch (UnknownHostException e) {
            Log.e(TAG, "@@@ --E-- InetAddress.getByName fail, check network status !!!!");
            return result;
        }

        // The packet's length starts at the full buffer size; each send later replaces the array
        // and length through `setData`.
        iCloud_DatagramPacket = new DatagramPacket(sendbuf, SOCKET_SEND_BUF_SIZE, address, port);
        result = (iCloud_DatagramPacket != null) ? true : false;
        return result;
    }

    private void printHeader(MessageHEADER header) {
    }

    private void printBytes(byte[] src) {
    }

    /**
     * Dispatches on `msg_op`; case-insensitive matches, with any other operation ignored. Only
     * AUT_ACK, SND, QUERY_ACK with `snd_sts` 2, and CONF_ACK change state; all but a failed SND
     * digest end in a `sendReport` broadcast.
     */
    private void parseMessage(MessageBody messageBody) {
        debugInfo(TAG, ("Receive MSG Operation : " + messageBody.msg_op + ","+ "MSG Type:" + messageBody.msg_type+",MSG CMD:"+messageBody.cmd));
        if (messageBody.msg_op.equalsIgnoreCase("AUT_ACK")) {
            // Any status other than 1 is a refused login: the status thread restarts from the
            // central server on its next tick.
            if (messageBody.aut_sts != 1) {
                Log.e(TAG, "AUT Fail return");
                serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
                sendReport("MessageDefine.REGIST", "REG_FAIL", 0);
                return;
            }
            // The first two characters of `aut_id` are dropped, then one leading zero is added if
            // the length is odd so the hex parser gets whole byte pairs. Trace: "0x1a2" becomes
            // "1a2", then "01a2", which is the bytes 0x01 0xA2 before `ByteArrayToLong`.
            messageBody.aut_id = messageBody.aut_id.substring(2);
            if (messageBody.aut_id.length() % 2 == 1) {
                messageBody.aut_id = "0" + messageBody.aut_id;
            }
            long num = ByteUtils.ByteArrayToLong(ByteUtils.hexStringToByteArray(messageBody.aut_id));
            Debug(TAG, "Parse aut_id_number " + num);
            m_AuthID = num; //to update authid
            MsgSendSN = messageBody.snd_last_sn;
            debugInfo(TAG, "MsgSendSN = " + MsgSendSN);
            sendReport("MessageDefine.REGIST", "REG_SUCCESS", MsgSendSN);

            // Hands control back to the status thread, which starts group-ID resolution on its
            // next tick.
            if(serviceStatus != MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_ID) {
                serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_ID;
            }

        } else if (messageBody.msg_op.equalsIgnoreCase("SND_ACK")) {
            sendReport("MessageDefine.SEND", messageBody.toString(), messageBody.msg_sn);

            // The ACK key is built from the reply's `msg_sn` and `msg_type`, so it matches only if
            // the server echoes the same pair the sender used; removal is posted to `mHandler`
            // rather than done on this thread.
            UdpSendKey udpSendkey = new UdpSendKey();
            udpSendkey.setMsgSn(messageBody.msg_sn);
            udpSendkey.setMsgType(messageBody.msg_type);

            mHandler.obtainMessage(MSG_REMOVERESENG, udpSendkey).sendToTarget();
        } else if (messageBody.msg_op.equalsIgnoreCase("QUERY_ACK")) {
            // `snd_sts` 2 in a QUERY_ACK makes the client log in again at once; any other status
            // is passed on as a QUERY report.
            if (messageBody.snd_sts == 2) {
                debugInfo(TAG, "snd_sts is always 2,to send aut ");
                sendAUT();
            } else {
                sendReport("MessageDefine.QUERY", messageBody.toString(), messageBody.msg_sn);
            }

        } else if (messageBody.msg_op.equalsIgnoreCase("SND")) {
            // Message Receive
            if (!messageBody.msg_aut.equals(recvMD5)) {
                // An incoming SND is reported only when its `msg_aut` equals `recvMD5` for the
                // packet just decoded; a mismatch discards it. When `m_AuthID` is 0 no digest is
                // computed, so a null `recvMD5` makes every SND fail this test.
                Log.e(TAG, "MD5 error correct is :" + recvMD5 + ",accept is :" + messageBody.msg_aut);
                recvMD5 = null;
            } else {
                sendReport("MessageDefine.MSG_PUSH", messageBody.toString(), messageBody.msg_sn);
            }

        } else if (messageBody.msg_op.equalsIgnoreCase("CONF_ACK")) {

            // A GID reply's `id` may be "[]", a JSON array, or a JSON object. Empty or unparsable
            // data sets `group_id` to the text "null", which the status thread reads as "no group
            // yet". Example: id "[\"g1\",\"g2\"]" with value 2 gives `group_id` "g1" and
            // `group_num` 2.
            if(messageBody.msg_type.equalsIgnoreCase("GROUP_QUERY")){
                if(messageBody.cmd.equalsIgnoreCase("GID")){
                    if(messageBody.haveContent){
                        if(messageBody.id!=null&&!messageBody.id.isEmpty()){
                                if(messageBody.id.equalsIgnoreCase("[]")){
                                    group_id = "null";
                                    group_num = 0;
                                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_ID;
                                }else {
                                    JSONArray array = null;
                                    try {
                                        array = new JSONArray(messageBody.id);
                                        group_id = null;
                                        group_id = array.getString(0);
                                        group_num = messageBody.value;
                                         } catch (JSONException jsonArrarEx) {
                                            JSONObject jsonobject = null;
                                            try {
                                                jsonobject = new JSONObject(messageBody.id);
                                                group_id = null;
                                                group_id = jsonobject.toString();
                                                group_num = messageBody.value;
                                            } catch (JSONException jsonObjEx) {
                                                    group_id = "null";
                                                    group_num = 0;
                                                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_ID;
                                            }
                                        }

                                 }
                       }else{
                            // Missing `id` and missing content both end in the "null" marker, same
                            // as an empty array.
                            group_id = "null";
                            group_num = 0;
                            serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_ID;
                        }
                    }else {
                        group_id = "null";
                        group_num = 0;
                        serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_ID;
                    }
                }else if(messageBody.cmd.equalsIgnoreCase("MID")){
                    if(messageBody.haveContent){
                        if(messageBody.id!=null&&!messageBody.id.isEmpty()){
                            SetMemberID(messageBody.id, messageBody.value);
                        }else{
                            SetMemberID(null, 0);
                            serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_MEMBER;
                        }
                    }else {
                        SetMemberID(null, 0);
                    }
                }else {
                    Log.e(TAG, "Unknow GROUP_QUERY CMD - " + messageBody.cmd);
                }
            }else if (messageBody.msg_type.equalsIgnoreCase("GROUP")) {
                // CREATE tries a JSON object before an array (the reverse of the GID case) and
                // always records one group. When both parses fail, `group_id` becomes Java null,
                // not the "null" marker, so the status thread queries the GID again instead of
                // creating one.
                if (messageBody.cmd.equalsIgnoreCase("CREATE")) {
                    if (messageBody.gid != null && !messageBody.gid.isEmpty()) {
                        JSONObject jsonobject = null;
                        try {
                            jsonobject = new JSONObject(messageBody.gid);
                            group_id = null;
                            group_id = jsonobject.toString();
                            group_num = 1;
                        } catch (JSONException jsonObjEx) {
                            JSONArray array = null;
                            try {
                                array = new JSONArray(messageBody.gid);
                                group_id = null;
                                group_id = array.getString(0);
                                group_num = 1;
                            } catch (JSONException jsonArrarEx) {
                                group_id = null;
                                group_num = 0;
                                serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_ID;
                            }
                        }
                    } else {
                        group_id=null;
                        group_id = "null";
                        group_num = 0;
                        serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_ID;
                    }

                }else if(messageBody.cmd.equalsIgnoreCase("DESTORY")){
                    // A group is dropped only on a DESTORY reply with `snd_sts` 1; -1 in
                    // `group_num` means "unknown", matching the DISCONN reset.
                    if(messageBody.snd_sts == 1){
                        group_id = null;
                        group_num = -1;
                        serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_ID;
                    }
                }
            }
            // Every CONF_ACK is broadcast, including the group replies handled above, after the
            // local fields are updated.
            sendReport("MessageDefine.CONF", messageBody.toString(), messageBody.msg_sn);
        }
    }

    private void RecvBuffer() {
        // Resetting the stop flag here means a receive thread started after `closeSocket` runs
        // normally.
        stopMsgServiceThread = false;
        Thread recvThread = new Thread(new Runnable() {
            @Override
            public void run() {
                debugInfo(TAG, ">>>>>> RecvBuffer");
                // One packet object and one header object serve every datagram; the header is
                // overwritten on each receive, so nothing from an earlier packet survives past the
                // parse call.
                DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
                MessageHEADER header = new MessageHEADER(0);

                while (!stopMsgServiceThread) {
                    // The socket can be null before `initSyncSocket` finishes or after
                    // `closeSocket`; the loop polls every 500 ms until then.
                    if (socket == null) {
                        Log.e(TAG, "UDPSocket socket is null !!!");
                        sleep(500);
                        continue;
                    }

                    try {
                        Log.e(TAG, "socket receive waiting ");
                        if (socket.isClosed() == true ) {
                            Log.e(TAG, "socket.isClosed()");
                            continue;
                        }
                        debugInfo(TAG, " RecvBuffer socket.receive start");
                        // `receive` blocks; `closeSocket` closing the socket makes it throw a
                        // `SocketException`, an `IOException`, which is caught so the loop can see
                        // the stop flag.
                        socket.receive(packet); // Blocks until a datagram arrives
                        debugInfo(TAG, " RecvBuffer socket.receive end");
                        if (packet.getLength() <= 0) {
                            Log.e(TAG, "receive SKIP Length " + packet.getLength());
                            continue;
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Receive Error " + e.getMessage());
                        e.printStackTrace();
                        continue;
                    }

                    // Datagrams shorter than 24 bytes are dropped. The current `m_AuthID` is
                    // written into the header's auth bytes before `setBytes` decodes the packet
                    // into it.
                    if (packet.getLength() >= 24) {
                        ByteUtils.LongToBigEndian(m_AuthID, header.bAuthID, 0); //update authid
                        header.setBytes(packet.getData());
                        if (header.dwDataSize >= MAC_RECV_BUF_SIZE) continue; //APP maximum recive buffer is 1024
                    } else {
                        continue;
                    }
                    // Parse Buffer
                    if (header.wMsgType == MessageDefine.MSG_DEV_SYNC) {
                        // Central-server packets must declare a 24-byte header; the message-server
                        // path below instead checks against `MessageDefine.MessageHeaderSize`.
                        if (header.wHeadSize != 24) {
                            Log.e(TAG, "Central Server: Wrong header of head size !!!!");
                            continue;
                        }
                        parseSyncRecvData(packet);
                    } else {
                        // Any message-server packet, even one dropped on the next check, counts as
                        // a reply and cancels the STATUS_CONNECT timeout.
                        reply_TimeOutCount = 0;
                        if (header.wHeadSize != MessageDefine.MessageHeaderSize) {
                            Log.e(TAG, "MSG Server: Wrong header of head size !!!!");
                            continue;
                        }
                        parseMsgRecvData(packet);
                    }
                }

                Log.d(TAG, "recvThread is end...");
            }
        });
        recvThread.start();
    }

    private void RunStatusThread() {
        // One pass per second. Request states send when `timeCount` is 0 and then cycle it 0..3,
        // so a request repeats every 4 ticks; after `RESENG_MAX` attempts the state falls back to
        // STATUS_RECONNECT. Example: sends at ticks 0, 4, 8, 12, 16; at tick 20 the count is 5 and
        // the machine reconnects.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting from MAX_MESSAGE_SERVICE_STATUS forces the change branch on the first
                // tick, so counters start at 0 and the IN_REGIST report goes out.
                MESSAGE_SERVICE_STATUS oldStatus = MESSAGE_SERVICE_STATUS.MAX_MESSAGE_SERVICE_STATUS;
                stopMsgServiceThread = false;

                int memberCount = 0;
                int resendCount = 0;
                boolean bNetwork = false;
                // Built once and not otherwise written in this loop; its `wDevType` picks the
                // branches in the group, member and password states.
                MessageHEADER header = new MessageHEADER(0);
                while(!stopMsgServiceThread) {
                    bNetwork = checkNetworkStatus();
                    // A missing packet, for example after a failed resolve, sends the machine back
                    // to the start on every tick.
                    if ( iCloud_DatagramPacket == null ) {
                        serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
                    }
                    // Every state change, from any thread, resets the tick and retry counters, so
                    // each state starts with a fresh budget.
                    if (oldStatus != serviceStatus) {
                        Log.w(TAG, " STATUS CHANGE " + oldStatus + " -> " + serviceStatus);
                        oldStatus = serviceStatus;
                        timeCount = 0;
                        reply_TimeOutCount = 0;

                        if (serviceStatus == MESSAGE_SERVICE_STATUS.STATUS_RECONNECT) {
                            sendReport("MessageDefine.IN_REGIST", "In regist", 0);
                        }
                        resendCount = 0;
                    }
                    switch (serviceStatus) {
                        // No break after the last statement: on success it falls straight into
                        // STATUS_DISCONN, so the first sync request goes out on the same tick.
                        case STATUS_RECONNECT:
                            mSyncCentralServer = true;
                            m_AuthID = 0; // clear it
                            if (bNetwork == false) {
                                sendReport("MessageDefine.NETWORK_ERROR", "Network error", 0);
                                Log.e(TAG, "STATUS_RECONNECT: Network error !!!");
                                sleep(2000);
                                continue;
                            }
                            if (newDatagramPcket(mSyncCentralServer) == false) {
                                Log.e(TAG, "@@@ STATUS_RECONNECT: newDatagramPcket fail");
                                sleep(2000);
                                continue;
                            }
                            timeCount = 0;
                            serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_DISCONN;

                        // Wipes all session data (auth, group, members, query counters) before a
                        // new sync; sync requests repeat every 4 ticks with no cap, and the state
                        // changes only when `parseSyncRecvData` handles RESPONSE_SYNC.
                        case STATUS_DISCONN:
                            if (bNetwork == false) {
                                sendReport("MessageDefine.NETWORK_ERROR", "Network error", 0);
                                Log.e(TAG, "STATUS_DISCONN: Network error !!!");
                                sleep(2000);
                                continue;
                            }
                            mSyncCentralServer = true;
                            m_AuthID = 0; // clear it
                            queryIdCount = 0;
                            query_timeCount = 0;
                            memberCount = 0;
                            member_id = null;
                            group_id=null;
                            group_num = -1;
                            member_num = 0;
                            queryMsgSN = 0;
                            queryMsgCount = 0;

                            // Without a stored account ID and password the machine idles here,
                            // checking again every tick.
                            if (MessageServiceApi.getId() == null || MessageServiceApi.getPwd() == null || MessageServiceApi.getId().isEmpty() || MessageServiceApi.getPwd().isEmpty()) {
                                Log.e(TAG, "No account info !!!");
                                timeCount = 0;
                                break;
                            }

                            if (timeCount == 0) {
                                sendSyncRequest();
                            }
                            if (timeCount < 3) {
                                timeCount++;
                            } else {
                                timeCount = 0;
                            }
                            break;

                        // The three CSERVER states differ only in the action ID they request;
                        // `parseSyncRecvData` moves from one to the next as each RESPONSE_MSG
                        // arrives, ending at STATUS_MSG_SERVER_AUTH.
                        case STATUS_CSERVER_SYNC_MSG_SERVER:
                            if (timeCount == 0) {
                                if (resendCount >= RESENG_MAX) {
                                    Log.e(TAG, "STATUS_CSERVER_SYNC_MSG_SERVER fail !!!");
                                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
                                    timeCount = 0;
                                    resendCount = 0;
                                    continue;
                                }

                                sendCentralServerRequest(MessageHEADER.ACTION_ID_MSG_SERVER);
                                resendCount++;
                            }
                            if (timeCount < 3) {
                                timeCount++;
                            } else {
                                timeCount = 0;
                            }
                            break;

                        case STATUS_CSERVER_SYNC_OTA_SERVER:
                            if (timeCount == 0) {
                                if (resendCount >= RESENG_MAX) {
                                    Log.e(TAG, "STATUS_CSERVER_SYNC_OTA_SERVER fail !!!");
                                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
                                    timeCount = 0;
                                    resendCount = 0;
                                    continue;
                                }
                                sendCentralServerRequest(MessageHEADER.ACTION_ID_OTA_SERVER);
                                resendCount++;
                            }
                            if (timeCount < 3) {
                                timeCount++;
                            } else {
                                timeCount = 0;
                            }
                            break;

                        case STATUS_CSERVER_SYNC_CTRL_SERVER:
                            if (timeCount == 0) {
                                if (resendCount >= RESENG_MAX) {
                                    Log.e(TAG, "STATUS_CSERVER_SYNC_CTRL_SERVER fail !!!");
                                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
                                    timeCount = 0;
                                    resendCount = 0;
                                    continue;
                                }
                                sendCentralServerRequest(MessageHEADER.ACTION_ID_CTRL_SERVER);
                                resendCount++;
                            }
                            if (timeCount < 3) {
                                timeCount++;
                            } else {
                                timeCount = 0;
                            }
                            break;

                        // Switching `mSyncCentralServer` and rebuilding the packet before
                        // `sendAUT` moves all later sends to the message server. On failure the
                        // status change resets `resendCount`.
                        case STATUS_MSG_SERVER_AUTH:
                            if (timeCount == 0) {
                                if (resendCount >= RESENG_MAX) {
                                    Log.e(TAG, "STATUS_MSG_SERVER_AUTH fail !!!");
                                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
                                    queryIdCount = 0;
                                    timeCount = 0;
                                    continue;
                                }
                                Debug(TAG, "MSG Server IP : " + MsgServerIP +", Port : " + MsgServerPort);

                                mSyncCentralServer = false;
                                newDatagramPcket(mSyncCentralServer);
                                sendAUT();
                                resendCount++;
                            }
                            if (timeCount < 3) {
                                timeCount++;
                            } else {
                                timeCount = 0;
                            }
                            break;

                        // Three cases: no group ID yet (query, up to `RESENG_MAX` times), the
                        // "null" marker set by a reply (no group exists), or a real ID, which
                        // leaves this state with `continue` so the next state runs on the
                        // following tick.
                        case STATUS_GET_GROUP_ID:
                            if(group_id==null||group_id.isEmpty()){
                                Logger.error(TAG, "STATUS_GET_GROUP_ID:group_id is null");
                                if (timeCount == 0) {
                                    int syncIndex = getSyncIndex();
                                    if(queryIdCount >= RESENG_MAX) {
                                        serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
                                        queryIdCount = 0;
                                        timeCount = 0;
                                        continue;
                                    }else{
                                        queryGid(syncIndex);
                                        queryIdCount ++;
                                    }
                                }
                                if (timeCount < 3) {
                                    timeCount++;
                                } else {
                                    timeCount = 0;
                                }
                                break;
                            }else {
                                queryIdCount = 0;
                                // Clearing the marker makes the next tick query the GID again, by
                                // which time a CREATE reply may have set it; only `wDevType` 1
                                // creates a group.
                                if(group_id.equalsIgnoreCase("null")){
                                    group_id = null;
                                    group_num = -1;
                                    if(header.wDevType == 1){
                                        createGid(getSyncIndex());
                                    }
                                 	break;
                                }else{
                                    // For `wDevType` 1 exactly one group is expected; any other
                                    // count leads to STATUS_REMOVE_GROUP_ID. Other device types
                                    // accept any group.
                                    if(header.wDevType == 1){
                                        if(group_num == 1){
                                            serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_MEMBER;
                                        }else{
                                            serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_REMOVE_GROUP_ID;
                                        }
                                    }else{
                                        serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_MEMBER;
                                    }

                                    queryIdCount = 0;
                                    timeCount = 0;
                                    continue;
                                }
                            }
                        case STATUS_REMOVE_GROUP_ID:
                            // With more than one group, the current one is destroyed and cleared,
                            // and the machine looks up the group ID again; the next one found goes
                            // through the same check.
                            if(group_num == 1){
                                serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_MEMBER;
                                queryIdCount =0;
                                timeCount = 0;
                            }else{
                                destoryGid(group_id,getSyncIndex());
                                group_id = null;
                                group_num = -1;
                                serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_GROUP_ID;
                                queryIdCount =0;
                                timeCount = 0;
                            }
                            break;
                        case STATUS_GET_GROUP_MEMBER:
                            // Members known: the recipient list is rebuilt without this account,
                            // then `wDevType` 1 goes on to fetch passwords while other types are
                            // done. Without members, MID queries repeat every 4 ticks up to
                            // `RESENG_MAX`.
                            if(member_num>0){
                                queryIdCount = 0;
                                timeCount = 0;
                                // Rebuild the target list from the members, excluding this account
                                addToList(MessageServiceApi.getId(),member_id);
                                if(header.wDevType == 1){
                                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_GET_MEMBER_PWD;
                                    queryIdCount = 0;
                                    timeCount = 0;
                                    memberCount = 0;
                                    continue;
                                }else{
                                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CONNECT;
                                    if(ENABLE_TCP_CTRL_SERVER) {
                                        serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_START_TCP_SOCKET;
                                    }
                                    queryIdCount = 0;
                                    timeCount = 0;
                                    memberCount = 0;
                                    continue;
                                }
                            }else{
                                if(timeCount == 0){
                                    if(queryIdCount >= RESENG_MAX) {
                                        serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
                                        queryIdCount = 0;
                                        timeCount = 0;
                                        break;
                                    }else{
                                        queryMemberid(getSyncIndex());
                                        queryIdCount ++;
                                    }
                                }
                                if (timeCount < 3) {
                                    timeCount++;
                                } else {
                                    timeCount = 0;
                                }
                                break;
                            }
                        case STATUS_GET_MEMBER_PWD:
                            // Complete when `member_pwd` holds `member_num` entries; those entries
                            // come from `SetMemberPWD`. `memberCount` indexes the member being
                            // asked for and advances only once `member_pwd` has grown past it.
                            if(member_pwd.length() == member_num) {
                                timeCount = 0;
                                queryIdCount = 0;
                                query_timeCount = 0;
                                serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CONNECT;
                                if(ENABLE_TCP_CTRL_SERVER) {
                                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_START_TCP_SOCKET;
                                }
                                memberCount = 0;
                                continue;
                            }else {
                                if (timeCount == 0) {
                                    if (queryIdCount >= RESENG_MAX) {
                                        serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
                                        queryIdCount = 0;
                                        timeCount = 0;
                                        member_pwd = null;
                                        member_pwd = new JSONObject();
                                        memberCount = 0;
                                        continue;
                                    } else {
                                        // Example with members ["a","b"]: `member_pwd` is empty,
                                        // so the retry count rises and "a" is queried; once a
                                        // reply stores "a" the size is 1, so `memberCount` becomes
                                        // 1 and "b" is queried. An index past the end of
                                        // `member_id` throws `JSONException`, which ends this
                                        // phase as if it were complete.
                                        if(member_pwd.length() > memberCount) {
                                            memberCount++;
                                            timeCount = 0;
                                            queryIdCount = 0;
                                        } else {
                                            queryIdCount++;
                                        }
                                        JSONArray array = null;
                                        try {
                                            array = new JSONArray(member_id);
                                            debugInfo(TAG, "Query member PWD - " + array.getString(memberCount) + ", " + memberCount);
                                            queryPassword(array.getString(memberCount), getSyncIndex());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CONNECT;
                                            if(ENABLE_TCP_CTRL_SERVER) {
                                                serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_START_TCP_SOCKET;
                                            }
                                        }
                                    }
                                }
                                if (timeCount < 3) {
                                    timeCount++;
                                } else {
                                    timeCount = 0;
                                }

                                break;
                            }
                        // Runs only with the TCP flag set; otherwise the case falls straight into
                        // STATUS_CONNECT without changing state. Each check that fails breaks and
                        // retries next tick, and the TCPSocket is created once and reused.
                        case STATUS_START_TCP_SOCKET:
                            if(ENABLE_TCP_CTRL_SERVER) {
                                if (MessageServiceApi.getId() == null || MessageServiceApi.getId().isEmpty()) {
                                    Log.e(TAG, "TCP: No MessageServiceApi.getId() info");
                                    break;
                                }

                                if (group_id == null || group_id.isEmpty()) {
                                    Log.e(TAG, "TCP: No group_id info");
                                    break;
                                }

                                if (member_id == null || member_id.isEmpty()) {
                                    Log.e(TAG, "TCP: No member_id info");
                                    break;
                                }

                                if ((group_num == 0) || (member_num == 0)) {
                                    Log.e(TAG, "TCP: No group_num/member_num info");
                                    break;
                                }

                                if (tcpSocket == null) {
                                    if (FIXED_CTRL_SERVER) {
                                        tcpSocket = new TCPSocket(mContext, FIXED_CTRL_SERVER_IP, FIXED_CTRL_SERVER_PORT);
                                    }else{
                                        tcpSocket = new TCPSocket(mContext, CtrlServerIP, CtrlServerPort);
                                    }
                                }
                            Log.e(TAG, "TCP: MessageServiceApi.getId() = " + MessageServiceApi.getId());
                                tcpSocket.SetAccountInfo(MessageServiceApi.getDeviceId(), MessageServiceApi.getId(), MessageServiceApi.getPwd());
                                tcpSocket.SetGroupID(group_id, group_num);
                                tcpSocket.SetMemberID(member_id, member_num);

                                serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CONNECT;
                            }
                        // Periodic poll: a QUERY with `msg_sn` 0 goes out when `query_timeCount`
                        // is 0, that is every 61 ticks, and the reply timer is armed only if not
                        // already running.
                        case STATUS_CONNECT:
                            if(query_timeCount == 0) {
                                queryByStateMechine = 1;
                                sendQuery();
                                if(reply_TimeOutCount == 0) {
                                    reply_TimeOutCount = MSG_QUERY_TIMEOUT;
                                }
                            }
                            if(query_timeCount < MSG_QUERY_PERIOD) {
                                query_timeCount++;
                            } else {
                                query_timeCount = 0;
                            }

                            break;

                        default:
                            break;
                    }    // end of switch

                    // Example: armed to 12 at the query tick, it reads 11 after that tick. At 8
                    // and 4 `query_timeCount` is zeroed, so the QUERY goes out again on the next
                    // tick; reaching 0 means no message-server packet came in 12 ticks, and the
                    // machine reconnects.
                    if (reply_TimeOutCount > 0) { // Wait Reply
                        reply_TimeOutCount--;
                        if (reply_TimeOutCount % 4 == 0) {
                         	query_timeCount = 0;
                        }
                        if (reply_TimeOutCount == 0) {
                            Log.e(TAG, "Message Service: Wait Reply TimeOut");
                            serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
                        }
                    }

                    sleep(1000);
                } // while (!stopMsgServiceThread)

                // Leaving the loop resets the state and clears the stop flag, so a later
                // `RunStatusThread` starts from the reconnect path.
                serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
                stopMsgServiceThread = false;
            }
        });
        thread.start();
    }

    /**
     * Skips the handshake and puts the machine straight into polling; the session fields are
     * whatever they were.
     */
    public void setServiceStatusCon() {
        serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CONNECT;
    }

    public MESSAGE_SERVICE_STATUS getServiceStatus() {
        return serviceStatus;
    }

    public void resetServiceStatus() {
        serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_RECONNECT;
    }

    /**
     * The status and receive threads depend on work done here. The application context is kept so
     * broadcasts do not hold an Activity. The single-thread executor is created before the threads
     * so early sends are not dropped, and the device ID is the first default recipient.
     */
    public void init(Context context) {
        Log.w(TAG, "@@@ init");
        mContext = context.getApplicationContext();
        member_pwd = new JSONObject();

        if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) {
            Debug(TAG, "is Big Endian.");
        } else { // ByteOrder.LITTLE_ENDIAN
            Debug(TAG, "is Little Ending.");
        }

        mActions = 0;   // Clear all ACTION bits

        udpThreadExecutor = Executors.newSingleThreadExecutor();
        addToList(MessageServiceApi.getDeviceId());

        // The socket is created before the receive and status threads start, so they find it at
        // once; the network work is kept off the caller's thread.
        Thread threadInit = new Thread(new Runnable() {
            @Override
            public void run() {
                // initialization the socket and packet
                initSyncSocket();

                // Start received thread
                RecvBuffer();

                // Start status thread
                RunStatusThread();
            }
        });
        threadInit.start();
    }

    /**
     * Replaces any existing socket with a new one on a system-chosen local port. If creation
     * fails, `socket` stays null; sends then return without sending and the receive loop waits.
     * The packet is only built if none exists, aimed at the central server.
     */
    public void initSyncSocket() {
        mSyncCentralServer = true; //Default start: Central Server
        Log.w(TAG, "@@@ initSyncSocket");
        if (null != socket) {
            socket.close();
        }
        socket = null;
        try {
            socket = new DatagramSocket(); // UDP
        } catch (SocketException e) {
            Log.e(TAG, "--E-- DatagramSocket fail");
            return;
        }

        if (null == iCloud_DatagramPacket) {
            newDatagramPcket(mSyncCentralServer);
        }
    }

    private boolean checkNetworkStatus() {
        boolean result = true;
        return result;
    }

    /**
     * Layout: a 24-byte header then 12 bytes: the central server ID at offset 24, the requested
     * action bit at 28, and 0 at 32, all big-endian, for a 36-byte packet.
     */
    private void sendCentralServerRequest(int action) {
        Log.w(TAG, "###### sendCentralServerRequest() : actionId = " + action);
        MessageHEADER header = new MessageHEADER(m_AuthID);
        header.wHeadSize = 24;
        header.wMsgType = MessageDefine.MSG_DEV_SYNC;
        header.wMsgNub = 768;
        header.wMsgAck = 1;
        header.dwMsgToken = header.buildToken();
        header.dwDataSize = 12;

        byte[] byteData = new byte[header.wHeadSize + header.dwDataSize];
        int pos = 0;

        System.arraycopy(header.getBytes(), 0, byteData, 0, header.wHeadSize);
        pos += header.wHeadSize;

        ByteUtils.IntToBigEndian(mCentralServerId, byteData, pos);
        pos += Integer.SIZE / 8;

        ByteUtils.IntToBigEndian(action, byteData, pos);
        pos += Integer.SIZE / 8;

        ByteUtils.IntToBigEndian(0, byteData, pos);

        printHeader(header);
        send(byteData);
    }

    /**
     * Layout: a 24-byte header then 80 bytes. The account ID starts at 24 in a 64-byte zero-padded
     * field; 'C','N' sit at 88 in a 4-byte field, then int 256 at 92, short 1 at 96 and short 0 at
     * 98, leaving 100..103 zero. An ID over 64 bytes runs into the fields written after it.
     */
    private void sendSyncRequest() {
        Log.e(TAG, "###### sendSyncRequest()");
        MessageHEADER header = new MessageHEADER(m_AuthID);
        header.wHeadSize = 24;
        header.wMsgType = MessageDefine.MSG_DEV_SYNC; // Synchronization
        header.wMsgNub = 256;
        header.wMsgAck = 1;
        header.dwMsgToken = header.buildToken();
        header.dwDataSize = 80;
        Log.w(TAG,"header.dwMsgToken "+header.dwMsgToken);


        byte[] byteData = new byte[header.wHeadSize + header.dwDataSize];
        int pos = 0;
        System.arraycopy(header.getBytes(), 0, byteData, 0, header.wHeadSize);
        pos += header.wHeadSize;

        byte[] byteId = MessageServiceApi.getId().getBytes();
        Log.w(TAG,"Device ID "+MessageServiceApi.getId());
        System.arraycopy(byteId, 0, byteData, pos, byteId.length);
        pos += 64; // device ID field

        byteData[pos + 0] = 'C';
        byteData[pos + 1] = 'N';
        pos += 4;

        ByteUtils.IntToBigEndian(256, byteData, pos);
        pos += Integer.SIZE / 8;

        ByteUtils.ShortToBigEndian((short) 1, byteData, pos);
        pos += Short.SIZE / 8;

        ByteUtils.ShortToBigEndian((short) 0, byteData, pos);

        printHeader(header);
        send(byteData);
    }

    /**
     * Login packet built with auth 0; the digest input is the header's `wMsgTag` in decimal
     * followed by the account password. `m_AuthID` is zeroed here, so normal sends are refused
     * until AUT_ACK sets it again.
     */
    public void sendAUT() {
        MessageHEADER header = new MessageHEADER(0);
        header.wMsgNub = 256;
        header.wMsgAck = 1;
        header.dwMsgToken = header.buildToken();
        m_AuthID = 0;
        String password = String.format(Locale.US, "%d%s", header.wMsgTag, MessageServiceApi.getPwd());
        String aut_md5 = ByteUtils.getMD5String(password);
        JSONObject jsObj = new JSONObject();

        try {
            // Create JSON object
            jsObj.put("msg_op", "AUT");
            jsObj.put("msg_from", MessageServiceApi.getId());
            jsObj.put("msg_aut", aut_md5);

        } catch (JSONException e) {
            e.printStackTrace();
            header.bytes = null;
            header.bAuthID = null;
            return;
        }

        String content = jsObj.toString();
        int length = content.getBytes().length;
        header.dwDataSize = length;

        byte[] byteData = new byte[header.size() + length];
        System.arraycopy(header.getBytes(), 0, byteData, 0, header.size());
        System.arraycopy(content.getBytes(), 0, byteData, 32, length);

        Debug(TAG, "sendAUT() ID:" + MessageServiceApi.getId());
        printHeader(header);
        debugInfo(TAG, "sendAUT() SEND MSG OPTION : AUT,content is :" + content);
        header.bytes = null;
        header.bAuthID = null;
        send(byteData);
    }

    private long lastCheckTime = 0;
    private int pingResult = -1;

    // Do QUERY with state machine
    public void sendQuery() {
        // State-machine QUERY: `msg_sn` 0, no auth check, and no resend tracking; the status
        // loop's own timer handles repeats.
        sendQueryAck(0);
    }

    /**
     * Same header pattern as the other senders: header first, UTF-8 JSON after it, with
     * `dwDataSize` set to the body's byte length before `getBytes` is called so the length is
     * encoded.
     */
    public void sendQueryAck(int msgSN) {
        Logger.debug(TAG, "sendQueryAck(sn), sn id :"+msgSN);
        MessageHEADER header = new MessageHEADER(m_AuthID);
        header.wMsgNub = 512;
        header.wMsgAck = 1;
        header.dwMsgToken = header.buildToken();
        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("msg_op", "QUERY");
            jsObj.put("msg_from", MessageServiceApi.getId());
            jsObj.put("msg_sn", msgSN);
        } catch (JSONException e) {
            e.printStackTrace();
            header.bytes = null;
            header.bAuthID = null;
            return;
        }

        String content = jsObj.toString();
        byte[] jsonData;

        try {
            jsonData = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            header.bytes = null;
            header.bAuthID = null;
            return;
        }

        header.dwDataSize = jsonData.length;

        byte[] byteData = new byte[header.size() + jsonData.length];
        System.arraycopy(header.getBytes(), 0, byteData, 0, header.size());
        System.arraycopy(jsonData, 0, byteData, header.size(), jsonData.length);


        debugInfo(TAG, "sendQueryAck(sn), SEND MSG OPTION : QUERY content is :" + content);
        printHeader(header);
        header.bytes = null;
        header.bAuthID = null;

        lastQueryCmdData = null;
        lastQueryCmdData = Arrays.copyOf(byteData, byteData.length);

        send(byteData);
    }

    // Send any String message
    public void send(String type, JSONArray targetId, JSONObject msgBody, int msgSN) {
        // Path for app messages: refused while unauthenticated, packed by `stitchData`, then
        // either handed to the TCP control link (CONTROL with the TCP flag) or sent through
        // `sendUdp`, which starts the resend loop.
        if (false == CheckAuth()) {
            return;
        }
        byte[] byteData = stitchData(type, targetId, msgBody, msgSN);
        if (byteData == null) {
            LogUtil.logInfo(TAG,"stitchData error is null");
            return ;
        }
        if (ENABLE_TCP_CTRL_SERVER) {
            if (type.equalsIgnoreCase("CONTROL")) {
                tcpSocket.Send(byteData);
                return ;
            }
        }
        sendUdp(type, msgSN, byteData);
    }

    public byte[] stitchData(String type, JSONArray targetId, JSONObject msgBody, int msgSN){
        // Builds one SND packet; returns null when JSON building or encoding fails. The `msg_aut`
        // digest input is the tag in decimal plus the 8 auth bytes as two-digit hex. Example: tag
        // 7 and auth bytes 00..00 01 give "70000000000000001"; a negative byte prints as its
        // unsigned value, e.g. ff.
        MessageHEADER header = new MessageHEADER(m_AuthID);
        header.wMsgNub = 512;
        header.wMsgAck = 1;
        header.dwMsgToken = header.buildToken();

        String md5_Str = String.format(Locale.US, "%d%02x%02x%02x%02x%02x%02x%02x%02x", header.wMsgTag,
                header.bAuthID[0], header.bAuthID[1], header.bAuthID[2], header.bAuthID[3],
                header.bAuthID[4], header.bAuthID[5], header.bAuthID[6], header.bAuthID[7]);
        String aut_md5 = ByteUtils.getMD5String(md5_Str);
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("msg_op", "SND");
            jsObj.put("msg_type", type);
            jsObj.put("msg_from", MessageServiceApi.getId());
            jsObj.put("msg_aut", aut_md5);
            jsObj.put("msg_sn", msgSN);
            jsObj.put("gid", group_id);


            // Recipients: explicit targets win; otherwise `mToList`; and only if that is empty,
            // the server's member list, which must be valid JSON array text or the whole call
            // returns null.
            if (targetId != null && targetId.length() != 0) {
                jsObj.put("msg_to", targetId);
                debugInfo(TAG, "stitchData send_to:" + targetId.toString());
            } else {
                JSONArray array = null;
                if (mToList.size() > 0) {
                    array = new JSONArray(getFromList_string());
                    Debug(TAG, "mToList: " + array.toString());
                } else {
                    array = new JSONArray(member_id);
                    debugInfo(TAG, "member_id:" + array.toString());
                }

                jsObj.put("msg_to", array);
            }

            jsObj.put("content", msgBody);

        } catch (JSONException e) {
            e.printStackTrace();
            header.bytes = null;
            header.bAuthID = null;
            return null;
        }

        String content = jsObj.toString();
        byte[] jsonData;

        try {
            jsonData = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            header.bytes = null;
            header.bAuthID = null;
            return null;
        }

        header.dwDataSize = jsonData.length;
        byte[] byteData = new byte[header.size() + jsonData.length];
        System.arraycopy(header.getBytes(), 0, byteData, 0, header.size());
        System.arraycopy(jsonData, 0, byteData, header.size(), jsonData.length);

        // Only MESSAGE and CONTROL packets are kept for ReSendMessage and ReSendControl; other
        // types are sent but not kept.
        if (type.compareToIgnoreCase("MESSAGE") == 0) {
            lastSendMsgCmdData = null;
            lastSendMsgCmdData = Arrays.copyOf(byteData, byteData.length);
        } else  if (type.compareToIgnoreCase("CONTROL") == 0) {
            lastSendCtrlCmdData = null;
            lastSendCtrlCmdData = Arrays.copyOf(byteData, byteData.length);
        }

        printHeader(header);
        header.bytes = null;
        header.bAuthID = null;
        debugInfo(TAG, " stitchData() SEND MSG OPTION : SND  is  " + type+",content is :"+content);
        printBytes(byteData);

        return byteData;
    }

    // Send by obj
    public void send(JSONObject jsObj) {
        // Sends a prebuilt JSON command (mostly CONF) after adding `msg_aut`; the `msg_op` and
        // `msg_type` decide which last-sent copy it refreshes. An object without `msg_op`, or
        // without `msg_type`, throws `JSONException` before sending, so nothing goes out.
        if (false == CheckAuth()) {
            return;
        }

        MessageHEADER header = new MessageHEADER(m_AuthID);
        header.wMsgNub = 512;
        header.wMsgAck = 1;
        header.dwMsgToken = header.buildToken();

        String md5_Str = String.format(Locale.US, "%d%02x%02x%02x%02x%02x%02x%02x%02x", header.wMsgTag,
                header.bAuthID[0], header.bAuthID[1], header.bAuthID[2], header.bAuthID[3],
                header.bAuthID[4], header.bAuthID[5], header.bAuthID[6], header.bAuthID[7]);
        String aut_md5 = ByteUtils.getMD5String(md5_Str);

        try {
            jsObj.put("msg_aut", aut_md5);
        } catch (JSONException e) {
            e.printStackTrace();
            header.bytes = null;
            header.bAuthID = null;
            return;
        }
        String content = jsObj.toString();
        byte[] jsonData;

        try {
            jsonData = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            header.bAuthID = null;
            header.bytes = null;
            return;
        }

        header.dwDataSize = jsonData.length;

        byte[] byteData = new byte[header.size() + jsonData.length];
        System.arraycopy(header.getBytes(), 0, byteData, 0, header.size());
        System.arraycopy(jsonData, 0, byteData, header.size(), jsonData.length);


        try {
            if (jsObj.getString("msg_op").compareToIgnoreCase("SND") == 0){
                if (jsObj.getString("msg_type").compareToIgnoreCase("MESSAGE") == 0) {
                    lastSendMsgCmdData = null;
                    lastSendMsgCmdData = Arrays.copyOf(byteData, byteData.length);
                } else  if (jsObj.getString("msg_type").compareToIgnoreCase("CONTROL") == 0) {
                    lastSendCtrlCmdData = null;
                    lastSendCtrlCmdData = Arrays.copyOf(byteData, byteData.length);
                }
            } else if (jsObj.getString("msg_op").compareToIgnoreCase("QUERY") == 0){
                lastQueryCmdData = null;
                lastQueryCmdData = Arrays.copyOf(byteData, byteData.length);
            } else if (jsObj.getString("msg_op").compareToIgnoreCase("CONF") == 0) {
                lastConfCmdData = null;
                lastConfCmdData = Arrays.copyOf(byteData, byteData.length);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            header.bAuthID = null;
            header.bytes = null;
            return;
        }

        printHeader(header);

        try {
            debugInfo(TAG, "send() option is obj,type is " + jsObj.getString("msg_type") + ",content is " + content);
            // CONTROL goes over TCP when enabled; everything else takes the plain UDP path with no
            // resend tracking.
            if (ENABLE_TCP_CTRL_SERVER) {
                if (jsObj.getString("msg_type").equalsIgnoreCase("CONTROL")) {
                    tcpSocket.Send(byteData);
                    return ;
                }
            }
            send(byteData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void send(final byte[] data) {
        // Sends raw bytes with no auth check and no resend tracking. The executor runs one task at
        // a time, so each `setData` and `socket.send` pair finishes before the next task touches
        // the shared packet.
        if (iCloud_DatagramPacket == null) {
            debugInfo(TAG,"###### send(byte[]) : iCloud_DatagramPacket = null");
            if (newDatagramPcket(mSyncCentralServer) == false) {
                return;
            }
        }

        if (udpThreadExecutor != null) {
            udpThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The copy is taken when the task runs, not when `send` is called; the packet
                    // then owns its own array.
                    byte[] d = Arrays.copyOf(data, data.length);
                    iCloud_DatagramPacket.setData(d);

                    try {
                        if (socket == null) {
                            Log.e(TAG, "socket is null return ");
                            return;
                        }

                        debugInfo(TAG,"send content is :"+new StringBuffer(new String(d,"utf-8")).toString());

                        socket.send(iCloud_DatagramPacket);
                    } catch (IOException e) {
                        Log.e(TAG, "send() fail");
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    /**
     * The group and system CONF helpers all need a socket, return quietly without one, and send
     * through `send(JSONObject)`, which requires an auth ID. Their `sync_index` comes from the
     * caller, normally `getSyncIndex`.
     */
    public void queryMemberid(int sidx) {
        if (null == socket) {
            return;
        }

        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("msg_op", "CONF");
            jsObj.put("msg_type", "GROUP_QUERY");
            jsObj.put("msg_from", MessageServiceApi.getId());
            jsObj.put("sync_index", sidx);
            // `gid` is put as-is; with org.json a null `group_id` removes the key, so the query
            // goes out without `gid`.
            jsObj.put("gid", group_id);
            jsObj.put("cmd", "MID");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        send(jsObj);
    }

    public void queryGid(int sidx) {
        if (null == socket) {
            return;
        }

        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("msg_op", "CONF");
            jsObj.put("msg_type", "GROUP_QUERY");
            jsObj.put("msg_from", MessageServiceApi.getId());
            jsObj.put("sync_index", sidx);
            // No `gid` field: this asks the server which groups the account belongs to; the answer
            // arrives as a CONF_ACK with `cmd` GID.
            jsObj.put("cmd", "GID");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        send(jsObj);
    }

    public void createGid(int sidx) {
        if (null == socket) {
            return;
        }

        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("msg_op", "CONF");
            jsObj.put("msg_type", "GROUP");
            jsObj.put("msg_from", MessageServiceApi.getId());
            jsObj.put("sync_index", sidx);
            jsObj.put("cmd", "CREATE");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        send(jsObj);
    }

    public void destoryGid(String gid, int sidx) {
        if (null == socket) {
            return;
        }

        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("msg_op", "CONF");
            jsObj.put("msg_type", "GROUP");
            jsObj.put("msg_from", MessageServiceApi.getId());
            jsObj.put("sync_index", sidx);
            // Addressed to every member with "#ALL", so all members learn the group is gone.
            jsObj.put("msg_to", "#ALL");
            jsObj.put("cmd", "DESTORY");
            jsObj.put("gid", gid);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        send(jsObj);
    }

    public void addMemberId(String deviceId, String msg_to, int sidx) {
        if(null == socket){
            return;
        }
        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("msg_op", "CONF");
            jsObj.put("msg_type", "GROUP");
            jsObj.put("msg_from", MessageServiceApi.getId());
            jsObj.put("sync_index", sidx);
            // An empty or null `msg_to` means "#ALL"; `target` is the device being added.
            if(msg_to!=null&&!msg_to.isEmpty()){
                jsObj.put("msg_to", msg_to);
            }else{
                jsObj.put("msg_to", "#ALL");
            }
            jsObj.put("cmd", "ADD");
            jsObj.put("target",deviceId);
            jsObj.put("gid",group_id);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        send(jsObj);
    }

    public void removeMemberId(String deviceId, String msg_to,int sidx) {
        if(null == socket){
            return;
        }
        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("msg_op", "CONF");
            jsObj.put("msg_type", "GROUP");
            jsObj.put("msg_from", MessageServiceApi.getId());
            jsObj.put("sync_index", sidx);
            // Same addressing rule as `addMemberId`, with `cmd` DEL.
            if(msg_to!=null&&!msg_to.isEmpty()){
                jsObj.put("msg_to", msg_to);
            }else{
                jsObj.put("msg_to", "#ALL");
            }
            jsObj.put("cmd", "DEL");
            jsObj.put("target", deviceId);
            jsObj.put("gid", group_id);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        send(jsObj);
    }

    public void queryPassword(String deviceId, int sidx) {
        if (null == socket) {
            return;
        }
        // Empty targets are rejected before any JSON is built; the reply is expected to end up in
        // `SetMemberPWD`, which the password state counts.
        if (deviceId == null || deviceId.isEmpty()) {
            Log.e(TAG, "--E-- queryPassword: Wrong parameter !!!");
            return;
        }
        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("msg_op", "CONF");
            jsObj.put("msg_type", "SYSTEM_QUERY");
            jsObj.put("msg_from", MessageServiceApi.getId());
            jsObj.put("sync_index", sidx);
            jsObj.put("gid",group_id);
            jsObj.put("target", deviceId);
            jsObj.put("cmd", "QUERY_PWD");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        send(jsObj);
    }

    public void changePassword(String deviceId, String newPwd,int sidx) {
        if (null == socket) {
            return;
        }
        JSONObject jsObj = new JSONObject();


        // Both the target and the new password must be non-empty, and both missing parts are
        // logged before returning.
        if (deviceId == null || deviceId.isEmpty() || (newPwd == null ) || (newPwd.isEmpty())) {
            Log.e(TAG, "--E-- changePassword: Wrong parameter !!!");
            if (deviceId == null || deviceId.isEmpty()) {
                Log.e(TAG, "No target ID !!!");
            }
            if ((newPwd == null ) || (newPwd.isEmpty())) {
                Log.e(TAG, "No new PWD !!!");
            }
            return;
        }

        try {
            JSONObject content = new JSONObject();

            content.put("name", "DEV_PWD");
            content.put("pwd", newPwd);

            jsObj.put("msg_op", "CONF");
            jsObj.put("msg_type", "SYSTEM");
            jsObj.put("msg_from", MessageServiceApi.getId());
            jsObj.put("sync_index", sidx);
            jsObj.put("gid", group_id);
            jsObj.put("target", deviceId);
            jsObj.put("cmd", "CHANGE_PWD");
            jsObj.put("content", content);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        send(jsObj);
    }

    public void sendReport(String op, String mesg, int msg_sn) {
        // The action string is `op` exactly as passed (callers use literal "MessageDefine.*"
        // strings); receivers read the text from the "MSG" extra and the sequence number from
        // "SN".
        Intent intent = new Intent(op);
        debugInfo(TAG, ">>>>>> sendReport : " + op);
        intent.putExtra("MSG", mesg);
        intent.putExtra("SN", msg_sn);

        mContext.sendBroadcast(intent);
    }

    public void SendACK(String msg_type, int msg_sn) {
        // Acknowledgement with `wMsgAck` 0 and `snd_sts` 1. Over UDP it is queued three times
        // without resend tracking; over TCP it is sent once.
        MessageHEADER header = new MessageHEADER(m_AuthID);
        header.wMsgNub = 1024;
        header.wMsgAck = 0;
        header.dwMsgToken = header.buildToken();

        byte[] byteData;
        JSONObject jsObj = new JSONObject();
        try {

            jsObj.put("msg_op", "SND_ACK");
            jsObj.put("msg_type", msg_type);
            jsObj.put("msg_from", MessageServiceApi.getId());
            jsObj.put("msg_sn", msg_sn);
            jsObj.put("snd_sts", 1);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String content = jsObj.toString();

        try {
            byteData = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        Debug(TAG, "send ACK : " + jsObj.toString());
        header.dwDataSize = byteData.length;

        byte[] byteHeader = new byte[header.size() + byteData.length];
        System.arraycopy(header.getBytes(), 0, byteHeader, 0, header.size());
        System.arraycopy(byteData, 0, byteHeader, header.size(), byteData.length);

        printHeader(header);
        debugInfo(TAG, "=== SEND MSG OPTION : SND_ACK ===");
        Debug(TAG, content);

        if (ENABLE_TCP_CTRL_SERVER) {
            if ("CONTROL".equalsIgnoreCase(msg_type)) {
                tcpSocket.Send(byteHeader);
                return ;
            }
        }

        send(byteHeader);
        send(byteHeader);
        send(byteHeader);
    }

    public void ReSendQuery() {
        // Replays only while authenticated and while `serviceStatus` comes before STATUS_CONNECT
        // in the enum, so reordering the enum constants changes when these methods act.
        if (CheckAuth()) {
            if (serviceStatus.ordinal() < MESSAGE_SERVICE_STATUS.STATUS_CONNECT.ordinal()) {
                if (lastQueryCmdData != null) {
                    debugInfo(TAG, "###### ReSendQuery()");
                    send(lastQueryCmdData);
                }
            }
        }
    }

    public void reSendConf() {
        // Unlike the other replays, there is no status condition here; only authentication and a
        // stored copy are required.
        if (CheckAuth()) {
            if (lastConfCmdData != null) {
                debugInfo(TAG, "###### reSendConf()");
                send(lastConfCmdData);
            }
        }
    }

    public void ReSendMessage() {
        if (CheckAuth()) {
            if (serviceStatus.ordinal() < MESSAGE_SERVICE_STATUS.STATUS_CONNECT.ordinal()) {
                if (lastSendMsgCmdData != null) {
                    debugInfo(TAG, "###### ReSendMessage()");
                    send(lastSendMsgCmdData);
                }
            }
        }
    }

    public void ReSendControl() {
        if (CheckAuth()) {
            if (serviceStatus.ordinal() < MESSAGE_SERVICE_STATUS.STATUS_CONNECT.ordinal()) {
                if (lastSendCtrlCmdData != null) {
                    debugInfo(TAG, "###### ReSendControl()");
                    // The control replay follows the same routing as the first send: TCP when
                    // enabled, otherwise raw UDP without resend tracking.
                    if (ENABLE_TCP_CTRL_SERVER) {
                        tcpSocket.Send(lastSendCtrlCmdData);
                    } else {
                        send(lastSendCtrlCmdData);
                    }
                }
            }
        }
    }

    public void SendMessage(JSONArray targetId, String name, String type, String desc, String date, String time, int msgSN) {
        // Message Data
        JSONObject jsObj = new JSONObject();
        try {
            // All five fields go into the body; org.json drops any null value, so such a field is
            // left out.
            jsObj.put("name", name);
            jsObj.put("type", type);
            jsObj.put("desc", desc);
            jsObj.put("date", date);
            jsObj.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        send("MESSAGE", targetId, jsObj, msgSN);
    }

    public void SendMessage(JSONArray targetId, JSONObject content, int msgSN) {
        send("MESSAGE", targetId, content, msgSN);
    }


    public void sendControl(JSONArray targetId, String name, int msg_sn) {
        JSONObject content = new JSONObject();
        try {
            // `send_time` is the local wall-clock time in milliseconds; routing to TCP or UDP is
            // decided by the static flag when the call is made.
            content.put("name", name);
            content.put("send_time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if (ENABLE_TCP_CTRL_SERVER == false) {
            send("CONTROL", targetId, content, msg_sn);
        } else {
            tcpSocket.Send("CONTROL", targetId, content, msg_sn);
        }
    }

    public void sendControlContent(JSONArray targetId, int controlType, int msg_sn, JSONObject content) {
        // Writes `name` and `send_time` into the caller's own object, which is then sent; the
        // caller sees those fields added.
        try {
            content.put("name", ControlType.getControlName(controlType));
            content.put("send_time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if (ENABLE_TCP_CTRL_SERVER == false) {
            send("CONTROL", targetId, content, msg_sn);
        } else {
            tcpSocket.Send("CONTROL", targetId, content, msg_sn);
        }
    }

    public void sendConf(String msg_type, String app, String cmd, JSONArray msgTo, String target, String privacy, String ver, JSONObject content, int sidx){
        // Builds a CONF packet with optional fields: `cmd`, `privacy`, `app` and `ver` are added
        // only when non-empty. `target` and `gid` are always put, so a null value just removes the
        // key under org.json. The default recipients follow the same rule as `stitchData`, and a
        // null content becomes an empty object.
        if (CheckAuth()) {
            MessageHEADER header = new MessageHEADER(m_AuthID);
            header.wMsgNub = 512;
            header.wMsgAck = 1;
            header.dwMsgToken = header.buildToken();

            String md5_Str = String.format(Locale.US, "%d%02x%02x%02x%02x%02x%02x%02x%02x", header.wMsgTag,
                    header.bAuthID[0], header.bAuthID[1], header.bAuthID[2], header.bAuthID[3],
                    header.bAuthID[4], header.bAuthID[5], header.bAuthID[6], header.bAuthID[7]);
            String aut_md5 = ByteUtils.getMD5String(md5_Str);
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("msg_op", "CONF");
                jsObj.put("msg_type", msg_type);
                jsObj.put("msg_from", MessageServiceApi.getId());
                jsObj.put("msg_aut", aut_md5);
                jsObj.put("sync_index", sidx);
                jsObj.put("gid", group_id);

                if (cmd != null && !cmd.isEmpty()) {
                    jsObj.put("cmd", cmd);
                }

                jsObj.put("target", target);

                if (privacy != null && !privacy.isEmpty()) {
                    jsObj.put("privacy", privacy);
                }

                if (app != null && !app.isEmpty()) {
                    jsObj.put("app", app);
                }

                if (ver != null && !ver.isEmpty()) {
                    jsObj.put("ver", ver);
                }

                if (msgTo != null && msgTo.length() != 0 ) {
                    jsObj.put("msg_to", msgTo);
                    debugInfo(TAG, "sendConf send_to:" + msgTo.toString());
                } else {
                    JSONArray array = null;
                    if (mToList.size() > 0) {
                        array = new JSONArray(getFromList_string());
                        debugInfo(TAG, "mToList: " + getFromList_string());
                    } else {
                        array = new JSONArray(member_id);
                        debugInfo(TAG, "member_id:" + array.toString());
                    }
                    jsObj.put("msg_to", array);
                }

                if (content != null) {
                    jsObj.put("content", content);
                } else {
                    JSONObject tmp = new JSONObject();
                    jsObj.put("content", tmp);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            String content2 = jsObj.toString();
            Debug(TAG, "CONF: " + content2);
            byte[] jsonData;

            try {
                jsonData = content2.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                header.bytes = null;
                header.bAuthID = null;
                return;
            }

            header.dwDataSize = jsonData.length;

            byte[] byteData = new byte[header.size() + jsonData.length];
            System.arraycopy(header.getBytes(), 0, byteData, 0, header.size());
            System.arraycopy(jsonData, 0, byteData, header.size(), jsonData.length);


            // Stored for `reSendConf` and sent without resend tracking.
            lastConfCmdData = null;
            lastConfCmdData = Arrays.copyOf(byteData, byteData.length);

            printHeader(header);
            header.bytes = null;
            header.bAuthID = null;
            debugInfo(TAG, "=== SEND MSG OPTION : CONF === " + msg_type);
            Debug(TAG, content2);

            send(byteData);
        }
    }

    public void sendUdp(final String msgType,final int msgSn,final byte[] data,final int resendInt) {
        // First sends pass `resendInt` 0 and resends pass their current count. After a successful
        // send only the first call schedules the resend loop. Every call then stores the data and
        // count under the key, replacing any earlier entry for the same type and sequence number.
        if (iCloud_DatagramPacket == null) {
            debugInfo(TAG,"###### send(byte[]) : iCloud_DatagramPacket = null");
            if (newDatagramPcket(mSyncCentralServer) == false) {
                return;
            }
        }
        if (udpThreadExecutor != null) {
            udpThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    byte[] d = Arrays.copyOf(data, data.length);
                    iCloud_DatagramPacket.setData(d);

                    try {
                        if (socket == null) {
                            Log.e(TAG, "socket is null return ");
                            return;
                        }

                        debugInfo(TAG," to send sn is "+msgSn);
                        debugInfo(TAG," send content  "+new StringBuffer(new String(d,"utf-8")));
                        socket.send(iCloud_DatagramPacket);

                        // The loop starts with a `TIME_RESEND` sleep before its first lookup. It
                        // stops when the entry is gone or marked ACK. Otherwise it calls
                        // `countResend` and resends through `sendUdp(UdpSendKey)` while the stored
                        // count is below `RESENG_MAX`, and asks `mHandler` to drop the entry once
                        // the limit is reached.
                        final UdpSendKey udpSendKey = new UdpSendKey();
                        udpSendKey.setMsgType(msgType);
                        udpSendKey.setMsgSn(msgSn);

                        // Only the first send starts the resend loop; the loop itself sends the resends
                        if (resendInt == 0) udpResendService.schedule(new Runnable() {
                            @Override
                            public void run() {
                                while(true){
                                    try {
                                        Thread.sleep(TIME_RESEND);
                                        UdpSendValue udpSendValue =resendMap.get(udpSendKey);
                                        if(udpSendValue==null){
                                            debugInfo(TAG," udpSendValue is null,sn is"+udpSendKey.getMsgSn());
                                            return;
                                        }else if(udpSendValue.isACK()){
                                            debugInfo(TAG," scheduledFuture is ack sn is "+udpSendKey.getMsgSn());
                                            mHandler.obtainMessage(MSG_REMOVERESENG,udpSendKey).sendToTarget();
                                            return;
                                        }else if(udpSendValue.getResendInt()<RESENG_MAX){
                                            udpSendValue.countResend();

                                            debugInfo(TAG," to resend sn is "+udpSendKey.getMsgSn());

                                            sendUdp(udpSendKey);
                                        }else if(udpSendValue.getResendInt()>= RESENG_MAX){
                                            debugInfo(TAG," resend error,max is "+ RESENG_MAX + ",sn is "+udpSendKey.getMsgSn());
                                            mHandler.obtainMessage(MSG_REMOVERESENG,udpSendKey).sendToTarget();
                                            return;
                                        }
                                    } catch (InterruptedException e) {
                                        // An interrupt does not end the loop; it goes back to
                                        // sleeping and checking the map.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        },0, TimeUnit.MILLISECONDS);
                        UdpSendValue value = new UdpSendValue();
                        value.setData(data);
                        value.setResendInt(resendInt);
                        synchronized (resendMap){
                            debugInfo(TAG,"resendMap to put: "+udpSendKey.getMsgSn());
                            resendMap.put(udpSendKey, value);
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "send() fail");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // Remove the resend entry once the message is acknowledged
    private void removeResend(UdpSendKey udpSendKey) {
        // Runs on the `mHandler` thread. A missing entry is only logged, which happens when the
        // ACK arrives after the loop already gave up.
        if(resendMap!=null){
            UdpSendValue udpSendValue = resendMap.get(udpSendKey);
            if(udpSendValue == null) {
                debugInfo(TAG, "udpSendValue is null,sn is : " + udpSendKey.getMsgSn());
            } else {
                debugInfo(TAG, "udpSendValue is not null,sn is : " + udpSendKey.getMsgSn());
                synchronized (resendMap) {
                    if(resendMap != null) {
                        debugInfo(TAG, "remove resend sn is : " + udpSendKey.getMsgSn() + " type is " + udpSendKey.getMsgType());
                        resendMap.remove(udpSendKey);
                    }
                }
            }
        }
    }

    // Resend the stored udp message for this key
    public void sendUdp(UdpSendKey udpSendKey) {
        // Resend path: reuses the stored bytes and passes the stored count, so the repeated send
        // does not schedule a second loop.
        UdpSendValue udpSendValue = resendMap.get(udpSendKey);
        if(udpSendValue!=null){
            sendUdp(udpSendKey.getMsgType(),udpSendKey.getMsgSn(),udpSendValue.getData(),udpSendValue.getResendInt());
        }else{
            debugInfo(TAG," not find sn is "+udpSendKey.getMsgSn() + " in map");
        }
    }

    /**
     * Entry point for a first send: count 0, which schedules the resend loop.
     */
    public void sendUdp(String msgType,int msgSn, byte[] data) {
        sendUdp(msgType, msgSn, data, 0);
    }


    // Parse Central Server response
    private void parseSyncRecvData(DatagramPacket packet) {
        // Reads the central-server reply straight from the raw bytes: the message number at offset
        // 10 and the body size at 20, both big-endian.
        debugInfo(TAG, "parseSyncRecvData(DatagramPacket)");
        if (packet.getLength() < 24) {
            return;
        }
        final byte[] data = packet.getData();
        short wMsgNub = ByteUtils.BigEndianToShort(data, 10);
        int dwDataSize = ByteUtils.BigEndianToInt(data, 20);

        // RESPONSE_SYNC needs a 12-byte body, so 36 bytes in all: the server ID at 24 and an
        // action bitmask at 28. Each granted action bit is added to `mActions`, then the first
        // lookup is chosen in the order message, OTA, control.
        if ((wMsgNub == MessageHEADER.RESPONSE_SYNC) && (dwDataSize == 12)) {
            if (packet.getLength() < 36) {
                return;
            }
            int pos = 24;
            mCentralServerId = ByteUtils.BigEndianToInt(data, pos);
            pos += 4; // Central Server ID

            mCentralActionId = ByteUtils.BigEndianToInt(data, pos);

            debugInfo(TAG, ">>>>>> RESPONSE_SYNC :");
            debugInfo(TAG, "\t   Central Server ID : " + mCentralServerId);
            debugInfo(TAG, "\t   Action ID : " + mCentralActionId);

            if ((mCentralActionId & MessageHEADER.ACTION_ID_MSG_SERVER) != 0){
                mActions |= MessageHEADER.ACTION_ID_MSG_SERVER;
            }
            if ((mCentralActionId & MessageHEADER.ACTION_ID_OTA_SERVER) != 0){
                mActions |= MessageHEADER.ACTION_ID_OTA_SERVER;
            }
            if ((mCentralActionId & MessageHEADER.ACTION_ID_CTRL_SERVER) != 0){
                mActions |= MessageHEADER.ACTION_ID_CTRL_SERVER;
            }

            if ((mCentralActionId & MessageHEADER.ACTION_ID_MSG_SERVER) != 0){
                serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CSERVER_SYNC_MSG_SERVER;
            } else
                if ((mCentralActionId & MessageHEADER.ACTION_ID_OTA_SERVER) != 0){
                serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CSERVER_SYNC_OTA_SERVER;
            } else
                if ((mCentralActionId & MessageHEADER.ACTION_ID_CTRL_SERVER) != 0){
                serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CSERVER_SYNC_CTRL_SERVER;
            }

            // With no control action granted the TCP path is switched off, so CONTROL traffic
            // stays on UDP.
            if ((mCentralActionId & MessageHEADER.ACTION_ID_CTRL_SERVER) == 0){
                ENABLE_TCP_CTRL_SERVER = false;
                debugInfo(TAG, "!!! Force turn-off ENABLE_TCP_CTRL_SERVER");
            }

        } else if (wMsgNub == MessageHEADER.RESPONSE_MSG) {
            // RESPONSE_MSG layout, 40 bytes minimum: server ID at 24, IP version at 28, four IPv4
            // bytes at 32 printed dotted (each masked with 0xFF, so byte -1 prints as 255), and
            // port at 36. Which server the address belongs to is decided by the current state, not
            // by the packet.
            if (packet.getLength() < 40) {
                return;
            }
            int pos = 24;
            int serverId = ByteUtils.BigEndianToInt(data, pos);
            pos += 4;

            int serverIpVersion = ByteUtils.BigEndianToInt(data, pos);
            pos += 4;

            String sIP = String.format("%d.%d.%d.%d", data[pos]&0xFF, data[pos + 1]&0xFF, data[pos + 2]&0xFF, data[pos + 3]&0xFF);
            pos += 4;

            int serverPort = ByteUtils.BigEndianToInt(data, pos);

            if (serviceStatus.ordinal() == MESSAGE_SERVICE_STATUS.STATUS_CSERVER_SYNC_MSG_SERVER.ordinal()) {
                debugInfo(TAG, ">>>>>> RESPONSE_MESSAGE :");
                debugInfo(TAG, "\t   Message Server ID : " + serverId);
                debugInfo(TAG, "\t   IPv4/IPv6 : " + serverIpVersion);
                debugInfo(TAG, "\t   Server IP : " + sIP);
                debugInfo(TAG, "\t   Server Port : " + serverPort);

                MsgServerIP = null;
                // With FIXED_MSG_SERVER the built-in address is stored and the reported one is
                // only logged.
                if (FIXED_MSG_SERVER) {
                    MsgServerIP = new String(FIXED_MSG_SERVER_IP);
                    MsgServerPort = FIXED_MSG_SERVER_PORT;
                } else {
                    MsgServerIP = new String(sIP);
                    MsgServerPort = serverPort;
                }

                // Clearing this bit before checking the others means each lookup runs once; when
                // none remain, the machine moves to message-server login.
                mActions &= ~MessageHEADER.ACTION_ID_MSG_SERVER;
                if ((mActions & MessageHEADER.ACTION_ID_OTA_SERVER) != 0){
                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CSERVER_SYNC_OTA_SERVER;
                } else
                    if ((mActions & MessageHEADER.ACTION_ID_CTRL_SERVER) != 0){
                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CSERVER_SYNC_CTRL_SERVER;
                } else {
                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_MSG_SERVER_AUTH;
                }

            } else if (serviceStatus.ordinal() == MESSAGE_SERVICE_STATUS.STATUS_CSERVER_SYNC_OTA_SERVER.ordinal()) {
                debugInfo(TAG, ">>>>>> RESPONSE_MESSAGE :");
                debugInfo(TAG, "\t   OTA Server ID : " + serverId);
                debugInfo(TAG, "\t   IPv4/IPv6 : " + serverIpVersion);
                debugInfo(TAG, "\t   Server IP : " + sIP);
                debugInfo(TAG, "\t   Server Port : " + serverPort);

                // OTA server is not filled

                mActions &= ~MessageHEADER.ACTION_ID_OTA_SERVER;
                // The OTA address is logged but not kept; only the pending bit is cleared before
                // picking the next lookup.
                if ((mActions & MessageHEADER.ACTION_ID_CTRL_SERVER) != 0){
                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CSERVER_SYNC_CTRL_SERVER;
                } else
                    if ((mActions & MessageHEADER.ACTION_ID_MSG_SERVER) != 0){
                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CSERVER_SYNC_MSG_SERVER;
                } else {
                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_MSG_SERVER_AUTH;
                }
            } else if (serviceStatus.ordinal() == MESSAGE_SERVICE_STATUS.STATUS_CSERVER_SYNC_CTRL_SERVER.ordinal()) {
                debugInfo(TAG, ">>>>>> RESPONSE_MESSAGE :");
                debugInfo(TAG, "\t   CTRL Server ID : " + serverId);
                debugInfo(TAG, "\t   IPv4/IPv6 : " + serverIpVersion);
                debugInfo(TAG, "\t   Server IP : " + sIP);
                debugInfo(TAG, "\t   Server Port : " + serverPort);

                // Kept for STATUS_START_TCP_SOCKET, which uses it unless FIXED_CTRL_SERVER is set.
                CtrlServerIP = new String(sIP);
                CtrlServerPort = serverPort;

                mActions &= ~MessageHEADER.ACTION_ID_CTRL_SERVER;
                if ((mActions & MessageHEADER.ACTION_ID_OTA_SERVER) != 0){
                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CSERVER_SYNC_OTA_SERVER;
                } else
                    if ((mActions & MessageHEADER.ACTION_ID_MSG_SERVER) != 0){
                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_CSERVER_SYNC_MSG_SERVER;
                } else {
                    serviceStatus = MESSAGE_SERVICE_STATUS.STATUS_MSG_SERVER_AUTH;
                }
            }
        } else {
            Log.e(TAG, ">>>>>> Wrong header info ...");
            Log.e(TAG, "msgNub : " + wMsgNub);
            Log.e(TAG, "dataSize : " + dwDataSize);
            Log.e(TAG, "packet.getLength() : " + packet.getLength());

            Log.e(TAG, ByteUtils.byteArrayToHexString(data));
        }
    }

    // Parse Message Server response
    private void parseMsgRecvData(DatagramPacket packet) {
        // Decodes a message-server packet: header, then an expected digest for SND checks, then a
        // bounds-checked body copy that is parsed as UTF-8 JSON into a `MessageBody`. Packets
        // shorter than the header are ignored.
        final byte[] data=packet.getData();
        final MessageHEADER header = new MessageHEADER(m_AuthID);
        int dataSize=header.size();
        if (packet.getLength() >=dataSize) {
            header.setBytes(data);
            if(m_AuthID != 0) { // Expected MD5 of incoming messages
                // The tag is masked to 16 unsigned bits before formatting, so a tag read as -1
                // becomes 65535, while `stitchData` formats `wMsgTag` as it stands; the rest of
                // the digest input is the same decimal-plus-hex form.
                int tag = header.wMsgTag & 0xFFFF;
                String md5_Str = String.format(Locale.US, "%d%02x%02x%02x%02x%02x%02x%02x%02x", tag,
                        header.bAuthID[0], header.bAuthID[1], header.bAuthID[2], header.bAuthID[3],
                        header.bAuthID[4], header.bAuthID[5], header.bAuthID[6], header.bAuthID[7]);
                recvMD5 = ByteUtils.getMD5String(md5_Str);
                Debug(TAG, "parseMsgRecvData() recvMD5 : " + recvMD5);
            }

            printHeader(header);

            // The declared body length must fit in the bytes actually received after the header; a
            // negative or oversized value drops the packet before `arraycopy` could fail.
            if (header.dwDataSize < 0 || header.dwDataSize > packet.getLength() - dataSize) {
                Log.e(TAG, "MSG Server: Wrong data size " + header.dwDataSize + " !!!!");
                header.bytes=null;
                header.bAuthID=null;
                return;
            }

            byte[] body=new byte[header.dwDataSize];
            System.arraycopy(data, dataSize, body, 0, body.length);

            try {
                String bodyStr=new String(body, "UTF-8");
                debugInfo(TAG, "parseMsgRecvData() RECV json : "+bodyStr);
                parseMessage(new MessageBody(bodyStr));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        header.bytes=null;
        header.bAuthID=null;
    }

    public String GetMemberId() {
        return member_id;
    }

    public int GetMemberIdNumber() {
        return member_num;
    }

    public String getGroupID() {
        return group_id;
    }

    /**
     * `member_pwd` is created on demand, seeded with this account's own ID and password. A member
     * with no stored password is given a fixed default string, which is stored and returned, so
     * this call grows the map the password state counts.
     */
    public String GetMemberPwd(String member_id) {
        Debug(TAG, "@@@ GetMemberPwd - Create");

        if (member_pwd == null) {
            Debug(TAG, "Create ...");
            member_pwd = new JSONObject();
            try {
                member_pwd.put(MessageServiceApi.getId(), MessageServiceApi.getPwd());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            if (member_pwd.has(member_id)) {
                Debug(TAG, "GetMemberPwd: found " + member_id + "'s PWD");
                return member_pwd.getString(member_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Debug(TAG, "GetMemberPwd: Not found " + member_id + "'s PWD");
        try {
            member_pwd.put(member_id, "123456");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String("123456");
    }

    /**
     * Replaces any earlier value; each new member ID raises `member_pwd.length()`, which
     * STATUS_GET_MEMBER_PWD compares with `member_num`.
     */
    public void SetMemberPWD(String member_id, String pwd) {
        Debug(TAG, "@@@ SetMemberPWD -");
        if (member_pwd == null) {
            Debug(TAG, "Create ...");
            member_pwd = new JSONObject();
            try {
                member_pwd.put(MessageServiceApi.getId(), MessageServiceApi.getPwd());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            if (member_pwd.has(member_id)) {
                member_pwd.remove(member_id);
            }
            member_pwd.put(member_id, pwd);
            Debug(TAG, "SetMemberPWD: " + member_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole ID-to-password map as JSON text, creating it the same way as above if
     * needed.
     */
    public String GetMemberPwd() {
        Debug(TAG, "@@@ GetMemberPwd");

        if (member_pwd == null) {
            Debug(TAG, "Create ...");
            member_pwd = new JSONObject();
            try {
                member_pwd.put(MessageServiceApi.getId(), MessageServiceApi.getPwd());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Debug(TAG, "GetMemberPwd: " + member_pwd.length() + " entries");
        return member_pwd.toString();
    }

    /**
     * Matching is case-insensitive; an ID already present returns true without changes. A new ID
     * is appended to `member_id` and `mToList`, while `member_num` stays as the server reported
     * it. Returns false only when `member_id` is not a JSON array.
     */
    public boolean AddMemberId(String id) {
        Debug(TAG, "@@@ AddMemberId - " + id);

        try {
            JSONArray jsArray = new JSONArray(member_id);
            for (int i=0; i<jsArray.length(); i++) {
                if (jsArray.getString(i).equalsIgnoreCase(id)) { // Already in
                    return true;
                }
            }

            jsArray.put(id);
            member_id = null;
            member_id = jsArray.toString();
            addToList(id);
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Drops every case-insensitive match from `member_id` but only the first exact match from
     * `mToList`. Callers get false on every path.
     */
    public boolean RemoveMemberId(String id) {
        Debug(TAG, "@@@ RemoveMemberId - " + id);

        try {
            JSONArray jsArray = new JSONArray(member_id);
            JSONArray newArray = new JSONArray();
            for (int i=0; i<jsArray.length(); i++) {
                if (!jsArray.getString(i).equalsIgnoreCase(id)) {
                    newArray.put(jsArray.getString(i));
                }
            }

            member_id = null;
            member_id = newArray.toString();
            removeToList(id);
            Debug(TAG, "@@@ new Member IDs - " + member_id);
            return false;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Always clears first, so null or empty input leaves no members and a count of 0. Otherwise it
     * stores the text and count and rebuilds `mToList` from it, excluding this account.
     */
    private void SetMemberID(String member_ids, int members) {
        member_id = null;
        member_num = 0;

        if (member_ids == null || member_ids.isEmpty()) {
            return ;
        }

        try {
            member_id = new String(member_ids.getBytes("UTF-8"));
            member_num = members;
            addToList(MessageServiceApi.getId(), member_id);
            Debug(TAG, "@@@ UDPSocket.SetMemberID - Member ID: " + member_id + ", Total member number: " + member_num);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ;
    }

    /**
     * Appends one raw recipient string; null is ignored, and duplicates are kept.
     */
    public void AddMemberInfoToList(String deviceInfo) {
        if (deviceInfo != null) {
            Debug(TAG, "@@@ UDPSocket.AddMemberInfoToList - ID: " + deviceInfo);
            addToList(deviceInfo);
        }
    }

    /**
     * Overwrites both the ID and count directly, without the parsing that CONF_ACK replies get.
     */
    public void SetGroupID(String groupId, int num) {
        try {
            group_id = null;
            group_id = new String(groupId.getBytes("UTF-8"));
            group_num =num;
            Debug(TAG, "@@@ UDPSocket.SetGroupID - First Group ID: " + group_id + ", Total GID number: " + group_num);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so callers on different threads get distinct values. The first call returns 1;
     * at `Integer.MAX_VALUE` the next call returns 1 instead of overflowing.
     */
    public synchronized int getSyncIndex() {
        if (SyncIndex >= Integer.MAX_VALUE ) {
            SyncIndex = 1;
        } else {
            SyncIndex++;
        }
        return SyncIndex;
    }

    /**
     * Same wrap rule; after AUT_ACK the first call returns `snd_last_sn` + 1.
     */
    public synchronized int getMsgSendSN() {
        if (MsgSendSN >= Integer.MAX_VALUE ) {
            MsgSendSN = 1;
        } else {
            MsgSendSN++;
        }
        return MsgSendSN;
    }

    /**
     * No duplicate check, so the same ID can appear more than once and goes out more than once in
     * `msg_to`.
     */
    public void addToList(String deviceInfo) {
        if (deviceInfo == null || deviceInfo.isEmpty()) {
            return ;
        } else {
            Debug(TAG, "Add " + deviceInfo);
            mToList.add(deviceInfo);
        }
    }

    public void removeToList() {
        debugInfo(TAG, "!!!! removeToList - Clean");
        mToList.clear();
    }

    /**
     * `ArrayList.remove(Object)` removes only the first entry equal to the string, with case
     * mattering, unlike the case-insensitive member checks.
     */
    public void removeToList(String deviceInfo) {
        debugInfo(TAG, "!!!! removeToList - " + deviceInfo);
        mToList.remove(deviceInfo);
    }

    /**
     * Leaves exactly one default recipient.
     */
    public void setDevID(String devID) {
        removeToList();
        addToList(devID);
    }

    public void addToList(ArrayList<String> array) {
        if (array != null && array.size() > 0) {
            this.mToList.addAll(array);
        }
    }

    // Replace the target list with the given member IDs, skipping selfId
    public void addToList(String selfId, String ID) {

        // The JSON is parsed before the list is cleared, so invalid text leaves `mToList`
        // unchanged; with valid text the list is replaced. `selfId` matches are case-insensitive,
        // and a null `selfId` excludes nothing.
        if(ID == null || ID.isEmpty()) {
            return;
        }

        try {
            JSONArray jsArray = new JSONArray(ID);
            Debug(TAG, "Add " + ID);
            removeToList();
            for (int i=0; i<jsArray.length(); i++) {
                if (!jsArray.getString(i).equalsIgnoreCase(selfId)) {
                    mToList.add(jsArray.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Debug(TAG, "New ToList = " + getFromList_JSONArray());
    }

    /**
     * Walks the list counting down; out-of-range positions, including negatives, return null.
     */
    public String getFromList(int position) {
        for (String str : this.mToList) {
            if (position == 0) {
                return str;
            }
            position--;
        }
        return null;
    }

    /**
     * JSON array text of the current recipients, in list order with duplicates kept; the senders
     * parse it back into `msg_to`.
     */
    public String getFromList_string() {
        JSONArray array = new JSONArray();
        for (String str : this.mToList) {
            Debug(TAG, str);
            array.put(str);
        }
        return array.toString();
    }

    public JSONArray getFromList_JSONArray() {
        JSONArray array = new JSONArray();
        for (String str : this.mToList) {
            array.put(str);
        }
        return array;
    }

    public void closeSocket() {
        // Sets the stop flag and closes the socket, which wakes a blocked `receive`. The status
        // loop exits after its current sleep, and queued sends find a null socket and return.
        stopMsgServiceThread = true;
        if (socket != null) {
            socket.close();
            socket =null;
        }
    }
}
