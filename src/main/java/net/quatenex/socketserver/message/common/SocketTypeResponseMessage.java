/*
 * Response message for the 0x80020001 command band, with the same body layout as the other generic
 * messages: a 4-byte big-endian length, then that many UTF-8 JSON bytes. Outgoing bodies come
 * either from an instance's getBytes or from the static commonGetBytes, and both produce identical
 * bytes for the same string. Incoming bodies are read by valueOf on a fresh instance created by
 * fromBytes, which then sets the exact command code received.
 */
package net.quatenex.socketserver.message.common;

import net.quatenex.socketserver.util.CommonUtils;

public class SocketTypeResponseMessage extends BaseJsonMessage {
    private int command = 0x80020001;
    private int paramsJsonLen;
    private String paramsJson;
    
    public SocketTypeResponseMessage() {}
    
    public SocketTypeResponseMessage(String returnJson) {
        this.paramsJson = returnJson;
        if(!CommonUtils.isEmpty(returnJson)) {
            this.paramsJsonLen = CommonUtils.getBytes(returnJson, UTF8).length;
        }
    }
    
    @Override
    public byte[] getBytes() {
        // Capacity is exactly 4 plus the byte length measured in the constructor, so the flip and
        // copy return the whole buffer with no spare bytes.
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(4+this.paramsJsonLen);
        buffer.putInt(this.paramsJsonLen);
        if(this.paramsJsonLen > 0) {
            buffer.put(CommonUtils.getBytes(paramsJson, UTF8));
        }
        buffer.flip();
        
        byte[] bs = new byte[buffer.remaining()];
        buffer.get(bs);
        
        return bs;
    }

    /**
     * Empty or null JSON encodes as four zero bytes, matching what an instance built with the same
     * string would send. A 10-byte JSON gives 14 bytes.
     */
    public static byte[] commonGetBytes(String json) {
        java.nio.ByteBuffer buffer;
        if(CommonUtils.isEmpty(json)) {
            buffer = java.nio.ByteBuffer.allocate(4);
            buffer.putInt(0);
        } else {
            byte[] b = CommonUtils.getBytes(json, UTF8);
            buffer = java.nio.ByteBuffer.allocate(4 + b.length);
            buffer.putInt(b.length);
            buffer.put(b);
        }
        buffer.flip();
        
        byte[] bs = new byte[buffer.remaining()];
        buffer.get(bs);
        
        return bs;
    }
    
    @Override
    public AbstractMessage valueOf(byte[] body) {
        // A null body, or one shorter than 4 bytes, throws, and fromBytes turns that into null.
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(body);
        this.paramsJsonLen = buffer.getInt();
        // A length of zero or below skips the payload and leaves paramsJson null.
        if(this.paramsJsonLen > 0) {
            if(this.paramsJsonLen > buffer.remaining()) {
                throw new java.nio.BufferUnderflowException();
            }
            byte[] array = new byte[this.paramsJsonLen];
            buffer.get(array);
            this.paramsJson = CommonUtils.newString(array, UTF8);
        }
        
        return this;
    }

    public String getParamsJson() {
        return paramsJson;
    }

    @Override
    public int getCommand() {
        return command;
    }

    @Override
    public void setCommand(int command) {
        this.command = command;
    }
}
