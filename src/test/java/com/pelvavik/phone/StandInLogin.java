package com.pelvavik.phone;

import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Preference;

import java.net.SocketException;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import standin.MessageServer;

import static org.junit.Assert.assertTrue;

/**
 * The stand-in message server on the port the settings name, with the sample accounts; bound()
 * stores the phone's account (the QR binding's result) as the app stores it.
 */
class StandInLogin {
    static final String ROBOT = "0100002480", MAIN = "7100002480", PHONE = "7100002481", PASSWORD = "abc123";
    final MessageServer server = new MessageServer().loadAccounts(Paths.get("stubs/standin/accounts.txt"));
    final Host host;

    StandInLogin(Host host) throws Exception {
        this.host = host;
        onPort(() -> server.start(MessageServer.DEFAULT_PORT));
    }

    /** Starts a stand-in on its port, waiting while another run on this machine holds the port. */
    static <T> T onPort(Callable<T> start) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return start.call();
            } catch (SocketException e) {
                if (i == 240) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    StandInLogin bound() {
        Preference.mainAccount.save(MAIN);
        Preference.hostId.save(ROBOT);
        Preference.childAccount.save(PHONE);
        Preference.childPassword.save(PASSWORD);
        return this;
    }

    /** Logs in as the login screen does, to the robot the phone is bound to, and waits until the message service is connected. */
    void logIn() {
        MessageServiceApi.init(host.app, Preference.hostId.get(), PHONE, PASSWORD, null);
        host.settle();
        assertTrue(host.waitUntil(() -> MessageServiceApi.instance().checkMessageServiceState(null), 15000));
        Constants.isSyncing = true;     // as the login screen sets it on REGIST_SUCCESS
    }

    /** Stops the server and ends the app (the message service closes its socket). */
    void stop() {
        server.stop();
        host.close();
    }
}
