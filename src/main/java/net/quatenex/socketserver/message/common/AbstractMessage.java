/*
 * Defines the contract every wire message follows and the registry used to decode them. fromBytes
 * looks up a prototype by command code, falls back to a range match for the generic request and
 * response codes, then makes a new instance of the prototype's class and lets it parse the body.
 * splitBigMessage cuts any encoding longer than the package limit into SplitedMessage pieces that
 * carry index, count, total length, original command and an MD5 of the whole encoding.
 */
package net.quatenex.socketserver.message.common;

import com.selmelia.base.wpcf.util.SecurityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.socketserver.message.LoginReadyMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMessage {
	protected static final Logger logger = LoggerFactory.getLogger(AbstractMessage.class);
	public static final String UTF8 = "UTF-8";
	public static final String ISO8859_1 = "iso8859-1";
	/**
	 * Math.min(30720, 30000) gives 30000 bytes per piece.
	 */
	private static final int MAX_PACKAGE_SIZE = Math.min(1024*30, 30000);
	
	//存放需要解包的对象
	public static final Map<Integer, AbstractMessage> messageInstancesMap = new HashMap<Integer, AbstractMessage>();
	
	static {
		messageInstancesMap.put(0x1401, new LoginReadyMessage());
		messageInstancesMap.put(0x5000, new SplitedMessage());
		
		messageInstancesMap.put(0x00010001, new HttpTypeRequestMessage());
		messageInstancesMap.put(0x80010001, new HttpTypeResponseMessage());
		
		messageInstancesMap.put(0x00020001, new SocketTypeRequestMessage());
		messageInstancesMap.put(0x80020001, new SocketTypeResponseMessage());
	}

	public abstract byte[] getBytes();

	public abstract int getCommand();

	public abstract AbstractMessage valueOf(byte[] body);
	
	/**
	 * 根据指令和数据反解出消息；分包的每一段解出为SplitedMessage，由调用方重组
	 */
	public static AbstractMessage fromBytes(int command, byte[] body) {
		try {
			AbstractMessage m = messageInstancesMap.get(command);
			if (m == null) {
				int matchCommand = autoFindCommand(command);
				logger.debug("received not used command:{} start autoFindCommand:{}", command, matchCommand);
				m = messageInstancesMap.get(matchCommand);
				if (m == null) {
					logger.error("received not used command:{}", command);
					return null;
				} else {
				    ((BaseJsonMessage) m).setCommand(command);
				}
			}
			// Parsing happens in a new instance from the prototype's class, so the registry entry
			// itself is not filled with body data; every registered class needs a public
			// no-argument constructor.
			AbstractMessage message = m.getClass().newInstance().valueOf(body);
			// Storing the exact incoming code lets one class cover a whole range, e.g. 0x00010005
			// decoded by HttpTypeRequestMessage still reports 0x00010005.
			if (message instanceof BaseJsonMessage) {
				((BaseJsonMessage) message).setCommand(command);
			}
			return message;
		} catch (Exception e) {
			logger.error("", e);
			return null;
		}
	}
	
	public static AbstractMessage[] splitBigMessage(AbstractMessage bigMessage) {
		byte[] bs = bigMessage.getBytes();
		if(bs.length <= MAX_PACKAGE_SIZE) {
			return new AbstractMessage[] {bigMessage};
		}
		
		String md5 = SecurityUtils.encodeByMD5(bs);
		
		int from = 0;
		int to = MAX_PACKAGE_SIZE;
		int index = 0;
		// Example: a 65000-byte encoding gives ceil(65000 / 30000) = 3 pieces of 30000, 30000 and
		// 5000 bytes.
		int count = (int) Math.ceil(((float) bs.length / MAX_PACKAGE_SIZE));
		
		List<SplitedMessage> list = new ArrayList<SplitedMessage>();
		while(from < bs.length) {
			int end = Math.min(to, bs.length);
			byte[] subArray = new byte[end - from];
			System.arraycopy(bs, from, subArray, 0, end - from);
			
			SplitedMessage m = new SplitedMessage(index++, count, bs.length, bigMessage.getCommand(), md5, subArray);
			list.add(m);
			
			from = to;
			to += MAX_PACKAGE_SIZE;
		}
		
		return list.toArray(new SplitedMessage[list.size()]);
	}

	/**
	 * The bounds are exclusive and the result is 0 when no band matches; 0 has no registry entry,
	 * so fromBytes then returns null. The 0x8... codes are negative ints, but within each pair
	 * they keep their order, so each test still matches only codes strictly between its two
	 * bounds.
	 */
	private static int autoFindCommand(int command) {
		int matchCommand = 0;
		if (command > 0x00010001 && command < 0x0001ffff) {
		    matchCommand = 0x00010001;
		} else if (command > 0x80010001 && command < 0x8001ffff) {
		    matchCommand = 0x80010001;
		} else if (command > 0x00020001 && command < 0x0002ffff) {
		    matchCommand = 0x00020001;
		} else if (command > 0x80020001 && command < 0x8002ffff) {
		    matchCommand = 0x80020001;
		}
		return matchCommand;
	}
}
