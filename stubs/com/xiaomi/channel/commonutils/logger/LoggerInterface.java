// Stand-in for the Xiaomi push SDK (com.xiaomi, not served): the logger the app may hand it.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
