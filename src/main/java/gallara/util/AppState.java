package gallara.util;

import java.util.HashMap;

public class AppState {
    public static class Settings {

        public static boolean enabled = false;

        public static HashMap<String, Integer> cache = new HashMap<>();

        public static String token = "";

        public static int counter;


    }
}
