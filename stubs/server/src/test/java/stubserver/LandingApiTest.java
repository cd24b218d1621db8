// Test of the stub server's landing APIs (stand-in for the school app's servers): signed mp calls,
// SMS sign-in and a join request reaching the class manager over the socket.
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.SecurityUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quatenex.socketserver.message.common.AbstractMessage;
import net.quatenex.socketserver.message.common.SocketTypeRequestMessage;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Test;

public class LandingApiTest {
    private final StubServer server = new StubServer();
    private final int[] ports = server.start(0, 0);
    private WpcfClient client;

    public LandingApiTest() throws Exception {
    }

    @After
    public void tearDown() {
        if (client != null) {
            client.destroy();
        }
        server.stop();
    }

    @Test
    public void signedInTeacherGetsJoinRequestForHisClass() throws Exception {
        JSONObject manager = signIn("13900000001");
        assertEquals(1, manager.getIntValue("isReg"));
        // The app's auto-login sends mode 0 with the password the server handed back.
        JSONObject again = mp("/login/login.htm", null, "loginMode", 0, "phone", "13900000001", "password", manager.getString("password"));
        assertEquals(manager.getLongValue("userId"), again.getJSONObject("data").getLongValue("userId"));
        long cId = mp("/class/addClass.htm", manager.getLongValue("userId"), "name", "三年级二班", "rName", "杭州", "sId", "",
                "slName", "杭州市第一小学", "subjectId", "2").getJSONObject("data").getLongValue("cId");

        BlockingQueue<String> pushes = new LinkedBlockingQueue<>();
        String socketUser = String.valueOf(manager.getLongValue("userId"));
        client = new WpcfClient("weixinserver", "127.0.0.1", ports[1], socketUser, "", new WpcfClientHandler() {
            @Override
            public void receivedMessage(IoSession session, String fromId, String messageId, int command, byte[] body) {
                pushes.add(((SocketTypeRequestMessage) AbstractMessage.fromBytes(command, body)).getParamsJson());
            }

            @Override
            public void messageResponsed(String fromId, String messageId, int command, byte[] body) {
            }

            @Override
            public void kickedOutByServer() {
            }
        }, 9, 20, "127.0.0.1:" + ports[1]);
        client.setToken(SecurityUtils.encodeByMD5(socketUser));
        assertTrue(client.connect());

        long applicant = signIn("13900000002").getLongValue("userId");
        JSONObject join = mp("/class/join.htm", applicant, "applyType", 1, "cId", cId, "pType", 2, "subjectId", "3");
        JSONObject push = JSON.parseObject(pushes.poll(5, TimeUnit.SECONDS));
        assertEquals("classAudit", push.getJSONArray("tagList").getString(0));
        assertEquals(join.getJSONObject("data").getString("applyId"), push.getString("externalMsgId"));
    }

    /** Phone + SMS code as the app's PhoneLogin and CheckoutVcode screens do; the code comes from /admin/sms. */
    private JSONObject signIn(String phone) throws Exception {
        assertEquals("1", mp("/login/getSmsCode.htm", null, "phone", phone, "type", 1).getString("success"));
        JSONArray codes = post("/admin/sms", null).getJSONArray("codes");
        String code = codes.getJSONObject(codes.size() - 1).getString("code");
        return mp("/login/login.htm", null, "loginMode", 1, "phone", phone, "smsCode", code).getJSONObject("data");
    }

    /** An mp call as the app's HttpUtils sends it: one field data={"data":{sorted params},"sign":MD5(data + key)}. */
    private JSONObject mp(String path, Long userId, Object... keysAndValues) throws Exception {
        JSONObject data = new JSONObject(new TreeMap<String, Object>());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        data.put("platform", "1");
        data.put("timestamp", String.valueOf(System.currentTimeMillis()));
        if (userId != null) {
            data.put("userId", String.valueOf(userId));
        }
        JSONObject signed = new JSONObject();
        signed.put("data", data);
        signed.put("sign", SecurityUtils.encodeByMD5(data.toJSONString() + LandingApi.SIGN_KEY));
        return post("/landing/mp" + path, "data=" + URLEncoder.encode(signed.toJSONString(), "UTF-8"));
    }

    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + ports[0] + path).openConnection();
        if (form != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
            return JSON.parseObject(in.useDelimiter("\\A").next());
        }
    }
}
