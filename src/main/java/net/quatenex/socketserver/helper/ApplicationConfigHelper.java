/*
 * Reads msg.log on every call; the bundle lookup runs even when the system property is set, so the
 * key must exist there, and only "true" in any letter case gives true.
 */
package net.quatenex.socketserver.helper;

import java.util.ResourceBundle;

/**
 * 应用配置，读自 socketserver.properties；同名的系统属性优先。
 */
public class ApplicationConfigHelper {

    /**
     * 是否把消息传输状态记录到日志 redis（键 msg.log）。
     */
    public static boolean isMsgLog() {
        return Boolean.parseBoolean(System.getProperty("msg.log",
                ResourceBundle.getBundle("socketserver").getString("msg.log")));
    }

}
