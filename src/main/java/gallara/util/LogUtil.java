/*
 * Thin static wrappers that pass a tag and message to Android Log at debug and error level.
 */
package gallara.util;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String msg){ Log.d(tag, msg); }
    public static void error(String tag, String msg){
        Log.e(tag, msg);
    }
}
