/*
 * Keeps one TCP connection to a control server, logs in, and exchanges frames made of a 32-byte
 * binary header and a JSON body. init starts two background threads. A status thread runs the
 * connection state machine from DISCONN through RECONNECT and CTRL_SERVER_AUTH to CONNECT, opening
 * the socket and sending the AUT login. A receive thread rebuilds whole frames from the socket and
 * passes each one to parseMsgRecvData and then parseMessage. An AUT_ACK reply sets m_AuthID, which
 * the SND senders require; received events go out as Intent broadcasts. Outgoing frames built by
 * SendAUT, SendACK and the Send overloads are written in call order by a single-thread executor.
 * All of these threads share serviceStatus, the socket and streams, m_AuthID, RecvMD5 and sendSN.
 */
package com.pelvavik.phone.message;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPSocket {

    private final String FIXED_CTRL_SERVER_IP = "203.0.113.10";
    private final int FIXED_CTRL_SERVER_PORT = 7501;

    /**
     * When true, the constructor ignores the address passed in and uses the two fixed constants
     * above.
     */
    private boolean FIXED_CTRL_SERVER = false;
    public  String  CtrlServerIP;
    public  int     CtrlServerPort;

    public int                          CtrlServerID;
    /**
     * Written by the status thread, the receive thread, the send executor and SetAccountInfo, and
     * read by the status thread once per tick; volatile makes each write visible to the other
     * threads.
     */
    private volatile MessageDefine.CONTROL_SERVICE_STATUS  serviceStatus;
    /**
     * A single worker runs every queued frame write, so frames are written in the order
     * Send(byte[]) was called and never interleave on the stream.
     */
    private ExecutorService             tcpThreadExecutor = null;
    private Context                     mContext = null;
    /**
     * Both background loops stop once this is true; it is set only by closeSocket, and neither
     * that method nor init sets it back.
     */
    public boolean                      stopCtrlServiceThread;
    private DataInputStream             dataInStream = null;
    private DataOutputStream            dataOutStream = null;
    private Socket                      socket = null;

    /**
     * Reset to 0 on each reconnect, replaced by the server's snd_last_sn when AUT_ACK arrives, and
     * advanced by getMsgSendSN.
     */
    private int                 sendSN = 0;
    private Thread              runStatus;
    private Thread              recvThread;
    private static final String TAG = "Msg Service/TCPSocket";
    private String              appId = null;
    private String              appPassword = null;
    private String              device_id = null;
    private String              group_id = null;
    /**
     * Starts at -1, which passes the status thread's zero check; connecting is still blocked until
     * SetGroupID supplies a non-empty group_id.
     */
    private int                 group_num = -1;
    private String              member_id = null;
    private int                 member_num = 0;
    /**
     * Holds one frame at a time: the 32-byte header plus a body of at most 992 bytes. The receive
     * thread drops any header whose body length would not fit.
     */
    private byte[]              recvBuf = new byte[1024];
    /**
     * Default recipients for outgoing SND messages; Send uses it when the caller passes no
     * to_list. Duplicates are allowed.
     */
    private ArrayList<String>   mToList = new ArrayList<String>();

    /**
     * Zero means not logged in. It gates the SND senders through CheckAuth, is cleared on
     * reconnect and by SendAUT, and is set from the aut_id of a successful AUT_ACK.
     */
    public long m_AuthID;
    /**
     * Expected msg_aut for the frame being handled. parseMsgRecvData computes it from that frame's
     * header, and parseMessage checks it and then clears it, so each value covers one frame.
     */
    private String RecvMD5;

    /**
     * Length of the CONNECT-state counter cycle. The counter counts 0 to 60 and wraps, so at one
     * pass per second the socket is checked about every 61 seconds.
     */
    private static final byte QUERY_PERIOD = 60;

    /**
     * Threads are already running when the constructor returns. The status thread moves from
     * DISCONN to RECONNECT at once, then waits there until account, group and member info are set.
     */
    public TCPSocket(Context context, String server_ip, int server_port) {

        stopCtrlServiceThread = false;

        CtrlServerIP = null;
        CtrlServerPort = 0;

        m_AuthID = 0;
        CtrlServerID = 0;
        serviceStatus = MessageDefine.CONTROL_SERVICE_STATUS.STATUS_DISCONN;
        RecvMD5 = null;

        // If no fixed server is chosen and server_ip is null or empty, the address stays null and
        // port 0, and newTcpSocket will refuse to connect.
        if (FIXED_CTRL_SERVER) {
            CtrlServerIP = null;
            CtrlServerIP = FIXED_CTRL_SERVER_IP;
            CtrlServerPort = FIXED_CTRL_SERVER_PORT;
        } else if ((server_ip != null) && (!server_ip.isEmpty())) {
            CtrlServerIP = null;
            CtrlServerIP = new String(server_ip.getBytes());
            CtrlServerPort = server_port;
        }

        // Must come after the fields above are set, because the threads it starts read
        // serviceStatus and the address right away.
        init(context);

        Log.w(TAG,"Start with ip & port: IP = " + CtrlServerIP + ", Port = " + CtrlServerPort);

    }

    private void Debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    private void Debug_Info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * The SND senders check this and skip sending, with no error, while it is false. SendAUT and
     * SendACK do not check it.
     */
    private boolean CheckAuth() {
        return 0 != m_AuthID;
    }

    ///////////////////////////////////////////////////////
    // Receive Buffer
    ///////////////////////////////////////////////////////
    private void RecvBuffer() {
        // Receive loop. It waits for a socket, gathers one complete frame into recvBuf, parses it
        // on this same thread, and then starts on the next frame.
        recvThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The four-byte prefix every frame must begin with; bytes are matched against it
                // one at a time to find where a frame starts.
                final byte[] szHead = {0, 0x20, 0x00, 0x15};

                while (!stopCtrlServiceThread) {
                    Debug_Info(TAG,">>>>>> RecvBuffer: ");

                    // Before the status thread has opened a connection, this loop only polls once
                    // a second.
                    if ((socket == null) || (!socket.isConnected()) || (null == dataInStream)) {
                        sleep(1000);
                        continue;
                    }

                    // Per-frame state: recvLen counts bytes gathered into recvBuf so far, and
                    // msgBodyLength is filled in once the header is complete.
                    boolean endFill = false;
                    boolean disconnected = false;
                    int recvLen = 0;
                    int msgBodyLength = 0;

                    // The value of recvLen picks the phase: below 4 it matches the prefix byte by
                    // byte, below 32 it reads the rest of the header, and below 32 plus the body
                    // length it reads the body.
                    while ((!endFill) && (!disconnected)) {
                        try {
                            // Wait for new data
                            while (dataInStream.available() <= 0) {
                                sleep(1000);
                                if (stopCtrlServiceThread || (null == socket) || (!socket.isConnected())) {
                                    serviceStatus = MessageDefine.CONTROL_SERVICE_STATUS.STATUS_DISCONN;
                                    disconnected = true;
                                    break;
                                }
                            }

                            if (disconnected) {
                                break;
                            }

                            // Reading one byte at a time lets the scan resync in the middle of a
                            // stream. On a mismatch the gathered bytes are thrown away, and the
                            // scan restarts at the first prefix byte.
                            if (recvLen < 4) {
                                if (1 == dataInStream.read(recvBuf, recvLen, 1)) {
                                    if (recvBuf[recvLen] != szHead[recvLen]) {
                                        Debug_Info(TAG, "Header No." + recvLen + " is wrong, " + recvBuf[recvLen]);
                                        // A wrong byte that equals the first prefix byte is kept
                                        // as a new start: it moves to recvBuf[0], recvLen becomes
                                        // 0 and the increment below makes it 1. For example, after
                                        // matching two bytes, a third byte equal to szHead[0]
                                        // resumes the match at offset 1.
                                        if (recvBuf[recvLen] == szHead[0]) {
                                            recvBuf[0] = recvBuf[recvLen];
                                            recvLen = 0;
                                        } else {
                                            // Any other wrong byte restarts the scan. The continue
                                            // skips the increment below, so the next byte is
                                            // compared against szHead[0].
                                            recvLen = 0;
                                            sleep(1);
                                            continue;
                                        }
                                    }

                                    Debug_Info(TAG, "offset: " + recvLen);
                                    recvLen += 1;
                                }
                                sleep(1);
                            } else if (recvLen < 32) {
                                // 32-byte header; the body length is big-endian at offset 20
                                int n = dataInStream.read(recvBuf, recvLen, 32 - recvLen);
                                // A short read is fine; recvLen moves by what arrived, and the
                                // next pass asks only for the bytes still missing.
                                if (n > 0) {
                                    recvLen += n;
                                    Debug_Info(TAG,"offset = " + recvLen);
                                    if (recvLen == 32) {
                                        msgBodyLength = 0;
                                        // Decodes bytes 20 to 23 with the most significant byte
                                        // first. For example, 00 00 01 2C gives 0x12C = 300, so
                                        // the full frame is 332 bytes.
                                        for (int i = 0; i < 4; i++) {
                                            msgBodyLength += (((int) (recvBuf[20 + i]) & 0xff) << (8 * (3 - i)));
                                        }
                                        Debug_Info(TAG,"msgBodyLength = " + msgBodyLength);
                                        // A negative length (top bit set) or a body over 992 bytes
                                        // would not fit in recvBuf; the header is dropped and the
                                        // prefix scan starts again.
                                        if ((msgBodyLength < 0) || (msgBodyLength > recvBuf.length - 32)) {
                                            Log.e(TAG, "Invalid msgBodyLength: " + msgBodyLength);
                                            msgBodyLength = 0;
                                            recvLen = 0;
                                        }
                                        continue;
                                    }
                                } else {
                                    sleep(1000);
                                    continue;
                                }
                            } else if (recvLen < (32 + msgBodyLength)) {
                                // Asks for at most the bytes left in this frame, so bytes of the
                                // next frame stay in the stream for the next loop.
                                int n = dataInStream.read(recvBuf, recvLen, 32 + msgBodyLength - recvLen);
                                if (n > 0) {
                                    recvLen += n;
                                    Debug_Info(TAG,"offset = " + recvLen);
                                    // The frame is complete only when exactly header plus body
                                    // bytes are in recvBuf; only then is it handed to the parser.
                                    if (recvLen == (32 + msgBodyLength)) {
                                        endFill = true;
                                        continue;
                                    }
                                } else {
                                    sleep(1000);
                                    continue;
                                }
                            }
                            sleep(1);
                        } catch (IOException e) {
                            // A read failure drops the partial frame and ends this attempt; the
                            // outer loop then waits for the status thread to provide a connected
                            // socket again.
                            Log.e(TAG, "--E-- IOException: dataInStream.read !!\n");
                            sleep(1000);
                            disconnected = true;
                        }
                    }
                    // recvBuf is parsed before the next frame is read into it, so the parser never
                    // sees a buffer being overwritten.
                    if (endFill) {
                        parseMsgRecvData(recvBuf);
                    }
                    sleep(100);
                }
                Debug_Info(TAG, "recvThread is end...");
            }
        });
        recvThread.start();
    }


    ///////////////////////////////////////////////////////
    // TCPSocket status
    ///////////////////////////////////////////////////////
    private void RunStatusThread() {
        // Status loop. Each pass, about one second apart, drops a socket that is no longer
        // connected and then takes one step of the state machine on serviceStatus.
        runStatus = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        int aut_count = 0;  // Use for AUTH waiting Count-down
                        // Starts at a value no real state has, so the first pass always logs the
                        // current state.
                        MessageDefine.CONTROL_SERVICE_STATUS dummy_status = MessageDefine.CONTROL_SERVICE_STATUS.MAX_MESSAGE_SERVICE_STATUS;

                        while (!stopCtrlServiceThread) {

                            // A socket that reports not connected is closed and set to null, so
                            // the CONNECT and AUTH checks below send the state back to RECONNECT.
                            if ((socket == null) || (!socket.isConnected())) {
                                if (socket != null) {
                                    try {
                                        Log.e(TAG, "socket closing ...");
                                        socket.close();
                                    } catch (IOException e) {
                                    }
                                    socket = null;
                                }
                            }

                            // for debug
                            if (dummy_status != serviceStatus) {
                                // Logs each state change once, as the old and new state.
                                Log.w(TAG,"@@@ STAUS CHANGE " + dummy_status + " -> " + serviceStatus);
                                dummy_status = serviceStatus;
                            }

                            switch (serviceStatus) {
                                // Moves to RECONNECT on this pass; the reconnect itself happens
                                // one tick later.
                                case STATUS_DISCONN: {
                                    Log.e(TAG, "STATUS_DISCONN:");
                                    serviceStatus = MessageDefine.CONTROL_SERVICE_STATUS.STATUS_RECONNECT;
                                }
                                break;

                                case STATUS_RECONNECT: {
                                    Log.e(TAG, "STATUS_RECONNECT:");

                                    // check if service account info is configure
                                    if ((appId == null) || (appPassword == null) || (appId.isEmpty()) || (appPassword.isEmpty())) {
                                        // Without account info, the loop waits here each second;
                                        // continue skips the shared sleep at the bottom because
                                        // this branch sleeps by itself.
                                        Log.e(TAG, "No account info !!!");
                                        sleep(1000);
                                        continue;
                                    }

                                    // check if group info is configure
                                    if ((group_id == null) || group_id.isEmpty() || (0 == group_num)) {
                                        // A group_num of 0, which SetGroupID sets when given an
                                        // empty group, also blocks connecting.
                                        Log.e(TAG, "No Group Info info !!!");
                                        sleep(1000);
                                        continue;
                                    }

                                    // check if member info is configure
                                    if ((member_id == null) || (member_id.isEmpty()) || (0 == member_num)) {
                                        // The member list is needed too, so SetMemberID must have
                                        // run with a non-empty id and a non-zero count.
                                        Log.e(TAG, "No member ID Info info !!!");
                                        sleep(1000);
                                        continue;
                                    }

                                    // Login and sequence state is cleared before the new socket
                                    // opens, so the SND senders stay blocked until a fresh AUT_ACK
                                    // arrives.
                                    m_AuthID = 0;
                                    sendSN = 0;
                                    // When the socket cannot be set up, the state stays RECONNECT
                                    // and the attempt is repeated on the next pass.
                                    if (newTcpSocket() == true) {
                                        serviceStatus = MessageDefine.CONTROL_SERVICE_STATUS.STATUS_CTRL_SERVER_AUTH;
                                    }
                                    aut_count = 0;

                                }
                                break;

                                case STATUS_CTRL_SERVER_AUTH: {
                                    // AUT is sent only when the counter is 0. The counter then
                                    // counts to 5000 and wraps, so with no AUT_ACK the login is
                                    // resent about every 5001 seconds.
                                    if (aut_count == 0) {
                                        // If the connection dropped before login, the state goes
                                        // back to RECONNECT at once, with no AUT sent.
                                        if ((socket == null) || (!socket.isConnected())) {
                                            serviceStatus = MessageDefine.CONTROL_SERVICE_STATUS.STATUS_RECONNECT;
                                            Log.e(TAG,"STATUS_CTRL_SERVER_AUTH: Socket is null");
                                            sleep(1);
                                            aut_count = 0;
                                            continue;
                                        }
                                        SendAUT();
                                    }

                                    // waiting for server's respond.
                                    if (aut_count < 5000) {
                                        // While waiting here, parseMessage on the receive thread
                                        // moves the state to CONNECT or back to RECONNECT when the
                                        // reply comes.
                                        aut_count++;
                                    } else {
                                        aut_count = 0;
                                    }
                                }
                                break;

                                case STATUS_CONNECT: {
                                    // The socket is checked only on passes where the counter is 0.
                                    // The counter carries over from the AUTH wait, so the first
                                    // check may come later than QUERY_PERIOD.
                                    if ((aut_count == 0) && ((socket == null) || (!socket.isConnected()))) {
                                        serviceStatus = MessageDefine.CONTROL_SERVICE_STATUS.STATUS_RECONNECT;
                                        continue;
                                    }
                                    // Counts passes from 0 to QUERY_PERIOD and wraps, which sets
                                    // the spacing of the socket check above.
                                    if (aut_count < QUERY_PERIOD) {
                                        aut_count++;
                                    } else {
                                        aut_count = 0;
                                    }
                                }
                                break;

                                default:
                                    // status unknown
                                    break;
                            }
                            // Sets the one-second pace for every state that does not continue
                            // early.
                            sleep(1000);
                        }
                        // Leaves the status at RECONNECT when the loop ends after closeSocket.
                        serviceStatus = MessageDefine.CONTROL_SERVICE_STATUS.STATUS_RECONNECT;
                    }
                }
        );
        runStatus.start();
    }

    /**
     * Reads the frame header into a MessageHEADER, computes the auth hash expected for this frame
     * if logged in, and dispatches the JSON body when its size fits in the buffer.
     */
    private void parseMsgRecvData(byte[] recvBuf) {
        MessageBody recvMsgBody;
        MessageHEADER RecvMsgHeader = new MessageHEADER(m_AuthID);

        if (recvBuf.length >= RecvMsgHeader.size()) {
            RecvMsgHeader.setBytes(recvBuf);

            // Taken from the decoded header, not from the receive loop's own length; the range
            // check below guards the copy.
            int dataSize = RecvMsgHeader.dwDataSize;

            if (m_AuthID != 0) {
                // Masks to the low 16 bits so the tag is printed unsigned; for example, a tag held
                // as -2 becomes 65534.
                int tmp = RecvMsgHeader.wMsgTag & 0xffff;
                String md5Str = String.format(Locale.US, "%d%02x%02x%02x%02x%02x%02x%02x%02x",
                        tmp,
                        RecvMsgHeader.bAuthID[0],
                        RecvMsgHeader.bAuthID[1],
                        RecvMsgHeader.bAuthID[2],
                        RecvMsgHeader.bAuthID[3],
                        RecvMsgHeader.bAuthID[4],
                        RecvMsgHeader.bAuthID[5],
                        RecvMsgHeader.bAuthID[6],
                        RecvMsgHeader.bAuthID[7]);
                // The hash input is the decimal tag followed by the eight auth-id bytes as two hex
                // digits each. For example, tag 5 and bytes 01 to 08 give "50102030405060708".
                RecvMD5 = ByteUtils.getMD5String(md5Str);
                Debug(TAG, ">>>>>> RecvMD5 : " + RecvMD5);
            }

            printHeader(RecvMsgHeader);

            // A body size of zero, or one larger than the space after the header, is ignored, and
            // the frame yields no message.
            if ((dataSize > 0) && (dataSize <= recvBuf.length - RecvMsgHeader.size())) {
                String jsonString = null;
                byte[] message = new byte[dataSize];
                System.arraycopy(recvBuf, RecvMsgHeader.size(), message, 0, dataSize - 1);
                try {
                    jsonString = new String(message, "UTF-8");
                    Debug_Info(TAG, ">>>>>> RECV json : " + jsonString);
                    // The decoded JSON is wrapped in a MessageBody and handed to parseMessage on
                    // this receive thread.
                    recvMsgBody = new MessageBody(jsonString);
                    parseMessage(recvMsgBody);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes any old socket and streams, then opens a new connection to
     * CtrlServerIP:CtrlServerPort. It returns false when no address is set or when the address is
     * rejected as illegal.
     */
    private boolean newTcpSocket() {
        boolean ret = false;

        // A port of 0 counts as not set up, just like a null or empty address.
        if ((CtrlServerIP != null) && (!CtrlServerIP.isEmpty()) && (CtrlServerPort != 0)) {
            Debug(TAG, "##### newTcpSocket -");

            // The old socket and both streams are closed and set to null first, so other threads
            // never use an old stream with a new socket.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
                socket = null;
            }

            if (dataInStream != null) {
                try {
                    dataInStream.close();
                } catch (final IOException e) {
                }
                dataInStream = null;
            }

            if (dataOutStream != null) {
                try {
                    dataOutStream.close();
                } catch (final IOException e) {
                }
                dataOutStream = null;
            }

            try {
                socket = null;
                // Connecting blocks the status thread until it succeeds or fails.
                socket = new Socket(CtrlServerIP, CtrlServerPort);
                // Keepalive helps detect a dead peer. No-delay sends small frames right away
                // without merging them, and the receive buffer size is only a request to the
                // platform.
                socket.setKeepAlive(true);
                socket.setTcpNoDelay(true);
                socket.setReceiveBufferSize(2048);
                // Once these streams exist, the receive thread's wait ends and the executor can
                // write.
                dataInStream = new DataInputStream(socket.getInputStream());
                dataOutStream = new DataOutputStream(socket.getOutputStream());
            } catch (final IOException ex) {
                Log.e(TAG,"@@@ --E-- Socket connect is failed !!!!");
            } catch (final IllegalArgumentException e) {
                Log.e(TAG,"@@@ --E-- Socket: Illegal Argument !!!!");
                return false;
            }
            ret = true;
            System.gc();
        } else {
            Log.e(TAG,"@@@ --E-- newTcpSocket: No Control Server IP");
            ret = false;
        }

        return ret;
    }

    /**
     * Routes a decoded message by msg_op, ignoring case: AUT_ACK finishes login, SND_ACK and SND
     * are broadcast, and any other op is ignored. RecvMD5 is cleared on every path.
     */
    private void parseMessage(MessageBody msg) {
        Debug_Info(TAG, "=== Receive MSG Operation : " + msg.msg_op + " ===");
        if (msg.msg_op.equalsIgnoreCase("AUT_ACK")) {
            // Any aut_sts other than 1 means login failed; the state goes back to RECONNECT, which
            // opens a new socket and sends AUT again.
            if (1 != msg.aut_sts) {
                Log.e(TAG,"AUT Fail");
                serviceStatus = MessageDefine.CONTROL_SERVICE_STATUS.STATUS_RECONNECT;
                RecvMD5 = null;
                return;
            }

            // The first two characters of aut_id are dropped and the rest read as hex. An
            // odd-length remainder gets a leading 0 so digits pair into bytes; for example, 1a2b3
            // becomes 01a2b3, giving the bytes 01 a2 b3.
            msg.aut_id = msg.aut_id.substring(2);
            if ((msg.aut_id.length() % 2) == 1) {
                msg.aut_id = "0" + msg.aut_id;
            }
            byte[] baAut = ByteUtils.hexStringToByteArray(msg.aut_id);
            long aut_id_number = ByteUtils.ByteArrayToLong(baAut);
            Debug(TAG, "Parse aut_id_number " + aut_id_number);
            m_AuthID = aut_id_number;
            // Sequence numbers go on from the server's last one, so the next getMsgSendSN returns
            // snd_last_sn plus 1.
            sendSN = msg.snd_last_sn;

            Debug_Info(TAG,"sendSN = " + sendSN);

            // Moving to CONNECT starts the periodic socket check in the status thread.
            if (serviceStatus != MessageDefine.CONTROL_SERVICE_STATUS.STATUS_CONNECT) {
                serviceStatus = MessageDefine.CONTROL_SERVICE_STATUS.STATUS_CONNECT;
            }
        }
        else if (msg.msg_op.equalsIgnoreCase("SND_ACK")){
            // Message sent;
            Debug_Info(TAG, "MSG REPORT : " + msg.msg_type);
            // The Intent action is this literal string; receivers must register for exactly this
            // text.
            sendReport("MessageDefine.SEND", msg.toString(), msg.msg_sn);
        } else if (msg.msg_op.equalsIgnoreCase("SND")) {

            // A SND frame is accepted only if its msg_aut matches the hash computed from its own
            // header. Before login RecvMD5 is null, so every SND is rejected.
            if (!msg.msg_aut.equals(RecvMD5)) {
                Log.e(TAG,"MD5 error");
                Log.e(TAG,"1: " + RecvMD5);
                Log.e(TAG,"-: " + msg.msg_aut);
                RecvMD5 = null;
                return;
            } else {
                sendReport("MessageDefine.MSG_PUSH", msg.toString(), msg.msg_sn);
            }
        }
        // Cleared so a hash computed for one frame can never validate a later one.
        RecvMD5 = null;
    }

    private void printBytes(byte[] src) {
    }

    /**
     * Logs each header field next to its raw bytes: 2-byte fields at offsets 0 to 15, token at 16
     * to 19, data size at 20 to 23, and auth id at 24 to 31. These offsets match what the receive
     * loop parses.
     */
    private void printHeader(MessageHEADER head) {
        byte[] tmp = head.getBytes();
        Log.d(TAG,"Message Header - " + head.wHeadSize + " wHeadSize : " + String.format("%02X %02X", tmp[0], tmp[1]));
        Log.d(TAG,"Message Header - " + head.wProType + " wProType : " + String.format("%02X %02X", tmp[2], tmp[3]));
        Log.d(TAG,"Message Header - " + head.wDevType + " wDevType : " + String.format("%02X %02X", tmp[4], tmp[5]));
        Log.d(TAG,"Message Header - " + head.wVersion + " wVersion : " + String.format("%02X %02X", tmp[6], tmp[7]));
        Log.d(TAG,"Message Header - " + head.wMsgType + " wMsgType : " + String.format("%02X %02X", tmp[8], tmp[9]));
        Log.d(TAG,"Message Header - " + head.wMsgNub + " wMsgNub : " + String.format("%02X %02X", tmp[10], tmp[11]));
        Log.d(TAG,"Message Header - " + head.wMsgAck + " wMsgAck : " + String.format("%02X %02X", tmp[12], tmp[13]));
        Log.d(TAG,"Message Header - " + head.wMsgTag + " wMsgTag : " + String.format("%02X %02X", tmp[14], tmp[15]));
        Log.d(TAG,"Message Header - " + head.dwMsgToken + " dwMsgToken : " + String.format(Locale.US, "%02X %02X %02X %02X", tmp[16], tmp[17], tmp[18], tmp[19]));
        Log.d(TAG,"Message Header - " + head.dwDataSize + " dwDataSize : " + String.format(Locale.US, "%02X %02X %02X %02X", tmp[20], tmp[21], tmp[22], tmp[23]));
        Log.d(TAG,"Message Header -  bAuthID : " + String.format(Locale.US, "%02X %02X %02X %02X %02X %02X %02X %02X", tmp[24], tmp[25], tmp[26], tmp[27], tmp[28], tmp[29], tmp[30], tmp[31]));
    }

    /**
     * An interrupt is logged and swallowed, so interrupting a background thread does not end its
     * loop; only stopCtrlServiceThread does.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops both background threads and then closes the streams and socket. The executor is left
     * running, so a queued write may still find the socket already closed.
     */
    public void closeSocket() {
        Debug_Info(TAG, "@@@ closeSocket ...");
        // Both loops see this within about a second of sleep, but the status thread may first
        // finish a connect that blocks.
        stopCtrlServiceThread = true;

        // Joining before closing the streams means neither loop is reading or swapping the socket
        // while it is torn down here.
        if (runStatus != null) {
            try {
                runStatus.join();
            } catch (InterruptedException e) {
            }
        }
        runStatus = null;

        if (recvThread != null) {
            try {
                recvThread.join();
            } catch (InterruptedException e) {
            }
        }
        runStatus = null;

        // Closed in the same order newTcpSocket uses; each close error is ignored, and each
        // reference is set to null.
        if (dataInStream != null) {
            try {
                dataInStream.close();
            } catch (IOException e) {
            }
            dataInStream = null;
        }

        if (dataOutStream != null) {
            try {
                dataOutStream.close();
            } catch (IOException e) {
            }
            dataOutStream = null;
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }

        System.gc();
    }

    ///////////////////////////////////////////////////////
    // =============== client side API ===================
    ///////////////////////////////////////////////////////
    public void init(Context context) {
        // Starts the executor and both threads; the constructor calls this, so calling it again on
        // the same instance adds another pair of threads.
        Log.w(TAG,"@@@ init");

        // The application context is kept for sendReport's broadcasts.
        mContext = context.getApplicationContext();

        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            Debug(TAG, "is Big Endian.");
        } else {
            Debug(TAG, "is Little Ending.");
        }

        // Created before the threads start, so a Send issued as soon as login completes always has
        // a queue.
        tcpThreadExecutor = Executors.newSingleThreadExecutor();
        RunStatusThread();
        RecvBuffer();
    }

    /**
     * Replaces the login details and forces a fresh login: m_AuthID drops to 0 and the state goes
     * to RECONNECT, so the status thread reconnects on its next pass.
     */
    public void SetAccountInfo(String did, String account, String password) {
        m_AuthID = 0;
        // Changing the state here makes the status thread reconnect with the new credentials on
        // its next pass.
        serviceStatus = MessageDefine.CONTROL_SERVICE_STATUS.STATUS_RECONNECT;

        try {
            appId = null;
            if ((account != null) && (!account.isEmpty())) {
                appId = new String(account.getBytes("UTF-8"));
            }

            appPassword = null;
            if ((password != null) && (!password.isEmpty())) {
                appPassword = new String(password.getBytes("UTF-8"));
            }

            device_id = null;
            if ((did != null) && (!did.isEmpty())) {
                device_id = new String(did.getBytes("UTF-8"));
            }
            Debug_Info(TAG, "@@@ TCPSockett.setAccount - Device ID: " + did + ", ID: " + account + ", Password: ***");

            // The recipient list is emptied, then holds only the device id when one was given.
            removeToList();
            if (device_id != null)
                SetDevID(did);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null id is ignored, and addToList also skips an empty one; duplicates are added again.
     */
    public void AddMemberInfoToList(String did) {
        if (did != null) {
            Debug(TAG, "@@@ TCPSocket.AddMemberInfoToList - ID: " + did);
            addToList(did);
        }
    }

    /**
     * Replaces the whole recipient list with this one id; a null or empty id leaves the list
     * empty.
     */
    public void SetDevID(String dev_id) {
        removeToList();
        addToList(dev_id);
    }

    /**
     * A null or empty group leaves group_id null and group_num 0, and either one keeps the status
     * thread from connecting.
     */
    public void SetGroupID(String group, int num) {
        try {
            group_id = null;
            // Both are reset first, so a failed call never leaves the old group in place.
            group_num = 0;
            if ((group != null) && (!group.isEmpty())) {
                group_id = new String(group.getBytes("UTF-8"));
                group_num = num;
            }
            Debug(TAG,"@@@ TCPSocket.SetGroupID - First Group ID: " + group_id + ", Total GID number: " + group_num);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String GetGroupID() {
        return group_id;
    }

    public String GetMemberId() {
        return member_id;
    }

    /**
     * member is treated as the text of a JSON array of ids: it is stored as member_id, and the
     * recipient list is rebuilt from it without this client's own appId.
     */
    public void SetMemberID(String member, int num) {
        member_id = null;
        member_num = 0;
        try {
            member_id = new String(member.getBytes("UTF-8"));
            member_num = num;
            Debug(TAG,"@@@ TCPSocket.SetMemberID - Member ID: " + member_id + ", Total member number: " + member_num);
            // For example, with appId "a1" and member ["a1","b2","c3"], mToList becomes [b2, c3].
            addToList(appId, member_id);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one recipient; null and empty strings are skipped.
     */
    public void addToList(String new_member) {
        if ((new_member != null) && (!new_member.isEmpty())) {
            Debug(TAG, "Add " + new_member);
            mToList.add(new_member);
        }
    }

    /**
     * Appends every entry as given; unlike the single-id version, entries here are not checked for
     * null or empty.
     */
    public void addToList(ArrayList<String> list) {
        if (list != null && list.size() > 0) {
            mToList.addAll(list);
        }
    }

    /**
     * Rebuilds the list from a JSON array string, leaving out entries equal to excluded, ignoring
     * case.
     */
    public void addToList(String excluded, String newList) {
        if ((newList != null) && !(newList.isEmpty())) {
            try {
                // Parsing comes before the list is cleared, so text that is not a JSON array
                // throws before that step and leaves the old list in place.
                JSONArray jsonList = new JSONArray(newList);
                Debug(TAG, "Add " + newList);
                removeToList();
                for (int i = 0; i < jsonList.length(); i++) {
                    // Each entry is compared without regard to case, so "A1" is dropped when
                    // excluded is "a1".
                    if (!jsonList.getString(i).equalsIgnoreCase(excluded)) {
                        mToList.add(jsonList.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Debug(TAG, "New ToList = " + getFromList_JSONArray());
        }
    }

    public void removeToList() {
        Debug(TAG, "!!!! removeToList - Clean");
        mToList.clear();
    }

    /**
     * Removes only the first equal entry, as ArrayList.remove(Object) does.
     */
    public void removeInList(String remove_member) {
        mToList.remove(remove_member);
    }

    /**
     * Walks the list, counting index down to 0; an index past the end, or any negative index,
     * returns null.
     */
    public String getFromList(int index) {
        String toMember = null;

        for (String member : mToList) {
            if (index == 0) {
                toMember = member;
                break;
            } else {
                --index;
            }
        }
        return toMember;
    }

    /**
     * Builds a new array with every recipient in list order, logging each one.
     */
    public JSONArray getFromList_JSONArray() {
        JSONArray jsonArray = new JSONArray();
        for (String member : mToList) {
            Debug(TAG,member);
            jsonArray.put(member);
        }
        return jsonArray;
    }

    /**
     * Same content as getFromList_JSONArray, returned as JSON text; Send parses this text back
     * into an array.
     */
    public String getFromList_string() {
        JSONArray jsonArray = new JSONArray();
        for (String member : mToList) {
            Debug(TAG,member);
            jsonArray.put(member);
        }
        return jsonArray.toString();
    }

    /**
     * Synchronized so callers on different threads never get the same number from one increment.
     */
    public synchronized int getMsgSendSN() {

        // Wraps instead of overflowing: at Integer.MAX_VALUE the next value is 0; otherwise it is
        // the stored value plus 1.
        if (sendSN >= Integer.MAX_VALUE) {
            sendSN = 0;
        } else {
            sendSN++;
        }
        return sendSN;
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Send Message
    //
    ///////////////////////////////////////////////////////////////////////
    public void SendControl(JSONArray to_list, int action, int SN) {

        // The action code becomes a control name through ControlType.getControlName and is sent as
        // content {"name": ...}; SN is used exactly as the caller gives it.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("name", ControlType.getControlName(action));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Send("CONTROL", to_list, jobj, SN);
    }

    /**
     * The caller's JSON object becomes the content of a MESSAGE frame as given.
     */
    public void SendMessage(JSONArray to_list, JSONObject json, int SN) {
        Send("MESSAGE", to_list, json, SN);
    }

    /**
     * Wraps the five text fields in one content object and sends it as a MESSAGE frame.
     */
    public void sendMessage(JSONArray to_list, String name, String type, String desc, String date, String time,
                            int SN) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("name",    name);
            jobj.put("type",    type);
            jobj.put("desc",    desc);
            jobj.put("date",    date);
            jobj.put("time",    time);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Send("MESSAGE", to_list, jobj, SN);
    }

    /**
     * Broadcasts an Intent whose action is type and whose extras are MSG (message text) and SN;
     * when called from parseMessage it runs on the receive thread.
     */
    public void sendReport(String type, String msg, int sendSN) {

        // Goes through the application context saved by init, so init must have run first.
        Intent intent = new Intent(type);
        Debug_Info(TAG, ">>>>>> sendReport : " + type);
        intent.putExtra("MSG", msg);
        intent.putExtra("SN", sendSN);
        mContext.sendBroadcast(intent);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Message Operation
    //
    ///////////////////////////////////////////////////////////////////////
    public void SendAUT() {
        // The login frame uses auth id 0 and a message number of 0x0100, with the ack flag set,
        // and it is sent without the CheckAuth gate.
        MessageHEADER msgHeader = new MessageHEADER(0);
        msgHeader.wMsgNub = 0x0100;
        msgHeader.wMsgAck = 0x01;
        msgHeader.dwMsgToken = msgHeader.buildToken();

        m_AuthID = 0;
        // The proof is the MD5 of the new header's decimal tag followed by the password; for
        // example, tag 42 and password "pw" hash the string "42pw".
        String tmp = String.format(Locale.US, "%d%s", msgHeader.wMsgTag, appPassword);
        String hash_desc = ByteUtils.getMD5String(tmp);

        JSONObject body = new JSONObject();
        try {
            body.put("msg_op", "AUT");
            body.put("msg_from", appId);
            body.put("msg_aut", hash_desc);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String bodyContent = body.toString();
        int len = bodyContent.getBytes().length;
        msgHeader.dwDataSize = len;

        byte[] out = new byte[msgHeader.size() + len];
        System.arraycopy(msgHeader.getBytes(), 0, out, 0, msgHeader.size());
        System.arraycopy(bodyContent.getBytes(), 0, out, msgHeader.size(), len);

        Debug_Info(TAG, "AUT HEADER ========================");
        printHeader(msgHeader);

        Debug_Info(TAG, "=== SEND MSG OPTION : AUT ===");
        Debug(TAG,bodyContent);

        // Goes through the ordered write queue; the reply comes back through the receive thread as
        // AUT_ACK.
        Send(out);
    }

    public void SendACK(String type, int SN) {
        // Uses the current m_AuthID without checking it, with message number 0x0400, the ack flag
        // 0 and snd_sts fixed at 1.
        MessageHEADER msgHeader = new MessageHEADER(m_AuthID);

        msgHeader.wMsgNub = 0x0400;
        msgHeader.wMsgAck = 0x00;
        msgHeader.dwMsgToken = msgHeader.buildToken();

        JSONObject body = new JSONObject();
        try {
            body.put("msg_op", "SND_ACK");
            body.put("msg_type", type);
            body.put("msg_from", appId);
            body.put("msg_sn", SN);
            body.put("snd_sts", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String content = body.toString();
        byte[] bodyContent;
        try {
            bodyContent = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        Debug(TAG, "send ACK : " + content.toString());

        msgHeader.dwDataSize = bodyContent.length;

        byte[] msg = new byte[msgHeader.size() + bodyContent.length];
        System.arraycopy(msgHeader.getBytes(), 0, msg, 0, msgHeader.size());
        System.arraycopy(bodyContent, 0, msg, msgHeader.size(), bodyContent.length);

        printHeader(msgHeader);

        Debug_Info(TAG, "=== SEND MSG OPTION : SND_ACK ===");
        Debug(TAG, content);

        Send(msg);
    }

    /**
     * Sends a JSON object built by the caller, after adding msg_aut; the caller's object is
     * changed in place.
     */
    public void Send(JSONObject body) {

        // Before login nothing is built or sent.
        if (CheckAuth()) {

            MessageHEADER msgHeader = new MessageHEADER(m_AuthID);

            msgHeader.wMsgNub = 0x0200;
            msgHeader.wMsgAck = 0x01;
            msgHeader.dwMsgToken = msgHeader.buildToken();

            // Same hash input as for received frames: the decimal tag followed by the eight
            // auth-id bytes in hex.
            String tmpString = String.format(Locale.US, "%d%02x%02x%02x%02x%02x%02x%02x%02x",
                    msgHeader.wMsgTag,
                    msgHeader.bAuthID[0],
                    msgHeader.bAuthID[1],
                    msgHeader.bAuthID[2],
                    msgHeader.bAuthID[3],
                    msgHeader.bAuthID[4],
                    msgHeader.bAuthID[5],
                    msgHeader.bAuthID[6],
                    msgHeader.bAuthID[7]);

            String hash_desc = ByteUtils.getMD5String(tmpString);
            try {
                body.put("msg_aut", hash_desc);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            String content = body.toString();
            byte[] bodyContent;
            try {
                bodyContent = content.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }

            msgHeader.dwDataSize = bodyContent.length;

            byte[] msg = new byte[msgHeader.size() + bodyContent.length];
            System.arraycopy(msgHeader.getBytes(), 0, msg, 0, msgHeader.size());
            System.arraycopy(bodyContent, 0, msg, msgHeader.size(), bodyContent.length);

            printHeader(msgHeader);
            try {
                Debug_Info(TAG, "=== SEND MSG OPTION : OBJ === ");
                // The body must contain msg_type; if it is missing, getString throws and the
                // method returns without sending.
                Debug(TAG, body.getString("msg_type"));
                Debug(TAG,content);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            Send(msg);
        }
    }

    /**
     * Builds a full SND frame with sender, hash, sequence number, group id, recipients and
     * content, and queues it for sending once logged in.
     */
    public void Send(String msg_type, JSONArray to_list, JSONObject msg_value, int SN) {
        if (CheckAuth()) {
            MessageHEADER mMessageHeader = new MessageHEADER(m_AuthID);

            mMessageHeader.wMsgNub = 0x0200;
            mMessageHeader.wMsgAck = 0x01;
            mMessageHeader.dwMsgToken = mMessageHeader.buildToken();

            String tmpString = String.format(Locale.US, "%d%02x%02x%02x%02x%02x%02x%02x%02x",
                    mMessageHeader.wMsgTag,
                    mMessageHeader.bAuthID[0],
                    mMessageHeader.bAuthID[1],
                    mMessageHeader.bAuthID[2],
                    mMessageHeader.bAuthID[3],
                    mMessageHeader.bAuthID[4],
                    mMessageHeader.bAuthID[5],
                    mMessageHeader.bAuthID[6],
                    mMessageHeader.bAuthID[7]);
            String hash_desc = ByteUtils.getMD5String(tmpString);

            JSONObject body = new JSONObject();
            try {
                body.put("msg_op", "SND");
                body.put("msg_type", msg_type);
                body.put("msg_from", appId);
                body.put("msg_aut", hash_desc);
                body.put("msg_sn", SN);
                body.put("gid", group_id);
                // Recipients are chosen in order: a non-empty to_list from the caller, then
                // mToList, then member_id read as JSON array text.
                if ((to_list == null) || (to_list.length() == 0)) {
                    JSONArray jsonToArray;

                    if (!(mToList.isEmpty())) {
                        jsonToArray = new JSONArray(getFromList_string());
                        Debug(TAG, "mToList: " + jsonToArray.toString());
                    } else {
                        // Used only when the list is empty; if member_id is not JSON array text,
                        // the JSONException path below returns without sending.
                        jsonToArray = new JSONArray(member_id);
                        Debug(TAG, "member_id:" + jsonToArray.toString());
                    }
                    body.put("msg_to", jsonToArray);

                } else {
                    body.put("msg_to", to_list);
                    Debug(TAG, "send_to:" + to_list.toString());
                }
                body.put("content", msg_value);

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            String content = body.toString();
            byte[] bodyContent;
            try {
                bodyContent = content.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }

            Debug(TAG, "send: " + content);

            mMessageHeader.dwDataSize = bodyContent.length;

            byte[] msg = new byte[mMessageHeader.size() + bodyContent.length];
            System.arraycopy(mMessageHeader.getBytes(), 0, msg, 0, mMessageHeader.size());
            System.arraycopy(bodyContent, 0, msg, mMessageHeader.size(), bodyContent.length);

            printHeader(mMessageHeader);

            Debug_Info(TAG, "=== SEND MSG OPTION : SND === " + msg_type);
            Debug(TAG, content);
            printBytes(msg);

            Send(msg);
        }
    }

    public void Send(final byte [] bytes) {
        // Before init there is no executor, and the frame is dropped.
        if (tcpThreadExecutor != null) {
            tcpThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    byte[] data = Arrays.copyOf(bytes, bytes.length);

                    // The connection is checked when the task runs, not when it is queued. With no
                    // open socket the frame is dropped and only logged, and the status is not
                    // changed.
                    if ((socket != null) && (socket.isConnected()) && !socket.isClosed()) {
                        Debug_Info(TAG, "socket.isClosed = " + socket.isClosed());
                        Debug_Info(TAG, "socket.isConnected = " + socket.isConnected());
                        // A connected socket without an output stream is treated as a lost
                        // connection.
                        if (dataOutStream == null) {
                            Debug_Info(TAG, "###### send(byte[]) : TCP dataOutStream is null");
                            // Disconnected socket !!!!!
                            serviceStatus = MessageDefine.CONTROL_SERVICE_STATUS.STATUS_DISCONN;
                        } else {
                            try {
                                dataOutStream.write(data);
                            } catch (IOException e) {
                                Debug_Info(TAG, "write DataOutputStream fail");
                                e.printStackTrace();
                                // A failed write or flush sets DISCONN; the status thread then
                                // opens a new socket and logs in again, and the frame is not
                                // resent.
                                serviceStatus = MessageDefine.CONTROL_SERVICE_STATUS.STATUS_DISCONN;
                                return;
                            }
                            try {
                                dataOutStream.flush();
                            } catch (IOException e) {
                                Debug_Info(TAG, "flush DataOutputStream fail");
                                e.printStackTrace();
                                serviceStatus = MessageDefine.CONTROL_SERVICE_STATUS.STATUS_DISCONN;
                            }
                        }
                    } else {
                        Debug_Info(TAG, "###### send(byte[]) : TCP socket is null");
                    }
                }
            });
        }
    }
}
