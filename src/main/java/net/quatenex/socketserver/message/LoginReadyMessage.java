/*
 * Carries one UTF-8 JSON string for command 0x1401, laid out as a 4-byte big-endian length
 * followed by the string bytes. getBytes writes that layout and valueOf reads it back into the
 * same instance.
 */
package net.quatenex.socketserver.message;

import net.quatenex.socketserver.message.common.AbstractMessage;
import net.quatenex.socketserver.util.CommonUtils;

/**
 * 登陆准备
 */
public class LoginReadyMessage extends AbstractMessage {
	private int paramsJsonLen;
	private String paramsJson;
	
	public LoginReadyMessage(){}

	public LoginReadyMessage(String paramsJson) {
		this.paramsJson = paramsJson;
		if(!CommonUtils.isEmpty(paramsJson)) {
			// The length is taken in bytes, not characters, so multi-byte text is sized correctly;
			// an empty or null string keeps length 0.
			this.paramsJsonLen = CommonUtils.getBytes(paramsJson, UTF8).length;
		}
	}

	@Override
	public int getCommand() {
		return 0x1401;
	}
	
	public byte[] getBytes() {
		java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(4 + this.paramsJsonLen);
		buf.putInt(this.paramsJsonLen);
		if(this.paramsJsonLen > 0) {
			buf.put(CommonUtils.getBytes(paramsJson, UTF8));
		}
		buf.flip();

		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		// A null or empty body leaves the fields as they are, so a fresh instance stays at length
		// 0 with no JSON.
		if(body == null || body.length <= 0) {
			return this;
		}
		java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(body);

		this.paramsJsonLen = buf.getInt();
		if(this.paramsJsonLen > 0) {
			// A declared length larger than the bytes that follow is rejected here, before the
			// array is allocated.
			if(this.paramsJsonLen > buf.remaining()) {
				throw new java.nio.BufferUnderflowException();
			}
			byte[] bs = new byte[this.paramsJsonLen];
			buf.get(bs);
			this.paramsJson = CommonUtils.newString(bs, UTF8);
		}
		return this;
	}

	public String getParamsJson() {
		return paramsJson;
	}

}
