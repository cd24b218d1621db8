/*
 * Redis key names for tracking online units and each unit's online users.
 */
package net.quatenex.socketserver.util;

import java.io.Serializable;

public class RedisConstant implements Serializable {


    private static final long serialVersionUID = -5347313759613440790L;

    /**
     * 当前在线单位
     */
    public static final String KEY_ONLINE_SCHOOL = "online.school";

    /**
     * 在线单位用户
     */
    public static final String KEY_ONLINE_SCHOOL_USER = "online.school.user:%s";

    /**
     * Field in each login id's hash that is written at login and read at disconnect to find the
     * unit's set.
     */
    public static final String HASH_FIELD_USER_SCHOOL_ID = "schoolId";//用户单位id


}
