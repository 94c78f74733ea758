// Stand-in for the robot media-list service, not the real one: answers ResList/get_list_file.php
// under the three host names the app names, from a folder holding one subfolder per robot
// (deviceId) with its lists audio.xml (folderType AUDIO_XML) and video.xml (VIDEO_XML).
// A robot with the list answers {status:200, url}, the url downloading the list through the same
// proxy; a robot without it answers {status:102}.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class MediaListStandIn implements HttpHandler {
    public static final String[] HOSTS = {"log.media-host.example", "log.service.example", "log.robotcloud.example"};
    private static final String LIST = "/ResList/get_list_file.php";
    private static final String FILES = "/ResList/files/";
    private final File root;

    public MediaListStandIn(File root) {
        this.root = root;
    }

    /** Serves the lists under root (the project's sample library is stubs/standin/media). */
    public static void register(HttpStandIn server, File root) {
        MediaListStandIn lists = new MediaListStandIn(root);
        for (String host : HOSTS) {
            server.route(host, lists);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(LIST)) {
            Map<String, String> form = form(new String(HttpStandIn.body(exchange), StandardCharsets.UTF_8));
            String deviceId = form.getOrDefault("deviceId", "");
            String name = form.getOrDefault("folderType", "").toLowerCase().replace("_xml", ".xml");
            JsonObject answer = new JsonObject();
            if (file(deviceId + "/" + name) != null) {
                answer.addProperty("status", 200);
                answer.addProperty("url", "http://" + exchange.getRequestURI().getHost() + FILES + deviceId + "/" + name);
            } else {
                answer.addProperty("status", 102);
            }
            HttpStandIn.send(exchange, 200, answer.toString());
        } else if (path.startsWith(FILES) && file(path.substring(FILES.length())) != null) {
            HttpStandIn.send(exchange, 200, Files.readAllBytes(file(path.substring(FILES.length())).toPath()));
        } else {
            HttpStandIn.send(exchange, 404, "not found");
        }
    }

    /** The file at this path under root, or null when there is none (or the path leaves root). */
    private File file(String relative) throws IOException {
        File file = new File(root, relative);
        return file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) ? file : null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
