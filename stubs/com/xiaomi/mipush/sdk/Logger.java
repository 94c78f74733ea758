// Stand-in for Xiaomi's push SDK logger hook, not the SDK: it logs nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    public static void setLogger(Context context, LoggerInterface newLogger) {
    }
}
