package com.pelvavik.phone;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.QueuedWork;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.widget.SeekBar;

import com.pelvavik.phone.message.MessageService;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Preference;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import io.agora.StandInPeer;
import io.agora.rtc.RtcEngine;
import standin.HttpStandIn;
import standin.MessageServer;
import standin.VodServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric plays the device. It creates the application from the manifest,
 * launches the launcher activity and prints what the screen shows; then it reads commands:
 * show | click NAME | type NAME TEXT | page NAME N | item NAME N | hold NAME N | slide NAME |
 * seek NAME N | back | wait SECONDS | robot accept|refuse|end|join|leave|invite|send TEXT |
 * server COMMAND | network wifi|mobile|off | restart | quit
 * (NAME is a view's id name or its text: the rest of the line, or all of it before a last N;
 * `type` takes one word as NAME). `robot` plays the robot's side of the calls and messages
 * (signalling and video stand-ins); `server` passes a command to the message server stand-in's
 * robot (alert TYPE DESC, inbox, settings, busy on|off).
 * Arguments: --servers starts the stand-in servers in this process (message server, HTTP
 * stand-ins, VOD API); typeOne=N / typeTwo=N pick the product variant (Constants.Types).
 * Each start of the app is a new process: a new sandbox, whose class loader loads the app anew,
 * on the data the last start left (its Robolectric folder, with the app's data and storage).
 */
@RunWith(AppStart.Runner.class)
@Config(shadows = RealSleepClock.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    /**
     * Robolectric's runner, with a sandbox of its own for each start of the app; its fields (one
     * class in all sandboxes) hold what outlives a start: the commands, the stand-in servers'
     * robot, the last start's Robolectric folder and the network last set.
     */
    public static class Runner extends RobolectricTestRunner {
        public static final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        public static Consumer<String> server;
        public static String data, network;
        public static boolean restart;

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /** A name no class has, after the last start's folder, makes this start's sandbox a new one. */
        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass(Runner.class.getName()).doNotAcquireClass("start after " + data).build();
        }
    }

    public static void main(String[] args) {
        System.setProperty("start.args", String.join(" ", args));
        Result result;
        do {
            Runner.restart = false;
            result = new JUnitCore().run(Request.method(AppStart.class, "run"));
        } while (result.wasSuccessful() && Runner.restart);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (Runner.data != null) {     // before the app starts: the phone's data as the last start left it
            new ProcessBuilder("cp", "-a", Runner.data + "/.", RuntimeEnvironment.getTempDirectory().getBasePath().toString())
                    .inheritIO().start().waitFor();
        }
        for (String arg : System.getProperty("start.args", "").split(" ")) {
            if (arg.equals("--servers") && Runner.server == null) {
                MessageServer messages = new MessageServer().loadAccounts(Paths.get("stubs/standin/accounts.txt"));
                messages.start(MessageServer.DEFAULT_PORT);
                String robot = Files.readAllLines(Paths.get("stubs/standin/accounts.txt")).stream()
                        .filter(l -> !l.startsWith("#") && !l.trim().isEmpty()).findFirst().get().split("\\s+")[0];
                HttpStandIn.all().start(HttpStandIn.PORT);
                new VodServer(Paths.get("stubs/standin/vod")).start(VodServer.PORT);
                Runner.server = command -> messages.command(robot, command);
            } else if (arg.contains("=")) {
                Constants.Types.class.getField(arg.split("=")[0]).setInt(null, Integer.parseInt(arg.split("=")[1]));
            }
        }
        Host host = new Host();
        // The user allows what the app asks for; the phone has a video player; its network is
        // the one last set (else Robolectric's, mobile data).
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName player = new ComponentName("com.example.videoplayer", "com.example.videoplayer.PlayerActivity");
        IntentFilter video = new IntentFilter(Intent.ACTION_VIEW);
        video.addCategory(Intent.CATEGORY_DEFAULT);
        video.addDataType("video/*");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(player, video);
        if (Runner.network != null) {
            network(host, Runner.network);
        }
        host.launch();
        print(host);
        String line;
        while ((line = Runner.in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            String name = line.trim().substring(w[0].length()).trim();     // NAME: the rest of the line
            String named = name.contains(" ") ? name.substring(0, name.lastIndexOf(' ')).trim() : name;   // NAME before N
            String n = name.substring(name.lastIndexOf(' ') + 1);
            try {
                switch (w[0]) {
                    case "quit":
                        return;
                    case "restart":     // the app ends and starts again, on the same phone
                        host.close();
                        if (MessageService.getSocket() != null) {     // the process ends, and its connection with it
                            MessageService.getSocket().closeSocket();
                        }
                        QueuedWork.waitToFinish();
                        Runner.data = RuntimeEnvironment.getTempDirectory().getBasePath().toString();
                        Runner.restart = true;
                        return;
                    case "network":
                        network(host, Runner.network = w[1]);
                        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                        host.settle();
                        break;
                    case "click":
                        host.click(name);
                        break;
                    case "type":
                        host.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "page":
                        ((ViewPager) host.find(named)).setCurrentItem(Integer.parseInt(n));
                        host.settle();
                        break;
                    case "item":
                        host.clickItem(named, Integer.parseInt(n));
                        break;
                    case "hold":
                        host.longClickItem(named, Integer.parseInt(n));
                        break;
                    case "slide":
                        host.seek(name, ((SeekBar) host.find(name)).getMax());
                        break;
                    case "seek":
                        host.seek(named, Integer.parseInt(n));
                        break;
                    case "robot":
                        robot(name);
                        host.waitFor(500);
                        break;
                    case "server":
                        if (Runner.server != null) {
                            Runner.server.accept(name);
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
                                + " | slide NAME | seek NAME N | back | wait SECONDS | robot ... | server ... | network wifi|mobile|off"
                                + " | restart | quit");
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

    /** Puts the phone on Wi-Fi, on mobile data or off the network. */
    private static void network(Host host, String type) {
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type.equals("off") ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type.equals("wifi") ? ConnectivityManager.TYPE_WIFI
                : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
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
        for (String toast : host.newToasts()) {
            System.out.println("toast: " + toast);
        }
        System.out.println("== " + host.top().getClass().getName());
        System.out.print(Host.describe(host.screen()));
        System.out.flush();
    }
}
