// Stand-in for Xiaomi's push SDK logger interface, not the SDK.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content);

    void log(String content, Throwable t);
}
