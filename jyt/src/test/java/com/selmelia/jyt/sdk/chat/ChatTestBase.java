/*
 * Shared setup for the chat tests. One static StubServer serves the whole JVM, and before every
 * test setUpSdk points the SDK at it, makes a fresh current user and starts that user's socket
 * service, registering its binder so bindService works. Helpers act as other users over HTTP
 * (post, say) or as socket peers (peer), open chats through ChatHelper and read list rows back as
 * text. idle is the wait they all rely on: it runs the main looper while background threads go on.
 */
package com.selmelia.jyt.sdk.chat;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.activity.chat.JytChatActivity;
import com.selmelia.jyt.sdk.helper.ChatHelper;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.service.MsgClientService;
import com.selmelia.jyt.tool.entity.EnvParam;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.quatenex.socketserver.message.common.AbstractMessage;
import net.quatenex.socketserver.message.common.SocketTypeRequestMessage;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The host's part for the chat tests: one stub server for the test JVM (the SDK keeps its upload
 * manager for the process), the SDK set to it as the demo's custom environment, a fresh current
 * user per test with its socket connected, the job scheduler running enqueued work, and peers as
 * plain socket clients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunJobs.class)
public abstract class ChatTestBase {
    /**
     * Static and never stopped, so every test in the JVM shares the server and its state; the ids
     * made by user keep the tests apart.
     */
    static StubServer server;
    static int[] ports;
    static String base;

    String me;
    private ServiceController<MsgClientService> socket;
    private final List<WpcfClient> peers = new ArrayList<>();

    @Before
    public void setUpSdk() throws Exception {
        if (server == null) {
            server = new StubServer();
            ports = server.start(0, 0);
            base = "http://127.0.0.1:" + ports[0];
        }
        // Set again before each test to the shared server's socket port.
        System.setProperty("stub.socket.port", String.valueOf(ports[1]));
        // done[0] marks that setConfigs finished, done[1] that it succeeded; an array lets the
        // anonymous callback write both.
        final boolean[] done = new boolean[2];
        JytEnvConfigs.getInstance().setConfigs(env(base), new CommonCallback() {
            @Override
            public void onSuccess(Results results) {
                done[0] = done[1] = true;
            }

            @Override
            public void onFailed(Results results) {
                done[0] = true;
            }
        });
        idle(() -> done[0]);
        assertTrue("sdk init", done[1]);
        me = user("me");
        // The current user is set directly, without the id mapping the demo goes through.
        JytUserHelper.curJytId = me;
        JytUserHelper.curJytName = "Me";
        connect();
    }

    @After
    public void tearDown() {
        if (socket != null) {
            // Only the service and the peers are torn down; the server stays up for the next test.
            socket.destroy();
        }
        for (WpcfClient c : peers) {
            c.destroy();
        }
    }

    /** The demo's custom environment with the given open API. */
    static EnvParam env(String openApi) {
        return new EnvParam(JytEnvConfigs.CUSTOM_ENV, openApi, "1", com.selmelia.jyt.demo.R.mipmap.ic_launcher);
    }

    /** A user id of this test's own. */
    static String user(String name) {
        // nanoTime makes each call give an id no earlier test has used on the shared server, so
        // server-side chats and groups never carry over.
        return name + System.nanoTime();
    }

    /**
     * Connects the current user's socket as SocketHelper.connectSocket does and waits for login-ready;
     * then binding the service (as the chat screen does) gets its binder.
     */
    private void connect() {
        // Built directly rather than from a recorded intent; the start command logs the current
        // user in.
        socket = Robolectric.buildService(MsgClientService.class).create().startCommand(0, 1);
        idle(() -> server.socket.ready.containsKey(me));
        // From here, bindService for MsgClientService gets the binder from onBind, which
        // Robolectric would not supply by itself.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MsgClientService.class), socket.get().onBind(null));
    }

    /** A peer's socket client; the JSON of each push it gets goes to inbox. */
    List<JSONObject> peer(String userId) throws Exception {
        // A CopyOnWriteArrayList, because the handler may add pushes from the client's thread
        // while the test reads on the main thread.
        final List<JSONObject> inbox = new CopyOnWriteArrayList<>();
        WpcfClient c = new WpcfClient("weixinserver", "127.0.0.1", ports[1], userId, "", new WpcfClientHandler() {
            @Override
            public void receivedMessage(IoSession session, String fromId, String messageId, int command, byte[] body) {
                // Each push body is decoded by its command into a request message, and its params
                // JSON is parsed.
                inbox.add(JSONObject.parseObject(((SocketTypeRequestMessage) AbstractMessage.fromBytes(command, body)).getParamsJson()));
            }

            @Override
            public void messageResponsed(String server, String messageId, int command, byte[] body) {
            }

            @Override
            public void kickedOutByServer() {
            }
        }, 9, 20, "127.0.0.1:" + ports[1]);
        // The token is the MD5 of the user id, as for every socket login in these tests.
        c.setToken(SecurityUtils.encodeByMD5(userId));
        peers.add(c);
        // Added to peers before connecting, so tearDown destroys it even when the connect
        // assertion fails.
        assertTrue(c.connect());
        return inbox;
    }

    /** A call to the stub server's jyt API as another user's app makes it; the reply's data. */
    static JSONObject post(String path, Map<String, Object> params) {
        JSONObject reply = JSONObject.parseObject(HttpUtils.requestURLPost(base + path, params, 2, 1, ""));
        // Fails the test with the whole reply unless success is the string "1"; the returned data
        // is null when the reply has no data object.
        assertTrue(reply.toJSONString(), "1".equals(reply.getString("success")));
        return reply.getJSONObject("data");
    }

    /** Another user's app sends a text to a user (or, with group, to a group), as JytChatActivity does. */
    static void say(String from, String to, String text, boolean group) {
        JSONObject ext = new JSONObject();
        ext.put("msgType", 1);
        ext.put("msgText", text);
        ext.put("title", text);
        Map<String, Object> p = new HashMap<>();
        // A fresh tempMsgId per call, so two sends of the same text stay two messages.
        p.put("tempMsgId", user("t"));
        p.put("sendObjId", from);
        // The send name is what the chat list shows, "Group " plus the group id or "Name of " plus
        // the sender, and the list tests match rows against it.
        p.put("sendName", group ? "Group " + to : "Name of " + from);
        p.put("receiveId", to);
        p.put("extJson", ext);
        post(group ? "/msg/groupMsgSend.htm" : "/msg/sendSingleChatMessage.htm", p);
    }

    /** Opens a chat as the demo's buttons do (ChatHelper from an activity). */
    static JytChatActivity open(String chatId, boolean group) {
        // ChatHelper starts the chat from a plain Activity; started then builds the chat activity
        // it launched.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (group) {
            ChatHelper.jumpGroupChatByJytId(host, JytUserHelper.curJytId, chatId, "Group " + chatId, "");
        } else {
            ChatHelper.jumpSingleChatByJytId(host, JytUserHelper.curJytId, chatId, "Name of " + chatId, "");
        }
        return started(JytChatActivity.class);
    }

    /** The view with the id in row i of a list. */
    static View row(ListView list, int i, int id) {
        // A null convertView makes the adapter inflate a new row each call, so the views read
        // always reflect its current data.
        return list.getAdapter().getView(i, null, list).findViewById(id);
    }

    /** The texts a row of a list shows, joined by "|". */
    static String texts(ListView list, int i) {
        StringBuilder out = new StringBuilder();
        texts(list.getAdapter().getView(i, null, list), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Only the view's own visibility is checked, not its parents'; empty TextViews are
        // skipped, so a row showing a name, an empty field and a time gives "name|time".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The text of row i of a chat. */
    static String text(ListView list, int i) {
        return ((TextView) row(list, i, R.id.contentTv)).getText().toString();
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    static void idle(BooleanSupplier condition) {
        // Polls for up to 15 s, checking after each looper idle and sleeping 20 ms so other
        // threads can progress, then fails.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The activity the app started last, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The next started intent is consumed here, so each started activity can be taken only
        // once and in the order it was started.
        assertTrue(String.valueOf(intent), intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
