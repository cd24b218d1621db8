// Stand-in for the socket server behind the maker's wpcf client: speaks this project's WpcfFrame
// framing and the net.quatenex.socketserver messages (login-ready, pushes, acknowledgements, kick-out).
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.base.wpcf.codec.WpcfCodec;
import com.selmelia.base.wpcf.codec.WpcfFrame;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quatenex.socketserver.message.LoginReadyMessage;
import net.quatenex.socketserver.message.common.AbstractMessage;
import net.quatenex.socketserver.message.common.SocketTypeRequestMessage;
import net.quatenex.socketserver.message.common.SocketTypeResponseMessage;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WpcfServer extends IoHandlerAdapter {
    private static final Logger logger = LoggerFactory.getLogger(WpcfServer.class);
    private static final String USER = "userId";
    private static final String SERVER_ID = "server";

    private final Map<String, IoSession> sessions = new ConcurrentHashMap<>();
    /** LoginReadyMessage JSON by userId, while that user's session is open. */
    public final Map<String, String> ready = new ConcurrentHashMap<>();
    /** Acknowledgements by the messageId of the push: {messageId, userId, toId, json, time}. */
    public final Map<String, JSONObject> acks = new ConcurrentHashMap<>();
    /** Sender by messageId of the requests relayed to another user, until the receiver acknowledges. */
    private final Map<String, String> relayed = new ConcurrentHashMap<>();
    private NioSocketAcceptor acceptor;

    /** Listens on 127.0.0.1 (port 0 = any free port); returns the bound port. */
    public int start(int port) throws IOException {
        acceptor = new NioSocketAcceptor();
        acceptor.setReuseAddress(true);
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new WpcfCodec()));
        acceptor.setHandler(this);
        acceptor.bind(new InetSocketAddress("127.0.0.1", port));
        return acceptor.getLocalAddress().getPort();
    }

    public void stop() {
        acceptor.unbind();
        acceptor.dispose(true);
    }

    /** Pushes a SocketTypeRequestMessage with a JSON object body (split when long); its messageId, or null when the user is not logged in. */
    public String push(String userId, String json) {
        IoSession s = userId == null ? null : sessions.get(userId);
        if (s == null) {
            return null;
        }
        String messageId = UUIDUtils.createId();
        // A long body goes as SplitedMessage parts sharing the messageId.
        for (AbstractMessage m : AbstractMessage.splitBigMessage(new SocketTypeRequestMessage(json))) {
            s.write(new WpcfFrame(m.getCommand(), messageId, SERVER_ID, userId, m.getBytes()));
        }
        logger.info("push {} to {}: {}", messageId, userId, json);
        return messageId;
    }

    @Override
    public void messageReceived(IoSession s, Object message) {
        WpcfFrame f = (WpcfFrame) message;
        String userId = (String) s.getAttribute(USER);
        if (f.command == WpcfFrame.LOGIN) {
            login(s, f);
        } else if (f.command == WpcfFrame.PING) {
            s.write(new WpcfFrame(WpcfFrame.PONG, f.messageId, SERVER_ID, f.fromId, null));
        } else if (userId == null) {
            s.closeNow();
        } else if (f.command > 0 && f.toId != null && !f.toId.equals(userId) && sessions.containsKey(f.toId)) {
            // A request to another online user passes on as it came (split parts too); the receiver's ack goes back to the sender.
            relayed.put(f.messageId, userId);
            sessions.get(f.toId).write(f);
        } else if (f.command != WpcfFrame.PONG) {
            AbstractMessage m = AbstractMessage.fromBytes(f.command, f.body);
            if (m instanceof LoginReadyMessage) {
                ready.put(userId, String.valueOf(((LoginReadyMessage) m).getParamsJson()));
                logger.info("{} ready: {}", userId, ready.get(userId));
            } else if (m instanceof SocketTypeResponseMessage) {
                JSONObject ack = new JSONObject();
                ack.put("messageId", f.messageId);
                ack.put("userId", userId);
                ack.put("toId", f.toId);
                ack.put("json", ((SocketTypeResponseMessage) m).getParamsJson());
                ack.put("time", System.currentTimeMillis());
                acks.put(f.messageId, ack);
                IoSession sender = sessions.get(String.valueOf(relayed.remove(f.messageId)));
                if (sender != null) {
                    sender.write(new WpcfFrame(f.command, f.messageId, userId, (String) sender.getAttribute(USER), f.body));
                }
                logger.info("ack {} from {}", f.messageId, userId);
            } else {
                logger.info("ignored command {} from {}", Integer.toHexString(f.command), userId);
            }
        }
    }

    /** Accepts a token equal to the MD5 hex of the userId; a second login of a user kicks the older session. */
    private void login(IoSession s, WpcfFrame f) {
        String token = WpcfFrame.readStrings(f.body, 2)[1];
        String userId = f.fromId;
        if (userId.isEmpty() || !SecurityUtils.encodeByMD5(userId).equalsIgnoreCase(token)) {
            s.write(new WpcfFrame(WpcfFrame.LOGIN_FAIL, f.messageId, SERVER_ID, userId, WpcfFrame.strings("bad user or token")));
            s.closeOnFlush();
            return;
        }
        s.setAttribute(USER, userId);
        IoSession old = sessions.put(userId, s);
        if (old != null && old != s) {
            ready.remove(userId);
            old.write(new WpcfFrame(WpcfFrame.KICK, UUIDUtils.createId(), SERVER_ID, userId, WpcfFrame.strings("logged in elsewhere")));
            old.closeOnFlush();
            logger.info("{} logged in again, older session kicked", userId);
        }
        s.write(new WpcfFrame(WpcfFrame.LOGIN_OK, f.messageId, SERVER_ID, userId, null));
        logger.info("{} logged in from {}", userId, s.getRemoteAddress());
    }

    @Override
    public void sessionClosed(IoSession s) {
        String userId = (String) s.getAttribute(USER);
        if (userId != null && sessions.remove(userId, s)) {
            ready.remove(userId);
        }
    }

    @Override
    public void exceptionCaught(IoSession s, Throwable cause) {
        logger.warn("session " + s.getRemoteAddress(), cause);
        s.closeNow();
    }
}
