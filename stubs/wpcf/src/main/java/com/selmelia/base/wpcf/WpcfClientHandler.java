// Stand-in for the maker's socket library com.selmelia.base.wpcf (not served); written from its callers.
package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

/** Receives what the server sends to a WpcfClient, off the I/O thread, in arrival order. */
public interface WpcfClientHandler {

    /** A request or push from the server: a command with the top bit clear. */
    void receivedMessage(IoSession session, String fromId, String messageId, int command, byte[] body);

    /** A response to one of the client's own requests: a command with the top bit set. */
    void messageResponsed(String fromId, String messageId, int command, byte[] body);

    /** The server ended this login because the same user logged in elsewhere. */
    void kickedOutByServer();
}
