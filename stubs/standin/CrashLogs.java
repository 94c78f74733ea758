// Stand-in for the crash-log server, not the real one: takes the app's multipart POST to
// http://log.upload-host.example/upload, keeps each file of the field `files` under its file name
// in a folder on this machine (the one -Dcrashlog.dir names, by default target/crashlogs) and
// answers {"Status":200,"Message":...}; a request without such a file gets 400.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashLogs {
    public static final String HOST = "log.upload-host.example";
    private static final Pattern FILE = Pattern.compile("name=\"files\"; filename=\"([^\"]*)\"");

    public static File dir() {
        return new File(System.getProperty("crashlog.dir", "target/crashlogs"));
    }

    public static void register(HttpStandIn server) {
        server.route(HOST, exchange -> {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (!"/upload".equals(exchange.getRequestURI().getPath()) || !type.contains("boundary=")) {
                HttpStandIn.send(exchange, 404, "no such page");
                return;
            }
            // Latin-1 keeps every byte as one char, so the file parts come back unchanged.
            String body = new String(HttpStandIn.body(exchange), StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            int saved = 0;
            for (String part : body.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher m = FILE.matcher(head < 0 ? "" : part.substring(0, head));
                if (m.find()) {
                    dir().mkdirs();
                    Files.write(new File(dir(), new File(m.group(1)).getName()).toPath(),
                            part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                    saved++;
                }
            }
            if (saved == 0) {
                HttpStandIn.send(exchange, 400, "{\"Status\":400,\"Message\":\"no files\"}");
            } else {
                HttpStandIn.send(exchange, 200, "{\"Status\":200,\"Message\":\"" + saved + " file(s) saved\"}");
            }
        });
    }
}
