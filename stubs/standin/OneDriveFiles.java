// Stand-in for OneDrive's download host, not the service: serves the files of the stand-in drive
// (a folder on this machine, see com.onedrive.sdk.extensions.OneDriveClient) at
// http://files.onedrive.example/<item id>, the download and thumbnail URLs its items carry.
package standin;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;

public class OneDriveFiles {
    public static final String HOST = "files.onedrive.example";

    /** The drive: the folder the system property onedrive.drive names, by default target/onedrive. */
    public static File dir() {
        return new File(System.getProperty("onedrive.drive", "target/onedrive"));
    }

    public static String url(String id) {
        try {
            return new URI("http", HOST, "/" + id, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void register(HttpStandIn server) {
        server.route(HOST, exchange -> {
            File file = new File(dir(), exchange.getRequestURI().getPath().substring(1));
            if (file.isFile()) {
                HttpStandIn.send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                HttpStandIn.send(exchange, 404, "no such file");
            }
        });
    }
}
