/*
 * Round-trips socket messages through AbstractMessage: getBytes with the message's command,
 * decoded by fromBytes, must give back the same type and params JSON. splitBigMessage cuts a big
 * message into TOK_SPLITED parts. Their bodies, joined in order, must equal the original bytes and
 * match the first part's length and MD5, then decode under that part's original command. Other
 * tests cover command ranges that map to request and response types, and malformed input that
 * decodes to null instead of throwing.
 */
package net.quatenex.socketserver.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import com.selmelia.base.wpcf.util.SecurityUtils;

import net.quatenex.socketserver.message.common.AbstractMessage;
import net.quatenex.socketserver.message.common.SocketTypeRequestMessage;
import net.quatenex.socketserver.message.common.SocketTypeResponseMessage;
import net.quatenex.socketserver.message.common.SplitedMessage;
import net.quatenex.socketserver.util.CommandConstants;

import org.junit.Test;

public class MessageCodecTest {

    @Test
    public void plainMessageComesBackEqual() {
        // A non-ASCII key and value check that multi-byte characters come back unchanged.
        LoginReadyMessage sent = new LoginReadyMessage("{\"userId\":\"u1\",\"名\":\"张三\"}");
        AbstractMessage back = AbstractMessage.fromBytes(sent.getCommand(), sent.getBytes());
        assertTrue(back instanceof LoginReadyMessage);
        assertEquals(sent.getParamsJson(), ((LoginReadyMessage) back).getParamsJson());

        SocketTypeRequestMessage push = new SocketTypeRequestMessage("{\"msgId\":\"m1\",\"toUserId\":\"42\"}");
        SocketTypeRequestMessage got = (SocketTypeRequestMessage) AbstractMessage.fromBytes(push.getCommand(), push.getBytes());
        assertEquals(push.getParamsJson(), got.getParamsJson());
        assertEquals("42", got.getToUserId());
    }

    @Test
    public void splitMessageComesBackEqual() throws Exception {
        StringBuilder json = new StringBuilder("{\"toUserId\":\"7\",\"text\":\"");
        // The character count is set so the message splits into exactly three parts, as asserted
        // below.
        for (int i = 0; i < 26000; i++) {
            json.append("字");
        }
        SocketTypeRequestMessage big = new SocketTypeRequestMessage(json.append("\"}").toString());

        AbstractMessage[] parts = AbstractMessage.splitBigMessage(big);
        assertEquals(3, parts.length);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        SplitedMessage first = null;
        for (AbstractMessage part : parts) {
            assertEquals(CommandConstants.TOK_SPLITED, part.getCommand());
            SplitedMessage decoded = (SplitedMessage) AbstractMessage.fromBytes(part.getCommand(), part.getBytes());
            // Only the first part's header is kept, because the original length, MD5 and command
            // are read from it.
            if (first == null) {
                first = decoded;
            }
            // Bodies are joined in array order, so this relies on splitBigMessage returning the
            // parts in sequence.
            joined.write(decoded.getBody());
        }
        byte[] whole = joined.toByteArray();
        assertEquals(first.getOriginalLength(), whole.length);
        assertEquals(first.getMd5(), SecurityUtils.encodeByMD5(whole));
        assertArrayEquals(big.getBytes(), whole);

        // The joined bytes decode under the original command, not TOK_SPLITED.
        SocketTypeRequestMessage back = (SocketTypeRequestMessage) AbstractMessage.fromBytes(first.getOriginalCommand(), whole);
        assertEquals(big.getParamsJson(), back.getParamsJson());
        assertEquals("7", back.getToUserId());
    }

    @Test
    public void smallMessageIsNotSplit() {
        SocketTypeResponseMessage ack = new SocketTypeResponseMessage("{\"msgId\":\"m1\",\"success\":1}");
        AbstractMessage[] parts = AbstractMessage.splitBigMessage(ack);
        assertEquals(1, parts.length);
        // Under the split threshold the same object comes back, not a copy.
        assertTrue(parts[0] == ack);
    }

    @Test
    public void commandsInARangeDecodeWithTheirOwnCommand() {
        SocketTypeRequestMessage push = new SocketTypeRequestMessage("{\"a\":1}");
        // A command inside the request range decodes to SocketTypeRequestMessage and keeps the
        // command it was decoded with. 0x80020001 | 0x0004 = 0x80020005 falls in the response
        // range. 0x0002ffff and 0x7777 map to no type and give null.
        AbstractMessage back = AbstractMessage.fromBytes(0x00020005, push.getBytes());
        assertTrue(back instanceof SocketTypeRequestMessage);
        assertEquals(0x00020005, back.getCommand());

        AbstractMessage ack = AbstractMessage.fromBytes(0x80020001 | 0x0004, push.getBytes());
        assertTrue(ack instanceof SocketTypeResponseMessage);
        assertEquals(0x80020005, ack.getCommand());

        assertNull(AbstractMessage.fromBytes(0x0002ffff, push.getBytes()));
        assertNull(AbstractMessage.fromBytes(0x7777, push.getBytes()));
    }

    @Test
    public void badBodiesDecodeToNull() {
        // A JSON array instead of an object, bytes that don't form a valid body, and a two-byte
        // frame must all give null rather than throw.
        assertNull(AbstractMessage.fromBytes(0x00020001, new SocketTypeRequestMessage("[1,2]").getBytes()));
        assertNull(AbstractMessage.fromBytes(0x00020001, new byte[] {0, 0, 0, 9, 1}));
        assertNull(AbstractMessage.fromBytes(0x00020001, new byte[] {0, 0}));
        // a split part whose md5 length is far past the frame's end
        assertNull(AbstractMessage.fromBytes(CommandConstants.TOK_SPLITED,
                ByteBuffer.allocate(20).putInt(0).putInt(1).putInt(0).putInt(0).putInt(Integer.MAX_VALUE).array()));
    }
}
