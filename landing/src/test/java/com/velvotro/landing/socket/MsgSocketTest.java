/*
 * Tests the message socket service end to end against the test server. It covers connecting and
 * reconnecting after an outage, push-token binding by phone maker, pushes stored with
 * notifications and acks, being logged out by a second login, and the send API answered by another
 * client's ack. Most tests sign in and start the service the way MainActivity does through
 * startFromMain. They then block in awaitReady until the server's socket has recorded that user as
 * logged in. The static started field keeps the intent captured in startFromMain, so a second copy
 * of the service can be built from it. Each test destroys the services it started.
 */
package com.velvotro.landing.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.LoginActivity;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.activity.msg.AssistantActivity;
import com.velvotro.landing.activity.socketservice.SocketServiceActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.enums.NewMsgTypeEnum;
import com.velvotro.landing.enums.PushModuleEnum;
import com.velvotro.landing.service.MsgClientService;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import net.quatenex.socketserver.message.common.AbstractMessage;
import net.quatenex.socketserver.message.common.SocketTypeRequestMessage;
import net.quatenex.socketserver.message.common.SocketTypeResponseMessage;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LandingApi;

/** Connect, receive, kick-out; send API; assistant list. */
public class MsgSocketTest extends LandingTest {

    /** The service intent MainActivity started. */
    private static Intent started;

    @Test
    public void mainScreenConnectsAndReconnects() throws Exception {
        LoginedUser me = signIn("13900001001");
        MsgClientService service = startFromMain(me);
        String uid = String.valueOf(me.getLdUserId());
        // ready is keyed by the user's id as text. Its value is the client's login JSON, whose sId
        // must be that same id.
        awaitReady(uid);
        assertEquals(uid, JSON.parseObject(server.socket.ready.get(uid)).getString("sId"));
        // Stops the socket server, so the client's connection drops.
        server.socket.stop();
        // Away past the first attempt (3 s later), which fails; the app retries on its own, no unlock or network event.
        Thread.sleep(6000);
        server.socket.start(socketPort);
        long back = System.currentTimeMillis();
        awaitReady(uid);
        // The client must be back within 10 s of the restart, with nothing prompting it.
        assertTrue(System.currentTimeMillis() - back < 10000);
        // A push after reconnecting must be acknowledged, which shows the new connection carries
        // messages and not only the login.
        final String pushed = server.socket.push(uid, push("assistant", "", "复课通知", "明天复课"));
        await(() -> server.socket.acks.containsKey(pushed));
        service.onDestroy();
    }

    @Test
    public void mainScreenBindsThePushTokenOfTheRom() throws Exception {
        // A Google phone gets the Getui push type, with the Getui client id as puserId.
        JSONObject getui = boundPush("13900001002", "Google");
        assertEquals(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()), getui.getString("puserId"));
        assertEquals(String.valueOf(PushModuleEnum.GETUI.getValue()), getui.getString("pushType"));
        // Each call signs in a fresh phone, so each maker's binding is stored under its own user.
        assertEquals(String.valueOf(PushModuleEnum.HUAWEI.getValue()), boundPush("13900001007", "HUAWEI").getString("pushType"));
        assertEquals(String.valueOf(PushModuleEnum.OPPO.getValue()), boundPush("13900001008", "OPPO").getString("pushType"));
    }

    /** What /push/bind.htm stored for a user whose app ran on a phone of that maker. */
    private static JSONObject boundPush(String phone, String maker) throws Exception {
        // Set before the main screen runs, so the binding made from that run sees this maker.
        ShadowBuild.setManufacturer(maker);
        final LoginedUser me = signIn(phone);
        // The service itself is not needed here. The test only waits for the server to record the
        // binding.
        startFromMain(me).onDestroy();
        // The server's /landing/ route is the LandingApi, which records bindings per user id.
        final LandingApi api = (LandingApi) server.http.routes.get("/landing/");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return api.pushBinding(me.getLdUserId()) != null;
            }
        });
        // Read again once it exists, since the wait returns no value.
        return api.pushBinding(me.getLdUserId());
    }

    @Test
    public void pushesAreStoredNotifiedAndAcknowledged() throws Exception {
        final LoginedUser me = signIn("13900001003");
        MsgClientService service = startFromMain(me);
        String uid = String.valueOf(me.getLdUserId());
        awaitReady(uid);
        // The assistant notice is long enough to travel as split parts.
        final String notice = server.socket.push(uid, push("assistant", "", "开学通知", StringUtils.repeat("通知正文", 3000)));
        final String join = server.socket.push(uid, push("classAudit", "张三家长", "申请加入一年级1班", ""));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both acks alone are not enough. The wait also needs the assistant channel row,
                // so the unread counts below are read after the messages are stored.
                return server.socket.acks.containsKey(notice) && server.socket.acks.containsKey(join)
                        && !DBManager.getChannelTagDao().getChannelsByTagCode(String.valueOf(me.getLdUserId()), 2, "assistant").isEmpty();
            }
        });
        // Each tag lands in its own session type with one unread message.
        assertEquals(1, DBManager.getMsgSessionDao().getUnReadNum(me.getLdUserId(), 2, NewMsgTypeEnum.LAN_DING_ASSISTANT.getValue()));
        assertEquals(1, DBManager.getMsgSessionDao().getUnReadNum(me.getLdUserId(), 2, NewMsgTypeEnum.CLAZZ_REQUEST.getValue()));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0 is the class-join request, titled with its sendName.
        assertEquals("张三家长", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // Opening the assistant screen lists the one notice and marks it read, so the unread count
        // drops to 0.
        AssistantActivity assistant = Robolectric.buildActivity(AssistantActivity.class).setup().get();
        ListView list = (ListView) assistant.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, DBManager.getMsgSessionDao().getUnReadNum(me.getLdUserId(), 2, NewMsgTypeEnum.LAN_DING_ASSISTANT.getValue()));
        service.onDestroy();
    }

    @Test
    public void secondLoginElsewhereLogsOut() throws Exception {
        LoginedUser me = signIn("13900001004");
        // The login screen's row, which logout turns auto-login off on.
        LoginUser row = new LoginUser();
        // Stored so the logout after the kick-out has a row whose auto-login it can turn off.
        row.setRegionId("000000");
        row.setPhone("13900001004");
        row.setAutoLogin(true);
        DBManager.getLoginUserDaoAdapter().addLoginUser(row);
        MsgClientService first = startFromMain(me);
        String uid = String.valueOf(me.getLdUserId());
        awaitReady(uid);
        // Cleared so the next wait succeeds only on the second client's login, not on the first
        // client's earlier one.
        server.socket.ready.remove(uid);
        // A second service built from the same intent logs in as the same user, which logs the
        // first client out.
        MsgClientService second = Robolectric.buildService(MsgClientService.class, started).create().startCommand(0, 2).get();
        awaitReady(uid);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号在其他地方登录，请确保账号安全", ((TextView) dialog.findViewById(R.id.contacts3)).getText().toString());
        dialog.dismiss();
        // Dismissing the dialog leads to the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Past the first reconnect delay (3 s): the kicked-out client has not logged in again.
        Thread.sleep(4000);
        // 4 s is past the 3 s reconnect delay, so a client that retried would already be logged in
        // again.
        assertFalse(first.getMsgClient().isLogined());
        first.onDestroy();
        second.onDestroy();
    }

    @Test
    public void sendApiIsAnsweredByTheReceiversAck() throws Exception {
        LoginedUser teacher = signIn("13900001005");
        LoginedUser other = signIn("13900001006");
        MsgClientService receiver = startAs(other);
        MsgClientService service = startAs(teacher);
        // startAs set the socket id to the ld user id, so ready is keyed by it.
        awaitReady(other.getJytUserId());
        awaitReady(teacher.getJytUserId());
        Application app = RuntimeEnvironment.getApplication();
        // From here, binding to MsgClientService returns the teacher's binder, so the Sender
        // screen sends through the teacher's client.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsgClientService.class), service.onBind(null));
        Sender sender = Robolectric.buildActivity(Sender.class).setup().get();
        // Lets the screen's bind complete before anything is sent.
        shadowOf(Looper.getMainLooper()).idle();

        // 4000 repeats of a 5-character text give 20000 characters, enough to be sent in parts.
        JSONObject msg = JSON.parseObject(push("assistant", "王老师", "家长会", StringUtils.repeat("请准时参加", 4000)));
        msg.put("toUserId", other.getJytUserId());
        // A long request goes in split parts sharing one messageId; the receiver joins and stores it.
        assertTrue(sender.sendSplitedMessages(other.getJytUserId(), "m1", new SocketTypeRequestMessage(msg.toJSONString())));
        msg.put("msgId", "m2");
        // Waits up to 10 s for the receiver's ack to m2. The ack's params echo the msgId.
        AbstractMessage resp = sender.sendForResp(other.getJytUserId(), "m2", new SocketTypeRequestMessage(msg.toJSONString()), 10000);
        assertEquals("m2", JSON.parseObject(((SocketTypeResponseMessage) resp).getParamsJson()).getString("msgId"));
        // Both messages are in the receiver's assistant list: the joined split one and m2.
        assertEquals(2, DBManager.getMsgDao().getAssistantMsgList(String.valueOf(other.getLdUserId()), 2, 0).size());
        receiver.onDestroy();
        service.onDestroy();
    }

    /** A screen on the socket send API (no screen of the app uses it). */
    public static class Sender extends SocketServiceActivity {
        @Override
        public boolean sendSplitedMessages(String to, String messageId, AbstractMessage message) {
            return super.sendSplitedMessages(to, messageId, message);
        }

        @Override
        public AbstractMessage sendForResp(String to, String messageId, AbstractMessage message, long timeOut) throws TimeoutException {
            return super.sendForResp(to, messageId, message, timeOut);
        }
    }

    /** The service as MainActivity starts it, for a user whose socket id the tab list gave. */
    private static MsgClientService startAs(LoginedUser user) {
        // awaitReady and the send calls look the user up by this socket id.
        user.setJytUserId(String.valueOf(user.getLdUserId()));
        // The user travels in the LoginUser extra, the same way startFromMain's captured intent
        // carries it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgClientService.class).putExtra("LoginUser", user);
        return Robolectric.buildService(MsgClientService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Builds a push as JSON text: a fresh msgId, one tag that names the channel, and title and
     * detail under extJson.
     */
    private static String push(String tag, String sendName, String title, String detail) {
        JSONObject ext = new JSONObject();
        ext.put("title", title);
        ext.put("detail", detail);
        JSONObject m = new JSONObject();
        // A new id on each call, so two pushes never share an ack key.
        m.put("msgId", UUIDUtils.createId());
        m.put("sendName", sendName);
        m.put("tagList", Collections.singletonList(tag));
        m.put("extJson", ext);
        return m.toJSONString();
    }

    /**
     * Blocks until the server's socket has seen uid log in.
     */
    private static void awaitReady(final String uid) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.socket.ready.containsKey(uid);
            }
        });
    }

    /** MainActivity loads its tabs, then starts and binds the socket service; the service runs with that intent. */
    private static MsgClientService startFromMain(LoginedUser user) throws Exception {
        // The main screen takes the signed-in user from BaseActivity, so it is set before the
        // screen is built.
        BaseActivity.setLoginedUser(user);
        Robolectric.buildActivity(MainActivity.class).setup();
        // A one-slot array lets the anonymous callable pass the intent out.
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes the next started service, so intents for other services are
                // skipped until the socket service's intent appears.
                found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                return found[0] != null && found[0].getComponent().getClassName().equals(MsgClientService.class.getName());
            }
        });
        started = found[0];
        // Uses startId 1. The kick-out test starts its second copy with 2.
        return Robolectric.buildService(MsgClientService.class, started).create().startCommand(0, 1).get();
    }

    private static LoginedUser signIn(String phone) {
        return smsLogin(phone);
    }
}
