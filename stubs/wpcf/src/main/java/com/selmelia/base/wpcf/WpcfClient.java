// Stand-in for the maker's socket library com.selmelia.base.wpcf (not served); written from its callers.
package com.selmelia.base.wpcf;

import com.selmelia.base.wpcf.codec.WpcfCodec;
import com.selmelia.base.wpcf.codec.WpcfFrame;
import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.DefaultWriteFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Socket client on MINA speaking the WpcfFrame framing. connect() logs in and blocks until the
 * server answers; handler callbacks run on one thread of the client's own, off the I/O thread, so
 * they may wait on a send. The client pings after heartbeatSeconds without writing and drops a
 * session that stays silent for timeoutSeconds (also the connect and login wait). There is no
 * entry server: the client connects to host:port directly. A connect or login that fails is told
 * to the DisconnectedListener a second later, after the caller's attempt has ended, as a lost
 * connection is (not for a client kicked out or destroyed).
 */
public class WpcfClient {
    private static final Logger logger = LoggerFactory.getLogger(WpcfClient.class);
    private static final ScheduledExecutorService failures = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "wpcf-failures");
        t.setDaemon(true);
        return t;
    });

    private final String serverName;
    private final String host;
    private final int port;
    private final String userId;
    private final String password;
    private final WpcfClientHandler handler;
    private final int timeoutSeconds;
    private final NioSocketConnector connector = new NioSocketConnector();
    private final ExecutorService callbacks = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "wpcf-callbacks");
        t.setDaemon(true);
        return t;
    });

    private String token;
    private byte[] extendedInformation = new byte[0];
    private DisconnectedListener disconnectedListener;

    private volatile IoSession session;
    private volatile boolean logined;
    private volatile boolean kickedOut;
    private volatile boolean networkOn = true;
    private volatile boolean destroyed;
    private volatile CountDownLatch loginLatch;
    private volatile String loginFailure;

    public WpcfClient(String serverName, String host, int port, String userId, String password, WpcfClientHandler handler,
                      int heartbeatSeconds, int timeoutSeconds, String entryServerAddress) {
        this.serverName = serverName;
        this.host = host;
        this.port = port;
        this.userId = userId;
        this.password = password;
        this.handler = handler;
        this.timeoutSeconds = timeoutSeconds;
        connector.setConnectTimeoutMillis(timeoutSeconds * 1000L);
        connector.getSessionConfig().setIdleTime(IdleStatus.WRITER_IDLE, heartbeatSeconds);
        connector.getSessionConfig().setIdleTime(IdleStatus.READER_IDLE, timeoutSeconds);
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new WpcfCodec()));
        connector.getFilterChain().addLast("callbacks", new ExecutorFilter(callbacks));
        connector.setHandler(new Handler());
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtendedInformation(byte[] extendedInformation) {
        this.extendedInformation = extendedInformation;
    }

    public void setDisconnectedListener(DisconnectedListener disconnectedListener) {
        this.disconnectedListener = disconnectedListener;
    }

    /** Connects and logs in; true once the server has accepted the login. */
    public synchronized boolean connect() throws WpcfException, EntryServerException, EntryServerConnectionException {
        if (destroyed) {
            throw new WpcfException("client destroyed");
        }
        if (logined) {
            return true;
        }
        if (!networkOn) {
            throw new WpcfException("system network is off");
        }
        ConnectFuture cf = connector.connect(new InetSocketAddress(host, port));
        cf.awaitUninterruptibly();
        if (!cf.isConnected()) {
            failed();
            throw new WpcfException("connect to " + host + ":" + port + " failed", cf.getException());
        }
        loginFailure = null;
        loginLatch = new CountDownLatch(1);
        session = cf.getSession();
        byte[] credentials = WpcfFrame.strings(password, token);
        byte[] body = Arrays.copyOf(credentials, credentials.length + extendedInformation.length);
        System.arraycopy(extendedInformation, 0, body, credentials.length, extendedInformation.length);
        IoSession s = session;
        s.write(new WpcfFrame(WpcfFrame.LOGIN, UUIDUtils.createId(), userId, serverName, body));
        try {
            loginLatch.await(timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!logined) {
            s.closeNow();
            failed();
            throw new WpcfException("login failed: " + (loginFailure == null ? "no answer" : loginFailure));
        }
        return true;
    }

    private void failed() {
        failures.schedule(() -> {
            if (!logined && !kickedOut && !destroyed && disconnectedListener != null) {
                disconnectedListener.onDisconnected();
            }
        }, 1, TimeUnit.SECONDS);
    }

    public boolean isLogined() {
        return logined;
    }

    public boolean isKickedOutByServer() {
        return kickedOut;
    }

    /** Off drops the session (the listener hears of it); on while logged out tells the listener so it reconnects. */
    public void setSystemNetworkStatus(boolean on) {
        networkOn = on;
        IoSession s = session;
        if (!on && s != null) {
            s.closeNow();
        } else if (on && !logined && !kickedOut && !destroyed && disconnectedListener != null) {
            disconnectedListener.onDisconnected();
        }
    }

    public WriteFuture sendMessage(String messageId, int command, byte[] body, String toId) {
        IoSession s = session;
        if (s == null || !logined) {
            return DefaultWriteFuture.newNotWrittenFuture(s, new IllegalStateException("not logged in"));
        }
        return s.write(new WpcfFrame(command, messageId, userId, toId, body));
    }

    /** Closes the session without telling the listener and stops the client's threads. */
    public void destroy() {
        destroyed = true;
        logined = false;
        IoSession s = session;
        if (s != null) {
            s.closeNow();
        }
        connector.dispose(true);
        callbacks.shutdown();
    }

    private class Handler extends IoHandlerAdapter {
        @Override
        public void messageReceived(IoSession s, Object message) {
            WpcfFrame f = (WpcfFrame) message;
            switch (f.command) {
                case WpcfFrame.LOGIN_OK:
                    kickedOut = false;
                    logined = true;
                    loginLatch.countDown();
                    break;
                case WpcfFrame.LOGIN_FAIL:
                    loginFailure = WpcfFrame.readStrings(f.body, 1)[0];
                    loginLatch.countDown();
                    break;
                case WpcfFrame.KICK:
                    kickedOut = true;
                    logined = false;
                    handler.kickedOutByServer();
                    s.closeNow();
                    break;
                case WpcfFrame.PING:
                    s.write(new WpcfFrame(WpcfFrame.PONG, f.messageId, userId, null, null));
                    break;
                case WpcfFrame.PONG:
                    break;
                default:
                    if ((f.command & 0x80000000) != 0) {
                        handler.messageResponsed(f.fromId, f.messageId, f.command, f.body);
                    } else {
                        handler.receivedMessage(s, f.fromId, f.messageId, f.command, f.body);
                    }
            }
        }

        @Override
        public void sessionIdle(IoSession s, IdleStatus status) {
            if (status == IdleStatus.READER_IDLE) {
                s.closeNow();
            } else {
                s.write(new WpcfFrame(WpcfFrame.PING, UUIDUtils.createId(), userId, null, null));
            }
        }

        @Override
        public void sessionClosed(IoSession s) {
            if (s != session) {
                return;
            }
            boolean wasLogined = logined || kickedOut;
            logined = false;
            session = null;
            CountDownLatch latch = loginLatch;
            if (latch != null && latch.getCount() > 0) {
                loginFailure = "session closed";
                latch.countDown();
            }
            if (wasLogined && !destroyed && disconnectedListener != null) {
                disconnectedListener.onDisconnected();
            }
        }

        @Override
        public void exceptionCaught(IoSession s, Throwable cause) {
            logger.warn("wpcf session " + s.getId(), cause);
        }
    }
}
