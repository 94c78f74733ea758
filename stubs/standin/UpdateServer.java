// Stand-in for the app's update server (host 203.0.113.10), not the real one: the proxy setting
// brings http://203.0.113.10/app/UpdateInfo.xml here. It answers with the version, download URL,
// size and MD5 of the package it serves at /app/PelvavikPhone.apk, a small stand-in file made from
// the version. The version comes from -Dstandin.update.version (default 1.0.1); a run may set it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpdateServer implements HttpHandler {
    public static final String HOST = "203.0.113.10";
    public volatile String version = System.getProperty("standin.update.version", "1.0.1");

    public static UpdateServer register(HttpStandIn http) {
        UpdateServer server = new UpdateServer();
        http.route(HOST, server);
        return server;
    }

    /** The package served for the current version. */
    public byte[] file() {
        return ("Pelvavik phone " + version + " (stand-in update package)\n").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] file = file();
        switch (exchange.getRequestURI().getPath()) {
            case "/app/UpdateInfo.xml":
                HttpStandIn.send(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Content><Update>"
                        + "<UpdateType>1</UpdateType><UpdateInfo>"
                        + "<newversion>" + version + "</newversion>"
                        + "<downloadurl>http://" + HOST + "/app/PelvavikPhone.apk</downloadurl>"
                        + "<filesize>" + file.length + "</filesize>"
                        + "<md5>" + md5(file) + "</md5>"
                        + "</UpdateInfo></Update></Content>\n");
                break;
            case "/app/PelvavikPhone.apk":
                HttpStandIn.send(exchange, 200, file);
                break;
            default:
                HttpStandIn.send(exchange, 404, "not found");
        }
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
