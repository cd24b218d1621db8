// Test of the stub server (stand-in for the servers the apps call) through the wpcf stand-in client.
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quatenex.socketserver.message.LoginReadyMessage;
import net.quatenex.socketserver.message.common.AbstractMessage;
import net.quatenex.socketserver.message.common.SocketTypeRequestMessage;
import net.quatenex.socketserver.message.common.SocketTypeResponseMessage;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StubServerTest {
    private StubServer server;
    private int[] ports;
    private final List<WpcfClient> clients = new ArrayList<>();
    private WpcfClient client;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        ports = server.start(0, 0);
    }

    @After
    public void tearDown() {
        for (WpcfClient c : clients) {
            c.destroy();
        }
        server.stop();
    }

    @Test
    public void pushIsReceivedAndAcknowledged() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        client = login("u1", new Handler() {
            @Override
            public void receivedMessage(IoSession session, String fromId, String messageId, int command, byte[] body) {
                // As the apps' MsgClient does: decode, answer with the request command | 0x80000000.
                SocketTypeRequestMessage push = (SocketTypeRequestMessage) AbstractMessage.fromBytes(command, body);
                JSONObject params = new JSONObject();
                params.put("msgId", JSON.parseObject(push.getParamsJson()).getString("msgId"));
                params.put("success", 1);
                params.put("callBack", 1);
                SocketTypeResponseMessage ack = new SocketTypeResponseMessage(params.toJSONString());
                ack.setCommand(command | 0x80000000);
                client.sendMessage(messageId, ack.getCommand(), ack.getBytes(), "42").awaitUninterruptibly();
                received.add(push.getParamsJson());
            }
        });
        client.sendMessage(UUIDUtils.createId(), 0x1401, new LoginReadyMessage("{\"sId\":\"u1\",\"ver\":\"1.0\"}").getBytes(), null).awaitUninterruptibly();
        waitFor(() -> server.socket.ready.containsKey("u1"));
        assertEquals("1.0", JSON.parseObject(server.socket.ready.get("u1")).getString("ver"));

        String messageId = http("/admin/push?userId=u1", "{\"msgId\":\"m1\",\"tagList\":[\"assistant\"]}").getString("messageId");
        assertEquals("m1", JSON.parseObject(received.poll(5, TimeUnit.SECONDS)).getString("msgId"));
        waitFor(() -> server.socket.acks.containsKey(messageId));
        JSONObject ack = http("/admin/acks", null).getJSONObject("acks").getJSONObject(messageId);
        assertEquals("m1", JSON.parseObject(ack.getString("json")).getString("msgId"));
        assertEquals("42", ack.getString("toId"));
    }

    @Test
    public void secondLoginKicksTheFirst() throws Exception {
        CountDownLatch disconnected = new CountDownLatch(1);
        WpcfClient first = login("u2", new Handler());
        first.setDisconnectedListener(disconnected::countDown);

        login("u2", new Handler());
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
        assertTrue(first.isKickedOutByServer());
        assertFalse(first.isLogined());
    }

    private WpcfClient login(String userId, WpcfClientHandler handler) throws Exception {
        WpcfClient c = new WpcfClient("weixinserver", "127.0.0.1", ports[1], userId, "", handler, 9, 20, "127.0.0.1:" + ports[1]);
        c.setToken(SecurityUtils.encodeByMD5(userId));
        clients.add(c);
        assertTrue(c.connect());
        return c;
    }

    private JSONObject http(String path, String jsonBody) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + ports[0] + path).openConnection();
        if (jsonBody != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
            return JSON.parseObject(in.useDelimiter("\\A").next());
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static class Handler implements WpcfClientHandler {
        @Override
        public void receivedMessage(IoSession session, String fromId, String messageId, int command, byte[] body) {
        }

        @Override
        public void messageResponsed(String fromId, String messageId, int command, byte[] body) {
        }

        @Override
        public void kickedOutByServer() {
        }
    }
}
