package com.pelvavik.phone;

import android.app.Service;

import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Preference;

import java.io.IOException;
import java.nio.file.Paths;

import standin.MessageServer;

import static org.junit.Assert.assertTrue;

/**
 * The stand-in message server on the port the settings name, with the sample accounts, and the
 * phone's account (the QR binding's result) stored as the app stores it.
 */
class StandInLogin {
    static final String ROBOT = "0100002480", MAIN = "7100002480", PHONE = "7100002481", PASSWORD = "abc123";
    final MessageServer server = new MessageServer();
    final Host host;

    StandInLogin(Host host) throws IOException {
        this.host = host;
        server.loadAccounts(Paths.get("stubs/standin/accounts.txt")).start(MessageServer.DEFAULT_PORT);
        Preference.mainAccount.save(MAIN);
        Preference.hostId.save(ROBOT);
        Preference.childAccount.save(PHONE);
        Preference.childPassword.save(PASSWORD);
    }

    /** Logs in as the login screen does, and waits until the message service is connected. */
    void logIn() {
        MessageServiceApi.init(host.app, ROBOT, PHONE, PASSWORD, null);
        host.settle();
        assertTrue(host.waitUntil(() -> MessageServiceApi.instance().checkMessageServiceState(null), 15000));
        Constants.isSyncing = true;     // as the login screen sets it on REGIST_SUCCESS
    }

    /** Closes the screens, stops the app's services (the message service closes its socket) and the server. */
    void stop() {
        if (host.top() != null && !host.top().isFinishing()) {
            host.stack.get(host.stack.size() - 1).pause().stop();
        }
        host.stack.forEach(screen -> screen.destroy());
        host.services.forEach(Service::onDestroy);
        server.stop();
    }
}
