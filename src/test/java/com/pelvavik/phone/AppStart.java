package com.pelvavik.phone;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.widget.SeekBar;

import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Preference;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.agora.StandInPeer;
import io.agora.rtc.RtcEngine;
import standin.HttpStandIn;
import standin.MessageServer;
import standin.VodServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric plays the device. It creates the application from the manifest,
 * launches the launcher activity and prints what the screen shows; then it reads commands:
 * show | click NAME | type NAME TEXT | page NAME N | item NAME N | hold NAME N | slide NAME | back |
 * wait SECONDS | robot accept|refuse|end|join|leave|invite|send TEXT | server COMMAND | quit
 * (NAME is a view's id name or its text). `robot` plays the robot's side of the calls and
 * messages (signalling and video stand-ins); `server` passes a command to the message server
 * stand-in's robot (alert TYPE DESC, inbox, settings, busy on|off).
 * Arguments: --servers starts the stand-in servers in this process (message server, HTTP
 * stand-ins, VOD API); typeOne=N / typeTwo=N pick the product variant (Constants.Types).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("start.args", String.join(" ", args));
        Result result = new JUnitCore().run(Request.method(AppStart.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MessageServer messages = null;
        String robot = null;
        for (String arg : System.getProperty("start.args", "").split(" ")) {
            if (arg.equals("--servers")) {
                messages = new MessageServer().loadAccounts(Paths.get("stubs/standin/accounts.txt"));
                messages.start(MessageServer.DEFAULT_PORT);
                robot = Files.readAllLines(Paths.get("stubs/standin/accounts.txt")).stream()
                        .filter(l -> !l.startsWith("#") && !l.trim().isEmpty()).findFirst().get().split("\\s+")[0];
                HttpStandIn.all().start(HttpStandIn.PORT);
                new VodServer(Paths.get("stubs/standin/vod")).start(VodServer.PORT);
            } else if (arg.contains("=")) {
                Constants.Types.class.getField(arg.split("=")[0]).setInt(null, Integer.parseInt(arg.split("=")[1]));
            }
        }
        Host host = new Host();
        // The user allows what the app asks for.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.launch();
        print(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit":
                        return;
                    case "click":
                        host.click(w[1]);
                        break;
                    case "type":
                        host.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "page":
                        ((ViewPager) host.find(w[1])).setCurrentItem(Integer.parseInt(w[2]));
                        host.settle();
                        break;
                    case "item":
                        host.clickItem(w[1], Integer.parseInt(w[2]));
                        break;
                    case "hold":
                        host.longClickItem(w[1], Integer.parseInt(w[2]));
                        break;
                    case "slide":
                        SeekBar bar = (SeekBar) host.find(w[1]);
                        bar.setProgress(bar.getMax());
                        ((SeekBar.OnSeekBarChangeListener) bar).onStopTrackingTouch(bar);
                        host.settle();
                        break;
                    case "robot":
                        robot(w.length > 2 ? w[1] + " " + w[2] : w[1]);
                        host.waitFor(500);
                        break;
                    case "server":
                        if (messages != null) {
                            messages.command(robot, line.trim().substring(6));
                        }
                        host.waitFor(500);
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        host.waitFor((long) (Double.parseDouble(w[1]) * 1000));
                        break;
                    case "show":
                    case "":
                        break;
                    default:
                        System.out.println("commands: show | click NAME | type NAME TEXT | page NAME N | item NAME N | hold NAME N"
                                + " | slide NAME | back | wait SECONDS | robot ... | server ... | quit");
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            if (host.top() == null) {
                System.out.println("(the app has no screen left)");
                return;
            }
            print(host);
        }
    }

    /** The robot's side of the signalling and video stand-ins, for the last invite it got. */
    private static void robot(String command) {
        String[] w = command.split(" ", 2);
        String[] invite = StandInPeer.invites.isEmpty() ? new String[]{"", ""} : StandInPeer.invites.get(StandInPeer.invites.size() - 1);
        String channel = RtcEngine.current != null && RtcEngine.current.channel != null ? RtcEngine.current.channel : invite[0];
        String account = Preference.mainAccount.get();
        switch (w[0]) {
            case "accept": StandInPeer.accept(invite[0], invite[1]); break;
            case "refuse": StandInPeer.refuse(invite[0], invite[1]); break;
            case "end": StandInPeer.end(invite[0], invite[1]); break;
            case "join": StandInPeer.join(channel, 42); break;
            case "leave": StandInPeer.leave(channel, 42, 0); break;
            case "invite": StandInPeer.invite(Preference.childAccount.get(), account); break;
            case "send": StandInPeer.send(account, w.length > 1 ? w[1] : ""); break;
            default: System.out.println("robot: accept | refuse | end | join | leave | invite | send TEXT");
        }
    }

    private static int seenMessages, seenInvites, seenOutside;
    private static final java.util.Set<String> shownNotifications = new java.util.HashSet<>();

    private static void print(Host host) {
        while (seenInvites < StandInPeer.invites.size()) {
            String[] invite = StandInPeer.invites.get(seenInvites++);
            System.out.println("robot invited to " + invite[0] + " by the phone");
        }
        while (seenMessages < StandInPeer.messages.size()) {
            String[] message = StandInPeer.messages.get(seenMessages++);
            System.out.println("robot " + message[0] + " got: " + message[1]);
        }
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.Set<String> now = new java.util.HashSet<>();
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            String text = n.getId() + ": " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
            now.add(text);
            if (shownNotifications.add(text)) {
                System.out.println("notification " + text);
            }
        }
        shownNotifications.retainAll(now);
        while (seenOutside < host.outside.size()) {
            android.content.Intent intent = host.outside.get(seenOutside++);
            android.content.Intent inner = intent.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
            System.out.println("to another app: " + (inner != null ? inner : intent).toUri(0));
        }
        String toast = host.newToast();
        if (toast != null) {
            System.out.println("toast: " + toast);
        }
        System.out.println("== " + host.top().getClass().getName());
        System.out.print(Host.describe(host.screen()));
        System.out.flush();
    }
}
