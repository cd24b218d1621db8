// Stand-in for the maker's socket library com.selmelia.base.wpcf (not served); written from its callers.
package com.selmelia.base.wpcf.codec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One frame of this stand-in's own framing, shared by the client and the stub server:
 * int32 length of the rest | int32 command | u16+UTF-8 messageId | u16+UTF-8 fromId | u16+UTF-8 toId | body.
 * Control commands lie outside every message command range (0x1401, 0x5000, 0x0001xxxx, 0x0002xxxx,
 * 0x8001xxxx, 0x8002xxxx). LOGIN carries the userId as fromId, the serverName as toId and the body
 * strings(password, token) followed by the extended information; LOGIN_FAIL and KICK carry strings(reason).
 */
public class WpcfFrame {
    public static final int LOGIN = 0x7f000001;
    public static final int LOGIN_OK = 0x7f000002;
    public static final int LOGIN_FAIL = 0x7f000003;
    public static final int KICK = 0x7f000004;
    public static final int PING = 0x7f000005;
    public static final int PONG = 0x7f000006;

    public final int command;
    public final String messageId;
    public final String fromId;
    public final String toId;
    public final byte[] body;

    public WpcfFrame(int command, String messageId, String fromId, String toId, byte[] body) {
        this.command = command;
        this.messageId = messageId;
        this.fromId = fromId;
        this.toId = toId;
        this.body = body == null ? new byte[0] : body;
    }

    /** Each value as u16 length + UTF-8, null as empty. */
    public static byte[] strings(String... values) {
        byte[][] parts = new byte[values.length][];
        int len = 0;
        for (int i = 0; i < values.length; i++) {
            parts[i] = values[i] == null ? new byte[0] : values[i].getBytes(StandardCharsets.UTF_8);
            len += 2 + parts[i].length;
        }
        ByteBuffer buf = ByteBuffer.allocate(len);
        for (byte[] bs : parts) {
            buf.putShort((short) bs.length).put(bs);
        }
        return buf.array();
    }

    /** The first n values written by strings(); throws if the body is shorter. */
    public static String[] readStrings(byte[] body, int n) {
        ByteBuffer buf = ByteBuffer.wrap(body);
        String[] values = new String[n];
        for (int i = 0; i < n; i++) {
            byte[] bs = new byte[buf.getShort() & 0xffff];
            buf.get(bs);
            values[i] = new String(bs, StandardCharsets.UTF_8);
        }
        return values;
    }
}
