/*
 * Runs the demo's MainActivity against an in-process StubServer. setUp starts the server on free
 * ports, points the demo at it through the custom-environment fields and waits for SDK init; each
 * test then drives the demo's buttons and checks the SDK's stored state, the server's socket
 * records and the screens started. Background work posts its results to the main looper, so every
 * wait goes through await, which idles that looper between polls. jytId maps an app user to a
 * fresh id, and start turns the last recorded startActivity into a live activity, since
 * Robolectric only records such calls.
 */
package com.selmelia.jyt.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.jyt.sdk.activity.msg.AssistantActivity;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ContentMsg;
import com.selmelia.jyt.sdk.entity.ContentMsgTag;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.service.MsgClientService;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The demo's jobs against the stub server in-process: init, id mapping, socket, channels and assistant messages. */
@RunWith(RobolectricTestRunner.class)
public class DemoFlowTest {
    private StubServer server;
    private int[] ports;
    private String openApi;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        int socketPort;
        // The socket port is found by binding port 0 and closing at once, so it is known before
        // the server starts and can be given both to the system property and to start.
        try (ServerSocket s = new ServerSocket(0)) {
            socketPort = s.getLocalPort();
        }
        System.setProperty("stub.socket.port", String.valueOf(socketPort));
        server = new StubServer();
        // ports[0] is the HTTP port (0 lets the server choose) and ports[1] the socket port, as
        // the open API URL and the entry server assertions below use them.
        ports = server.start(0, socketPort);
        openApi = "http://127.0.0.1:" + ports[0];
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The custom environment is picked and its open API set to the stub's URL before init, so
        // the SDK is pointed at the stub rather than at a built-in host.
        main.findViewById(R.id.customEnvRb).performClick();
        ((TextView) main.findViewById(R.id.openApiEt)).setText(openApi);
        main.initSdk(null);
        // Tests begin only after this toast text has appeared; await fails the setup after about
        // 10 s otherwise.
        await(() -> ShadowToast.showedToast("sdk初始化成功"));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void initSdkTakesHostsFromServer() {
        // Every host comes from the stub's reply: the entry server is the loopback address with
        // the socket port, the file domain is the open API plus /files, and the upload domain
        // carries no scheme.
        JytEnvConfigs configs = JytEnvConfigs.getInstance();
        assertEquals(openApi, configs.getOpenApi());
        assertEquals(openApi, configs.getOpen());
        assertEquals("127.0.0.1", configs.getEntryServer());
        assertEquals(ports[1], configs.getEntryServerPort());
        assertEquals(openApi + "/files", configs.getFileDomain());
        assertEquals("127.0.0.1:" + ports[0] + "/qiniu", configs.getUpDomain());
    }

    @Test
    public void jytIdIsStoredAndThenReadFromCache() {
        String id = jytId("app-2");
        assertEquals(id, JytUserHelper.curJytId);
        assertEquals(id, DBManager.getJytUserDao().getJytId(openApi, "app-2"));
        // With the server stopped (and the field cleared so tearDown skips it), any network lookup
        // fails, so a result can only come from the stored mapping.
        server.stop();
        server = null;
        AtomicReference<Object> cached = new AtomicReference<>();
        JytUserHelper.getJytUserId(main, false, "app-2", new CommonCallback() {
            @Override
            public void onSuccess(Results results) {
                cached.set(results.getObject());
            }

            @Override
            public void onFailed(Results results) {
            }
        });
        // Read with no await, so the cached path must call back on the calling thread before
        // getJytUserId returns.
        assertEquals(id, cached.get());
    }

    @Test
    public void socketTakesPushAcksAndIsKickedOut() throws Exception {
        String id = jytId("app-3");
        main.connectSocket(null);
        // Robolectric only records startService, so the service is built from the recorded intent
        // and its start command run by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<MsgClientService> service = Robolectric.buildService(MsgClientService.class, start).create().startCommand(0, 1);
        await(() -> server.socket.ready.containsKey(id));

        // push returns the id of the message whose ack the server then waits for.
        String messageId = server.socket.push(id, "{\"msgId\":\"m3\",\"sendName\":\"School\",\"tagList\":[\"msgNotice\"],"
                + "\"extJson\":{\"title\":\"Sports day\",\"detail\":\"Friday\"}}");
        // The ack shows the client got the push; the message is then looked up in the local DB
        // under the user and its msgId.
        await(() -> server.socket.acks.containsKey(messageId));
        ContentMsg stored = DBManager.getMsgDao().getMsgSingle(id, "m3");
        assertNotNull(stored);
        assertTrue(stored.getExtJson().contains("Sports day"));
        // The tag had no channel here, so the client fetched the channel list.
        await(() -> DBManager.getChannelTagDao().getChannelsByTagCode(id, "msgNotice").size() == 1);

        // A dropped socket is logged in again by the keep-alive start that TIME_TICK sends to the running service.
        service.get().msgClient.close();
        await(() -> !server.socket.ready.containsKey(id));
        service.startCommand(0, 2);
        await(() -> server.socket.ready.containsKey(id));

        // A second client logs in with the same id and the MD5 of the id as token, so the server
        // kicks out the service's client.
        WpcfClient other = new WpcfClient("weixinserver", "127.0.0.1", ports[1], id, "", new WpcfClientHandler() {
            @Override
            public void receivedMessage(IoSession session, String messageId, String fromId, int command, byte[] body) {
            }

            @Override
            public void messageResponsed(String messageId, String fromId, int command, byte[] body) {
            }

            @Override
            public void kickedOutByServer() {
            }
        }, 9, 20, "");
        other.setToken(SecurityUtils.encodeByMD5(id));
        try {
            assertTrue(other.connect());
            await(() -> ShadowToast.showedToast("socket被踢，即将断开socket") && ShadowToast.showedToast("socket注销"));
            // A kicked-out client stays out on the keep-alive start, so the other device keeps its login.
            service.startCommand(0, 3);
            // await serves as a plain wait here: the condition turns true after 1.5 s, and the
            // looper keeps running meanwhile, so any relogin would already have happened.
            long end = System.currentTimeMillis() + 1500;
            await(() -> System.currentTimeMillis() > end);
            assertTrue(other.isLogined());
            assertFalse(server.socket.ready.containsKey(id));
        } finally {
            // Destroyed in finally so the second connection does not outlive a failed assertion.
            other.destroy();
        }
    }

    @Test
    public void channelListOpensAssistantMessagesAndTheirLinks() {
        String id = jytId("app-4");
        // The message and its assistant tag are written straight into the DB, so the channel list
        // has local content without any push.
        ContentMsg msg = new ContentMsg();
        msg.setOwnerId(id);
        msg.setMsgId("m4");
        msg.setSendTime(System.currentTimeMillis());
        msg.setExtJson("{\"title\":\"Exam week\",\"detail\":\"Monday\",\"click\":1,\"linkUrl\":\"" + openApi + "/week\"}");
        DBManager.getMsgDao().add(id, msg);
        ContentMsgTag tag = new ContentMsgTag();
        tag.setOwnerId(id);
        tag.setMsgId("m4");
        tag.setTagCode("assistant");
        DBManager.getMsgTagDao().addMsgTagBatch(Collections.singletonList(tag));

        main.goChannelList(null);
        Activity sessions = start();
        ListView list = sessions.findViewById(R.id.listView);
        // The channel list fills in asynchronously; three rows are expected, the first titled
        // Notices.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Notices", ((TextView) row.findViewById(R.id.titleTv)).getText().toString());
        // Clicking the row starts an activity, which the next start() call builds.
        row.findViewById(R.id.itemLayout).performClick();

        Activity assistant = start();
        assertTrue(assistant instanceof AssistantActivity);
        ListView messages = assistant.findViewById(R.id.listView);
        assertEquals(1, messages.getAdapter().getCount());
        View item = messages.getAdapter().getView(0, null, messages);
        assertEquals("Exam week", ((TextView) item.findViewById(R.id.titleTv)).getText().toString());
        item.findViewById(R.id.itemLayout).performClick();
        // The SDK's WebView wraps a platform WebView, whose shadow records the URL loaded from the
        // message's linkUrl.
        View web = ((com.tencent.smtt.sdk.WebView) start().findViewById(R.id.webView)).getView();
        assertEquals(openApi + "/week", shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
    }

    /**
     * Types the app user id into the form, asks the demo for the mapped id and waits until it is
     * written into jytIdEt; that text is also the id the SDK keeps as current.
     */
    private String jytId(String appUserId) {
        ((TextView) main.findViewById(R.id.appUserIdEt)).setText(appUserId);
        main.getJytId(null);
        TextView jytIdEt = main.findViewById(R.id.jytIdEt);
        await(() -> jytIdEt.getText().length() > 0);
        return jytIdEt.getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Activity start() {
        // Precondition: the app started an activity with an explicit component; the intent is
        // consumed, so each call takes the next one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    private static void await(BooleanSupplier done) {
        // At most 400 rounds of 25 ms, about 10 s; the condition is checked before each idle, so
        // one that already holds returns without running the looper.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more so a timeout fails with an assertion instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }
}
