// Stand-in for the Xiaomi push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
