/*
 * Static wrappers sending info and error messages to Android's Log under the caller's tag.
 */
package com.pelvavik.phone.log;

import android.util.Log;

public class LogUtil
{
    public static void logInfo(String tag, String msg)
    {
        Log.i(tag, msg);
    }
    
    public static void logError(String tag, String msg)
    {
        Log.e(tag, msg);
    }
}
