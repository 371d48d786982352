// Stand-in for the analytics SDK's StatConfig (com.tencent.stat, not served here): keeps the install channel.
package com.tencent.stat;

public class StatConfig {
    private static String installChannel;

    public static synchronized void setInstallChannel(String channel) {
        installChannel = channel;
    }
}
