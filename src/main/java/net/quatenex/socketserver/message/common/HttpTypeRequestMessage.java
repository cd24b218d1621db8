/*
 * Generic request message whose body is a 4-byte length plus UTF-8 JSON. Its command starts as
 * 0x00010001, and fromBytes overwrites it with the exact incoming code from the 0x0001xxxx band,
 * so this one class serves every command in that band.
 */
package net.quatenex.socketserver.message.common;

import net.quatenex.socketserver.util.CommonUtils;

/**
 * Http方式的通用请求消息
 */
public class HttpTypeRequestMessage extends BaseJsonMessage {
	private int command = 0x00010001;
	private int paramsJsonLen;
	private String paramsJson;
	
	public HttpTypeRequestMessage() {}
	
	public HttpTypeRequestMessage(String paramsJson) {
		this.paramsJson = paramsJson;
		if(!CommonUtils.isEmpty(paramsJson)) {
			this.paramsJsonLen = CommonUtils.getBytes(paramsJson, UTF8).length;
		}
	}
	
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

	/**
	 * No null or empty check is made here: a null body, or one shorter than 4 bytes, throws, and
	 * fromBytes catches that and returns null.
	 */
	public AbstractMessage valueOf(byte[] body) {
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(body);
		this.paramsJsonLen = buffer.getInt();
		// A length of zero or below leaves paramsJson null.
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
