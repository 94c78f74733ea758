/*
 * Process-wide mutable static settings in one nested class: a login flag, a string-to-integer map,
 * a channel id and a counter.
 */
package gallara.util;

import java.util.HashMap;

public class AppState {
    public static class Settings {

        public static boolean agoraLoggedIn = false;

        public static HashMap<String, Integer> cache = new HashMap<>();

        public static String channelId = "";

        public static int counter;


    }
}
