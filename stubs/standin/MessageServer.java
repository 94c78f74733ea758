/*
 * Stand-in for the cloud message server, not the real server: a small UDP server on this
 * machine for the phone's message package (com.pelvavik.phone.message.UDPSocket), written
 * from that client's code. One socket (127.0.0.1:7402 by default) plays both roles:
 *  - central server (24-byte headers, wMsgType 4): SYNC -> "a message server is there",
 *    ACTION -> its address, which is this same socket;
 *  - message server (32-byte headers, JSON bodies): AUT, QUERY, SND, CONF, and SND pushes
 *    to the phone in the robot's name.
 * The robot is played through the public methods (robotSend, robotInbox, setBusy ...) or
 * through the commands main reads from stdin. Accounts (robot id, phone account, password)
 * come from accounts.txt or the command line. Nothing is kept on disk.
 *
 *   java -cp target/classes:gson-2.10.1.jar standin.MessageServer [port] [accounts-file | robot:phone:password ...]
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MessageServer {
    public static final int DEFAULT_PORT = 7402;

    /** A phone account: the robot whose group it is in, its session and what waits for it. */
    static class Account {
        final String robot, phone, pwd;
        long session;                       // aut_id given at the last AUT, 0 before
        SocketAddress addr;                 // where the phone's packets came from last
        int lastSn;                         // highest SND msg_sn seen, returned as snd_last_sn
        final Map<Integer, Integer> acked = new HashMap<>();                 // SND msg_sn -> snd_sts
        final LinkedHashMap<Integer, JsonObject> pending = new LinkedHashMap<>(); // robot messages by sn

        Account(String robot, String phone, String pwd) {
            this.robot = robot;
            this.phone = phone;
            this.pwd = pwd;
        }
    }

    /** What the robot was sent and what it keeps (settings and reminders). */
    static class Robot {
        final List<String> inbox = new ArrayList<>();
        final Map<String, Integer> settings = new LinkedHashMap<>();
        final Map<String, JsonObject> reminders = new LinkedHashMap<>();
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Robot> robots = new LinkedHashMap<>();
    private final Map<Long, Account> sessions = new HashMap<>();
    private final Random random = new Random();
    private DatagramSocket socket;
    private Thread thread;
    private volatile boolean busy;
    private static int nextSn = 1;      // never repeats in this JVM: the phone remembers the sn it has seen

    public synchronized MessageServer addAccount(String robot, String phone, String password) {
        accounts.put(phone, new Account(robot, phone, password));
        robots.putIfAbsent(robot, new Robot());
        return this;
    }

    /** Lines "robot-id phone-account password"; blank lines and lines starting with # are skipped. */
    public MessageServer loadAccounts(Path file) throws IOException {
        for (String line : Files.readAllLines(file)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 3 && !f[0].startsWith("#")) addAccount(f[0], f[1], f[2]);
        }
        return this;
    }

    /** Listens on 127.0.0.1:port (0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        DatagramSocket s = socket;
        thread = new Thread(() -> receive(s), "MessageServer");
        thread.setDaemon(true);
        thread.start();
        log("listening on " + s.getLocalSocketAddress() + ", accounts " + accounts.keySet());
        return s.getLocalPort();
    }

    public void stop() {
        if (socket != null) socket.close();
    }

    /** The robot sends a message (content JSON) to every phone of its group; returns its sn. */
    public synchronized int robotSend(String robot, String contentJson) {
        JsonObject content = JsonParser.parseString(contentJson).getAsJsonObject();
        int sn = nextSn++;
        for (Account a : accounts.values()) {
            if (!a.robot.equals(robot)) continue;
            a.pending.put(sn, content);
            if (a.session == 0 || a.addr == null) continue;   // picked up by the phone's next QUERY
            JsonObject m = new JsonObject();
            m.addProperty("msg_op", "SND");
            m.addProperty("msg_type", "MESSAGE");
            m.addProperty("msg_from", robot);
            m.addProperty("msg_sn", sn);
            m.addProperty("msg_sum", a.pending.size());
            JsonArray to = new JsonArray();
            to.add(a.phone);
            m.add("msg_to", to);
            m.add("content", content);
            sendMsg(a.addr, a.session, 0x200, m);
        }
        return sn;
    }

    /** An alert as the robot sends it, e.g. type "BabyCrying" or "Temp&Humi". */
    public int robotSendAlert(String robot, String type, String desc) {
        LocalDateTime now = LocalDateTime.now();
        JsonObject c = new JsonObject();
        c.addProperty("name", "ALARM");
        c.addProperty("type", type);
        c.addProperty("desc", desc);
        c.addProperty("date", now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        c.addProperty("time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        return robotSend(robot, c.toString());
    }

    /** The SND bodies (JSON) phones sent to this robot, oldest first. */
    public synchronized List<String> robotInbox(String robot) {
        return new ArrayList<>(robots.get(robot).inbox);
    }

    /** pelvavik_setting values stored for the robot (name -> value). */
    public synchronized Map<String, Integer> settings(String robot) {
        return new LinkedHashMap<>(robots.get(robot).settings);
    }

    /** Reminders stored for the robot (name -> content JSON as the phone sent it). */
    public synchronized Map<String, String> reminders(String robot) {
        Map<String, String> r = new LinkedHashMap<>();
        robots.get(robot).reminders.forEach((k, v) -> r.put(k, v.toString()));
        return r;
    }

    /** Robot messages the phone has not acknowledged yet. */
    public synchronized int pending(String phone) {
        return accounts.get(phone).pending.size();
    }

    /** While busy, the robot answers every CONTROL with snd_sts 0. */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[65536];
        while (!s.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
                handle(p);
            } catch (IOException e) {
                return;
            } catch (RuntimeException e) {
                log("bad packet: " + e);
            }
        }
    }

    private synchronized void handle(DatagramPacket p) {
        if (p.getLength() < 24) return;
        ByteBuffer in = ByteBuffer.wrap(p.getData(), 0, p.getLength());
        int type = in.getShort(8), nub = in.getShort(10), tag = in.getShort(14) & 0xFFFF;
        if (type == 4) {
            central(p, nub, in);
            return;
        }
        if (p.getLength() < 32) return;
        long auth = in.getLong(24);
        int size = Math.min(in.getInt(20), p.getLength() - 32);
        JsonObject m = JsonParser.parseString(new String(p.getData(), 32, size, StandardCharsets.UTF_8)).getAsJsonObject();
        log("<- " + m);
        String op = str(m, "msg_op");
        Account a = sessions.get(auth);
        if (a != null) a.addr = p.getSocketAddress();
        // SND and CONF carry msg_aut = MD5(decimal tag + hex of the header's auth id)
        boolean signed = a != null && str(m, "msg_aut").equals(md5(tag + HexFormat.of().toHexDigits(auth)));
        if (op.equals("AUT")) aut(m, tag, p.getSocketAddress());
        else if (op.equals("QUERY")) query(a, auth, m, p.getSocketAddress());
        else if (op.equals("SND")) snd(signed ? a : null, auth, m, p.getSocketAddress());
        else if (op.equals("CONF")) conf(signed ? a : null, auth, m, p.getSocketAddress());
        // SND_ACK from a phone (it acks CONTROL pushes only) needs no answer
    }

    private void central(DatagramPacket p, int nub, ByteBuffer in) {
        ByteBuffer out;
        if (nub == 0x100) {             // SYNC: body starts with the account id
            log("<- SYNC " + new String(p.getData(), 24, Math.min(64, p.getLength() - 24), StandardCharsets.US_ASCII).trim());
            out = header(24, 4, 0x200, 0, tag(), 12);
            out.putInt(1).putInt(0x10).putInt(0);    // central server id, actions: message server
        } else if (nub == 0x300) {      // ACTION: where the server for that action is
            log("<- ACTION 0x" + Integer.toHexString(in.getInt(28)));
            out = header(24, 4, 0x600, 0, tag(), 16);
            out.putInt(1).putInt(4).put(socket.getLocalAddress().getAddress()).putInt(socket.getLocalPort());
        } else {
            return;
        }
        send(out.array(), p.getSocketAddress());
    }

    private void aut(JsonObject m, int tag, SocketAddress from) {
        Account a = accounts.get(str(m, "msg_from"));
        JsonObject r = new JsonObject();
        r.addProperty("msg_op", "AUT_ACK");
        if (a == null || !str(m, "msg_aut").equals(md5(tag + a.pwd))) {
            r.addProperty("aut_sts", 0);
            sendMsg(from, 0, 0x400, r);
            return;
        }
        sessions.remove(a.session);
        a.session = random.nextLong() >>> 1 | 1;
        sessions.put(a.session, a);
        a.addr = from;
        r.addProperty("aut_sts", 1);
        r.addProperty("aut_id", String.format("0x%016X", a.session));
        r.addProperty("snd_last_sn", a.lastSn);
        sendMsg(from, a.session, 0x400, r);
    }

    /** msg_sn 0 asks; msg_sn N also acknowledges message N. The answer is the oldest pending one. */
    private void query(Account a, long auth, JsonObject m, SocketAddress from) {
        JsonObject r = new JsonObject();
        r.addProperty("msg_op", "QUERY_ACK");
        r.addProperty("msg_type", "MESSAGE");
        if (a == null) {
            r.addProperty("snd_sts", 2);                 // unknown session: the phone logs in again
        } else {
            a.pending.remove(m.get("msg_sn").getAsInt());
            Map.Entry<Integer, JsonObject> next = a.pending.entrySet().stream().findFirst().orElse(null);
            r.addProperty("msg_sn", next == null ? 0 : next.getKey());
            r.addProperty("msg_sum", a.pending.size());
            r.addProperty("snd_sts", 1);
            if (next != null) r.add("content", next.getValue());
        }
        sendMsg(from, auth, 0x400, r);
    }

    /** MESSAGE or CONTROL for the robot: recorded in its inbox and acknowledged as the robot would. */
    private void snd(Account a, long auth, JsonObject m, SocketAddress from) {
        int sn = m.get("msg_sn").getAsInt();
        String type = str(m, "msg_type");
        Integer sts = a == null ? Integer.valueOf(0) : a.acked.get(sn);
        if (sts == null) {              // not a resend of one already answered
            boolean toRobot = m.get("msg_to").isJsonArray() && m.getAsJsonArray("msg_to").contains(new JsonPrimitive(a.robot));
            if (toRobot) robots.get(a.robot).inbox.add(m.toString());
            sts = toRobot && !(busy && type.equals("CONTROL")) ? 1 : 0;
            a.acked.put(sn, sts);
            a.lastSn = Math.max(a.lastSn, sn);
        }
        JsonObject r = new JsonObject();
        r.addProperty("msg_op", "SND_ACK");
        r.addProperty("msg_type", type);
        if (a != null) r.addProperty("msg_from", a.robot);
        r.addProperty("msg_sn", sn);
        r.addProperty("snd_sts", sts);
        sendMsg(from, auth, 0x400, r);
    }

    private void conf(Account a, long auth, JsonObject m, SocketAddress from) {
        String type = str(m, "msg_type"), cmd = str(m, "cmd"), app = str(m, "app");
        JsonObject r = new JsonObject();
        r.addProperty("msg_op", "CONF_ACK");
        r.addProperty("msg_type", type);
        if (!cmd.isEmpty()) r.addProperty("cmd", cmd);
        if (!app.isEmpty()) r.addProperty("app", app);
        r.add("sync_index", m.get("sync_index"));   // the phone reads it as the ack's sn
        int sts = 0;
        if (a != null) {
            Robot robot = robots.get(a.robot);
            JsonObject c = m.has("content") && m.get("content").isJsonObject() ? m.getAsJsonObject("content") : new JsonObject();
            String name = str(c, "name");
            boolean forRobot = a.robot.equals(str(m, "target"));
            if (type.equals("GROUP_QUERY") && (cmd.equals("GID") || cmd.equals("MID"))) {
                JsonArray ids = new JsonArray();
                if (cmd.equals("GID")) {
                    ids.add("G" + a.robot);               // one group per robot: the robot and its phones
                } else {
                    ids.add(a.robot);
                    accounts.values().stream().filter(o -> o.robot.equals(a.robot)).forEach(o -> ids.add(o.phone));
                }
                JsonObject content = new JsonObject();
                content.add("id", ids);
                content.addProperty("value", ids.size());
                r.add("content", content);
                sts = 1;
            } else if (type.equals("SETTING") && forRobot && (cmd.equals("ADD") || cmd.equals("DEL"))) {
                if (app.equals("pelvavik_setting")) {
                    if (cmd.equals("ADD")) robot.settings.put(name, c.get("value").getAsInt());
                    else robot.settings.remove(name);
                    sts = 1;
                } else if (app.equals("Reminder")) {
                    if (cmd.equals("ADD")) robot.reminders.put(name, c);
                    else robot.reminders.remove(name);
                    sts = 1;
                }
            } else if (type.equals("SETTING_QUERY") && forRobot) {
                if (app.equals("pelvavik_setting")) {
                    JsonObject content = new JsonObject();
                    content.addProperty("name", name);
                    content.addProperty("value", robot.settings.getOrDefault(name, 0));
                    r.add("content", content);
                    sts = 1;
                } else if (app.equals("Reminder") && name.isEmpty()) {   // list of reminder names
                    JsonArray list = new JsonArray();
                    for (String n : robot.reminders.keySet()) {
                        JsonObject e = new JsonObject();
                        e.addProperty("type", "NameID");
                        e.addProperty("name", n);
                        list.add(e);
                    }
                    r.add("content", list);
                    sts = 1;
                } else if (app.equals("Reminder") && robot.reminders.containsKey(name)) {
                    r.add("content", robot.reminders.get(name));
                    sts = 1;
                }
            }
        }
        r.addProperty("snd_sts", sts);
        sendMsg(from, auth, 0x400, r);
    }

    /** Message-server packet: 32-byte header, then the JSON body. An SND gets its msg_aut here. */
    private void sendMsg(SocketAddress to, long auth, int nub, JsonObject body) {
        int tag = tag();
        if (str(body, "msg_op").equals("SND")) body.addProperty("msg_aut", md5(tag + HexFormat.of().toHexDigits(auth)));
        byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = header(32, 6, nub, nub == 0x400 ? 0 : 1, tag, json.length);
        b.putLong(auth).put(json);
        log("-> " + body);
        send(b.array(), to);
    }

    /** Header as MessageHEADER lays it out; the caller adds the auth id (32-byte form) and body. */
    private static ByteBuffer header(int headSize, int msgType, int nub, int ack, int tag, int size) {
        ByteBuffer b = ByteBuffer.allocate(headSize + size);
        b.putShort((short) headSize).putShort((short) 21).putShort((short) 17).putShort((short) 0x100)
                .putShort((short) msgType).putShort((short) nub).putShort((short) ack).putShort((short) tag)
                .putInt(((21 + 17 + 0x100) << 16) + ((msgType + nub + ack) & 0xFFFF)).putInt(size);
        return b;
    }

    private void send(byte[] data, SocketAddress to) {
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            log("send failed: " + e);
        }
    }

    private static int tag() {
        LocalTime t = LocalTime.now();
        return (t.getMinute() << 8) + t.getSecond();
    }

    /** Lower-case hex MD5 of the string's chars taken as bytes, as the phone computes it. */
    static String md5(String s) {
        byte[] in = new byte[s.length()];
        for (int i = 0; i < in.length; i++) in[i] = (byte) s.charAt(i);
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(in));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static void log(String s) {
        System.out.println("[MessageServer] " + s);
    }

    /**
     * One command for this robot: alert TYPE [DESC], send JSON, inbox, settings, pending PHONE,
     * busy on|off, quit (stops the server; answers false).
     */
    public boolean command(String robot, String line) {
        String[] w = line.trim().split("\\s+", 3);
        switch (w[0]) {
            case "alert" -> log("sn " + robotSendAlert(robot, w.length > 1 ? w[1] : "BabyCrying", w.length > 2 ? w[2] : ""));
            case "send" -> log("sn " + robotSend(robot, line.trim().substring(4)));
            case "inbox" -> robotInbox(robot).forEach(MessageServer::log);
            case "settings" -> log(settings(robot) + " reminders " + reminders(robot));
            case "pending" -> log("pending " + pending(w[1]));
            case "busy" -> setBusy(w.length > 1 && w[1].equals("on"));
            case "quit" -> {
                stop();
                return false;
            }
            case "" -> { }
            default -> log("commands: alert TYPE [DESC] | send JSON | inbox | settings | pending PHONE | busy on|off | quit");
        }
        return true;
    }

    /** Commands on stdin, for the robot of the first account (see command). */
    public static void main(String[] args) throws Exception {
        MessageServer server = new MessageServer();
        int port = DEFAULT_PORT;
        for (String arg : args) {
            if (arg.matches("\\d+")) port = Integer.parseInt(arg);
            else if (arg.split(":").length == 3) server.addAccount(arg.split(":")[0], arg.split(":")[1], arg.split(":")[2]);
            else server.loadAccounts(Paths.get(arg));
        }
        if (server.accounts.isEmpty()) server.loadAccounts(Paths.get("stubs/standin/accounts.txt"));
        String robot = server.robots.keySet().iterator().next();
        server.start(port);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!server.command(robot, line)) {
                return;
            }
        }
        server.thread.join();           // without stdin it keeps serving until killed
    }
}
