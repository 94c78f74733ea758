/*
 * Stand-in for the Tencent Cloud VOD API (v2), not the real service: a small HTTPS server on this
 * machine for the actions com.peltanix.cloud.VodManager calls through the qcloud SDK
 * (DescribeAllClass, CreateClass, DescribeVodInfo, DescribeVodPlayUrls, DeleteVodFile), written
 * from that caller. The catalogue is a folder: each directory is a class (its name the class
 * name, its subdirectories the subclasses), each file in it a VOD file of that class. Ids are
 * made from the relative path. The files themselves are served at /files/<fileId>/..., the play
 * URLs the answers give. Signatures are not checked.
 * The app reaches it at https://vod.api.qcloud.com/v2/index.php through settings: stubs/hosts
 * maps the name to 127.0.0.1, and the trust store stubs/standin/vod.p12 (whose certificate this
 * server presents) is the JVM's (-Djavax.net.ssl.trustStore=..., password "standin").
 *
 *   java -cp target/classes:$(cat target/classpath.txt) standin.VodServer [port] [catalogue-folder]
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VodServer {
    public static final int PORT = 443;
    public static final String KEYSTORE = "stubs/standin/vod.p12";
    private static final char[] PASSWORD = "standin".toCharArray();
    private final Path root;
    private HttpsServer server;

    public VodServer(Path root) {
        this.root = root;
    }

    public VodServer start(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/v2/index.php", exchange -> {
            try {
                HttpStandIn.send(exchange, 200, answer(exchange).toString());
            } finally {
                exchange.close();
            }
        });
        server.createContext("/files/", exchange -> {
            try {
                Path file = find(exchange.getRequestURI().getPath().split("/")[2], false);
                if (file == null) {
                    HttpStandIn.send(exchange, 404, "no such file");
                } else {
                    HttpStandIn.send(exchange, 200, Files.readAllBytes(file));
                }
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

    private synchronized JsonObject answer(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        JsonObject out = new JsonObject();
        String action = String.valueOf(p.get("Action"));
        switch (action) {
            case "DescribeAllClass" -> out.add("data", classes(root));
            case "CreateClass" -> {
                Path parent = find(p.get("parentId"), true);
                String name = p.getOrDefault("className", "");
                if (parent == null || name.isEmpty() || name.contains("/") || name.startsWith(".")) {
                    return error("no class " + p.get("parentId") + " or bad name " + name);
                }
                out.addProperty("newClassId", id(Files.createDirectories(parent.resolve(name))));
            }
            case "DescribeVodInfo" -> {
                Path dir = find(p.get("classId"), true);
                if (dir == null) {
                    return error("no class " + p.get("classId"));
                }
                // Only pageSize is read, and the list always starts at the first file in name
                // order, so a pageNo the caller sends is ignored; the real DescribeVodInfo pages
                // through the class with it.
                int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
                JsonArray files = new JsonArray();
                for (Path f : list(dir, false).stream().limit(size).collect(Collectors.toList())) {
                    String name = f.getFileName().toString();
                    JsonObject file = new JsonObject();
                    file.addProperty("fileId", String.valueOf(id(f)));
                    file.addProperty("fileName", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                    if (name.matches("(?i).*\\.(jpg|jpeg|png)")) {
                        file.addProperty("imageUrl", url(base, f));
                    }
                    file.add("playSet", playSet(base, f));
                    files.add(file);
                }
                out.addProperty("totalCount", list(dir, false).size());
                out.add("fileSet", files);
            }
            case "DescribeVodPlayUrls" -> {
                Path file = find(p.get("fileId"), false);
                if (file == null) {
                    return error("no file " + p.get("fileId"));
                }
                out.add("playSet", playSet(base, file));
            }
            case "DeleteVodFile" -> {
                Path file = find(p.get("fileId"), false);
                if (file == null) {
                    return error("no file " + p.get("fileId"));
                }
                Files.delete(file);
            }
            default -> {
                return error("unknown action " + action);
            }
        }
        out.addProperty("code", 0);
        out.addProperty("message", "");
        out.addProperty("codeDesc", "Success");
        return out;
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 4000);
        out.addProperty("message", message);
        out.addProperty("codeDesc", "InvalidParameter");
        return out;
    }

    /** The classes under dir, each {"info":{"id","name"},"subclass":[...]}. */
    private JsonArray classes(Path dir) throws IOException {
        JsonArray out = new JsonArray();
        for (Path d : list(dir, true)) {
            JsonObject info = new JsonObject();
            info.addProperty("id", id(d));
            info.addProperty("name", d.getFileName().toString());
            JsonObject c = new JsonObject();
            c.add("info", info);
            c.add("subclass", classes(d));
            out.add(c);
        }
        return out;
    }

    private JsonArray playSet(String base, Path file) {
        JsonObject play = new JsonObject();
        play.addProperty("url", url(base, file));
        // Each file gets exactly one play entry, labelled definition 20 and pointing at the stored
        // file as it is; the real service lists one entry for each transcoded output it holds.
        play.addProperty("definition", 20);
        JsonArray out = new JsonArray();
        out.add(play);
        return out;
    }

    private String url(String base, Path file) {
        String name = file.getFileName().toString();
        return base + id(file) + "/f0.f20" + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
    }

    /** A class id (a positive int) or file id (a number) made from the path under the root. */
    private long id(Path path) {
        CRC32 crc = new CRC32();
        crc.update(root.relativize(path).toString().replace('\\', '/').getBytes(StandardCharsets.UTF_8));
        return Files.isDirectory(path) ? crc.getValue() & 0x7fffffff : crc.getValue();
    }

    /** The class (directory) or file under the root with this id, or null. */
    private Path find(String id, boolean directory) throws IOException {
        try (Stream<Path> all = Files.walk(root)) {
            return all.filter(f -> !f.equals(root) && Files.isDirectory(f) == directory && String.valueOf(id(f)).equals(id))
                    .findFirst().orElse(null);
        }
    }

    private static List<Path> list(Path dir, boolean directories) throws IOException {
        try (Stream<Path> all = Files.list(dir)) {
            return all.filter(f -> Files.isDirectory(f) == directories && !f.getFileName().toString().startsWith("."))
                    .sorted().collect(Collectors.toList());
        }
    }

    /** Serves the catalogue folder (default stubs/standin/vod) on port 443; `quit` on stdin stops it. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        VodServer server = new VodServer(Paths.get(args.length > 1 ? args[1] : "stubs/standin/vod")).start(port);
        System.out.println("VOD API stand-in on 127.0.0.1:" + port);
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) {
                server.stop();
                return;
            }
        }
    }
}
