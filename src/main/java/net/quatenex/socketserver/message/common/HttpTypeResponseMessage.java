/*
 * Generic response message with the same length-prefixed UTF-8 JSON body as the request type. Its
 * command defaults to 0x80010001, and fromBytes replaces it with the exact code received in the
 * 0x8001xxxx band. Senders can either build an instance and call getBytes, or call commonGetBytes
 * on a JSON string to get the body bytes directly.
 */
package net.quatenex.socketserver.message.common;

import net.quatenex.socketserver.util.CommonUtils;

/**
 * Http方式的通用响应消息
 */
public class HttpTypeResponseMessage extends BaseJsonMessage {
	private int command = 0x80010001;
	private int paramsJsonLen;
	private String paramsJson;
	
	public HttpTypeResponseMessage() {}
	
	public HttpTypeResponseMessage(String returnJson) {
		this.paramsJson = returnJson;
		if(!CommonUtils.isEmpty(returnJson)) {
			this.paramsJsonLen = CommonUtils.getBytes(returnJson, UTF8).length;
		}
	}
	
	public byte[] getBytes() {
		// The buffer is sized from the byte length computed in the constructor, and the string is
		// encoded again here to fill it.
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
	 * Gives the same bytes as building an instance with this JSON and calling getBytes, without
	 * creating a message. Empty or null input yields four zero bytes (length 0), and a 10-byte
	 * JSON yields 14 bytes.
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
	
	public AbstractMessage valueOf(byte[] body) {
		// A null body, or one shorter than 4 bytes, throws, and fromBytes turns that into null.
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(body);
		this.paramsJsonLen = buffer.getInt();
		// When the length is zero or below, paramsJson stays null.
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
