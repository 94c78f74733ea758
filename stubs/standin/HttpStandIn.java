// Stand-in for the app's plain-HTTP servers, not the real ones: one local HTTP server that the
// app reaches through the proxy setting -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8480, so each
// request arrives with its absolute URL and is handed to the stand-in registered for its host.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class HttpStandIn {
    public static final int PORT = 8480;
    private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Hands the requests for this host (as the app names it) to the handler. */
    public HttpStandIn route(String host, HttpHandler handler) {
        hosts.put(host, handler);
        return this;
    }

    public HttpStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String host = exchange.getRequestURI().getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
            }
            HttpHandler handler = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
            try {
                if (handler == null) {
                    send(exchange, 404, "no stand-in for " + host);
                } else {
                    handler.handle(exchange);
                }
            } catch (RuntimeException e) {
                send(exchange, 500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    public static void send(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Every HTTP stand-in the app's hosts need, registered on one server (not started). */
    public static HttpStandIn all() {
        HttpStandIn server = new HttpStandIn();
        OneDriveFiles.register(server);
        UpdateServer.register(server);
        LogStandIn.register(server);
        MediaListStandIn.register(server, new java.io.File("stubs/standin/media"));
        GrowthAlbumServer.register(server);
        CrashLogs.register(server);
        return server;
    }

    /** Starts every HTTP stand-in on the port the app's proxy setting names; `quit` stops it. */
    public static void main(String[] args) throws IOException {
        HttpStandIn server = all();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("HTTP stand-ins on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
        }
        server.stop();
    }
}
