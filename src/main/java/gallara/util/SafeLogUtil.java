/*
 * Log wrappers that replace a null message with an empty string before calling Android Log.
 */
package gallara.util;

import android.util.Log;

public class SafeLogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, (msg == null) ? "" : msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, (msg == null) ? "" : msg);
    }

}
