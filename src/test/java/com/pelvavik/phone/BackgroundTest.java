package com.pelvavik.phone;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.receiver.ConnectionChangeReceiver;
import com.pelvavik.phone.service.ReStartService;
import com.pelvavik.phone.service.UploadCrashLogService;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.RemoteControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import standin.CrashLogs;
import standin.HttpStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background parts: crash-log upload at the app's start, network changes and the owed STOP, the restart service. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Host.
     */
    private final Host host = new Host();
    /**
     * Null unless the test started one; tearDown checks before stopping it.
     */
    private HttpStandIn http;
    private StandInLogin login;

    /**
     * Stops only what this test started, and clears crashlog.dir so it does not reach later tests.
     */
    @After
    public void tearDown() throws Exception {
        if (http != null) {
            http.stop();
        }
        if (login != null) {
            login.server.stop();
        }
        host.close();
        System.clearProperty("crashlog.dir");
    }

    @Test
    public void crashLogsLeftAtStartAreUploadedAndRemoved() throws Exception {
        File received = Files.createTempDirectory("crashlogs").toFile();
        // Set before CrashLogs.register, so the uploads this test receives land in the temp
        // directory read back below.
        System.setProperty("crashlog.dir", received.getPath());
        http = StandInLogin.onPort(() -> new HttpStandIn().start(HttpStandIn.PORT));
        CrashLogs.register(http);
        // The newline and tab check that a log's text arrives unchanged, byte for byte.
        File first = crashLog("crash-1.log", "java.lang.NullPointerException\n\tat a.B.c(B.java:1)\n");
        File second = crashLog("crash-2.log", "second");

        host.launch();
        // Both files must disappear from the crash directory, meaning they were uploaded and then
        // removed.
        host.await(() -> !first.exists() && !second.exists());
        assertEquals("java.lang.NullPointerException\n\tat a.B.c(B.java:1)\n",
                Files.readString(new File(received, "crash-1.log").toPath()));
        assertEquals("second", Files.readString(new File(received, "crash-2.log").toPath()));
    }

    @Test
    public void crashLogIsKeptOfflineAndWhenTheServerFails() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // Every crash-log POST is counted and answered with a 500.
        http = StandInLogin.onPort(() -> new HttpStandIn().route(CrashLogs.HOST, exchange -> {
            posts.incrementAndGet();
            HttpStandIn.send(exchange, 500, "down");
        }).start(HttpStandIn.PORT));
        File log = crashLog("crash-3.log", "third");

        setNetwork(false);
        host.launch();
        // After 300 ms offline, no upload must have been tried.
        host.waitFor(300);
        assertEquals(0, posts.get());

        setNetwork(true);
        // The upload service is started by hand once the network is back.
        host.app.startService(new Intent(host.app, UploadCrashLogService.class));
        host.await(() -> posts.get() == 1);
        // Gives the service time to delete the log; the file must survive because the server
        // failed.
        host.waitFor(300);
        assertTrue(log.exists());
        // The crash directory is a fixed path, so the leftover log is removed to keep it out of
        // other tests.
        log.delete();
    }

    @Test
    public void lostNetworkIsBroadcastAndTheOwedStopGoesOutWhenItReturns() throws Exception {
        login = new StandInLogin(host).bound();
        login.logIn();
        List<String> heard = new ArrayList<>();
        // Records the actions of the app's NetConnected and NetUnConnected broadcasts, in order.
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter("NetConnected", "NetUnConnected"));
        RemoteControl.controlWithSwitch(host.app, Constants.Commands.danceCommand, null);
        host.await(() -> commands().contains(Constants.Commands.danceCommand));
        // "1" marks a STOP owed after the dance was sent.
        assertEquals("1", Preference.remoteControlStopStatus.get());

        // Wi-Fi lost and back at once, as on a handover: the message service is not connected yet
        changeNetwork(false);
        // changeNetwork settles the host, so the broadcast has already been heard here.
        assertEquals(List.of("NetUnConnected"), heard);
        changeNetwork(true);
        assertEquals(List.of("NetUnConnected", "NetConnected"), heard);
        host.await(() -> commands().contains(Constants.Commands.stopCommand));
        host.await(() -> "0".equals(Preference.remoteControlStopStatus.get()));

        // nothing owed now: the next return sends nothing
        changeNetwork(false);
        changeNetwork(true);
        // Waits until the message service is connected, then gives an unwanted STOP 500 ms to show
        // up.
        host.await(() -> MessageServiceApi.instance().checkMessageServiceState(null));
        host.waitFor(500);
        // Exactly one dance and one STOP: the second return sent nothing.
        assertEquals(List.of(Constants.Commands.danceCommand, Constants.Commands.stopCommand), commands());
    }

    @Test
    public void restartServiceOpensTheMainScreenOnlyWhenTheSystemBringsItBack() {
        host.launch();
        // the app's start keeps it running with the screen closed
        Service service = host.services.stream().filter(s -> s instanceof ReStartService).findFirst().get();
        assertTrue(host.top() instanceof WelcomeActivity_);

        // A null intent with START_FLAG_RETRY mimics the system restarting the service, which must
        // open the main screen with rebootMainActivity set.
        service.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        host.settle();
        assertTrue(host.top() instanceof MainActivity_);
        assertTrue(host.top().getIntent().getBooleanExtra("rebootMainActivity", false));
    }

    @Test
    public void onALauncherBootTheRestartServiceWaitsForTheNetwork() {
        setNetwork(false);
        // Built outside the host, with the IsLauncherBoot extra, start flags 0 and start id 1.
        Robolectric.buildService(ReStartService.class, new Intent().putExtra("IsLauncherBoot", true))
                .create().startCommand(0, 1);
        // After 2.5 s offline, no activity has been opened.
        host.waitFor(2500);
        assertTrue(host.stack.isEmpty());
        // Only the active network changes here; no connectivity broadcast is sent.
        setNetwork(true);
        host.await(() -> host.top() instanceof MainActivity_);
    }

    @Test
    public void connectionChangeWithoutAMobileRadioIsTold() {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network info at all, with Wi-Fi connected; the receiver is then called
        // directly and must toast the Wi-Fi text.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new ConnectionChangeReceiver().onReceive(host.app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(host.app.getString(R.string.net_wifi), Host.toast());
    }

    /**
     * Writes a log into the app's crash directory, creating it if needed, and returns the file.
     */
    private static File crashLog(String name, String text) throws IOException {
        File dir = new File(Constants.Dirs.crashDir);
        dir.mkdirs();
        return Files.writeString(new File(dir, name).toPath(), text).toFile();
    }

    /** The commands the robot was sent, oldest first. */
    private List<String> commands() {
        // Each CONTROL message becomes the quoted command name it contains; stop is tested first,
        // and any other message is kept whole so an unexpected command shows up in a failed
        // assertion.
        return login.server.robotInbox(StandInLogin.ROBOT).stream().filter(m -> m.contains("\"CONTROL\""))
                .map(m -> m.contains("\"" + Constants.Commands.stopCommand + "\"") ? Constants.Commands.stopCommand
                        : m.contains("\"" + Constants.Commands.danceCommand + "\"") ? Constants.Commands.danceCommand : m)
                .collect(Collectors.toList());
    }

    private void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; up means a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The network goes down or up, and the system says so. */
    private void changeNetwork(boolean up) {
        setNetwork(up);
        // Broadcasts the change and settles, so receivers have run before the caller asserts.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

}
