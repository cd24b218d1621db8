/*
 * Integer command type codes: a split marker, a login-ready code, and minimum/maximum bounds for
 * socket and HTTP request and response types.
 */
package net.quatenex.socketserver.util;

/**
 * 命令的类型常量。
 */
public class CommandConstants {

    /**
     * 已分包。
     */
    public static final int TOK_SPLITED = 0x00005000;

    /**
     * 用户登陆成功命令的类型。
     */
    public static final int TOK_LOGIN_READY = 0x00001401;

    /**
     * Each range spans the low 16 bits, and each response bound is its request bound with the top
     * bit set.
     */
    public static final int TOK_SOCKET_TYPE_REQUEST = 0x00020001;

    public static final int TOK_SOCKET_TYPE_REQUEST_MAX = 0x0002ffff;

    /**
     * With the top bit set, response constants are negative Java ints, so signed comparisons order
     * them below request constants.
     */
    public static final int TOK_SOCKET_TYPE_RESPONSE = 0x80020001;

    public static final int TOK_SOCKET_TYPE_RESPONSE_MAX = 0x8002ffff;

    public static final int TOK_HTTP_TYPE_REQUEST = 0x00010001;

    public static final int TOK_HTTP_TYPE_REQUEST_MAX = 0x0001ffff;

    public static final int TOK_HTTP_TYPE_RESPONSE = 0x80010001;

    public static final int TOK_HTTP_TYPE_RESPONSE_MAX = 0x8001ffff;

    private CommandConstants() {
    }

}
