/*
 * JSON key names used in message payloads, such as the success flag and the message text that the
 * error builder writes.
 */
package net.quatenex.socketserver.util;

public class JsonKeyConstants {
    public static String KEY_SUCCESS = "success";
    public static String KEY_MESSAGE = "message";
    public static String KEY_TO_USER_ID = "toUserId";
    public static String KEY_NEED_PERSISTENT = "needPersistent";
    public static String KEY_NEED_RECEIVERS = "needReceivers";
    public static String KEY_RECEIVERS = "receivers";
    public static String KEY_CALLBACK = "callBack";
}
