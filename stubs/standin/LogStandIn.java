// Stand-in for the vendor's log server (log.vendor.example), not the real one: takes the live
// room's heartbeat (type 3) and release (type 2) posts on /realtime, keeps each form received
// and answers {"Status":200}.
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogStandIn {
    public static final String HOST = "log.vendor.example";
    /** The forms posted to /realtime, in order (e.g. logtype=6, type=3, Devid=...). */
    public static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    public static void register(HttpStandIn server) {
        server.route(HOST, exchange -> {
            if (!exchange.getRequestURI().getPath().equals("/realtime")) {
                HttpStandIn.send(exchange, 404, "");
                return;
            }
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : new String(HttpStandIn.body(exchange), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            received.add(form);
            HttpStandIn.send(exchange, 200, "{\"Status\":200}");
        });
    }
}
