/*
 * Request message for the 0x0002xxxx command band, using the same 4-byte length plus UTF-8 JSON
 * body as the HTTP-style messages. On decode it also parses the JSON as an object and keeps its
 * toUserId value. fromBytes sets the exact received code through setCommand, which replaces the
 * 0x00020001 default.
 */
package net.quatenex.socketserver.message.common;

import com.alibaba.fastjson.JSON;

import net.quatenex.socketserver.util.CommonUtils;

public class SocketTypeRequestMessage extends BaseJsonMessage {
    private int command = 0x00020001;
    private int paramsJsonLen;
    private String paramsJson;
    
    /**
     * Filled only by valueOf; it is null for instances built from a string, for empty bodies and
     * when the key is absent.
     */
    private String toUserId;
    
    public SocketTypeRequestMessage() {}

    /**
     * The constructor does not read toUserId from the JSON, so getToUserId returns null on
     * instances built here.
     */
    public SocketTypeRequestMessage(String paramsJson) {
        this.paramsJson = paramsJson;
        if(!CommonUtils.isEmpty(paramsJson)) {
            this.paramsJsonLen = CommonUtils.getBytes(paramsJson, UTF8).length;
        }
    }

    @Override
    public byte[] getBytes() {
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

    @Override
    public AbstractMessage valueOf(byte[] body) {
        // A null body, or one shorter than 4 bytes, throws, and fromBytes catches that and returns
        // null.
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(body);
        this.paramsJsonLen = buffer.getInt();
        if(this.paramsJsonLen > 0) {
            if(this.paramsJsonLen > buffer.remaining()) {
                throw new java.nio.BufferUnderflowException();
            }
            byte[] array = new byte[this.paramsJsonLen];
            buffer.get(array);
            this.paramsJson = CommonUtils.newString(array, UTF8);
            // The text must parse as a JSON object; otherwise the exception reaches fromBytes,
            // which then returns null for the whole message.
            this.toUserId = JSON.parseObject(paramsJson).getString("toUserId");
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

    public String getToUserId() {
        return toUserId;
    }
}
