/*
 * Carries one piece of a split message: getBytes writes the fields in the order of the layout
 * above through a big-endian ByteBuffer, and valueOf reads the same order back into this instance
 * and returns it. getCommand always gives TOK_SPLITED, while the command of the whole message
 * travels in originalCommand.
 */
package net.quatenex.socketserver.message.common;

import net.quatenex.socketserver.util.CommandConstants;
import net.quatenex.socketserver.util.CommonUtils;

/**
 * 分包消息：大消息体的一段，带着序号、总段数、原长度、原命令和整个消息体的MD5。
 * 消息体：int sequence | int splitedNum | int originalLength | int originalCommand | int md5Len | md5 | int bodyLen | body
 */
public class SplitedMessage extends AbstractMessage {
    private int sequence;
    private int splitedNum;
    private int originalLength;
    private int originalCommand;
    private String md5;
    private byte[] body;

    /**
     * Leaves every field unset for valueOf to fill.
     */
    public SplitedMessage() {}

    public SplitedMessage(int sequence, int splitedNum, int originalLength, int originalCommand, String md5, byte[] body) {
        this.sequence = sequence;
        this.splitedNum = splitedNum;
        this.originalLength = originalLength;
        this.originalCommand = originalCommand;
        this.md5 = md5;
        this.body = body;
    }

    @Override
    public int getCommand() {
        return CommandConstants.TOK_SPLITED;
    }

    @Override
    public byte[] getBytes() {
        byte[] md5Bytes = CommonUtils.getBytes(md5, UTF8);
        // A null body is written with length 0, so it reads back as an empty array, not null.
        byte[] bodyBytes = body == null ? new byte[0] : body;
        // 24 bytes hold six ints: the four header fields and the two length prefixes; a 32-byte
        // md5 and a 100-byte body make a 156-byte buffer.
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(24 + md5Bytes.length + bodyBytes.length);
        buf.putInt(sequence).putInt(splitedNum).putInt(originalLength).putInt(originalCommand);
        buf.putInt(md5Bytes.length).put(md5Bytes);
        buf.putInt(bodyBytes.length).put(bodyBytes);
        return buf.array();
    }

    @Override
    public AbstractMessage valueOf(byte[] bs) {
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(bs);
        // Fewer than 16 bytes makes these reads throw BufferUnderflowException; bytes left after
        // the body are ignored.
        this.sequence = buf.getInt();
        this.splitedNum = buf.getInt();
        this.originalLength = buf.getInt();
        this.originalCommand = buf.getInt();
        byte[] md5Bytes = new byte[readLength(buf)];
        buf.get(md5Bytes);
        this.md5 = CommonUtils.newString(md5Bytes, UTF8);
        this.body = new byte[readLength(buf)];
        buf.get(this.body);
        return this;
    }

    private static int readLength(java.nio.ByteBuffer buf) {
        int len = buf.getInt();
        // A negative prefix, or one longer than what is left in the buffer, throws before the
        // array is allocated, so a bad length never asks for a huge array.
        if (len < 0 || len > buf.remaining()) {
            throw new java.nio.BufferUnderflowException();
        }
        return len;
    }

    public int getSequence() {
        return sequence;
    }

    public int getSplitedNum() {
        return splitedNum;
    }

    public int getOriginalLength() {
        return originalLength;
    }

    public int getOriginalCommand() {
        return originalCommand;
    }

    public String getMd5() {
        return md5;
    }

    public byte[] getBody() {
        return body;
    }
}
