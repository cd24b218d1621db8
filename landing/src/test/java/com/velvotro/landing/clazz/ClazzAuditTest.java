/*
 * Checks that a join request reaches the manager as a pushed message and can be passed from the
 * audit screen. The request is made through the API as the second account. MainActivity is then
 * started as the manager, and the MsgClientService it starts is built by hand from its intent. The
 * test waits until the test server's socket side has the manager ready and polls the local message
 * table: last argument 0 before passing, 1 after.
 */
package com.velvotro.landing.clazz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.ClazzAuditActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.service.MsgClientService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A join request pushed to the manager, passed in the audit screen. */
public class ClazzAuditTest extends LandingTest {

    @Test
    public void managerPassesPushedJoinRequest() throws Exception {
        smsLogin("13800000921");
        JSONObject clazz = call("/class/addClass.htm", "name", "五年级一班", "rName", "杭州", "slName", "杭州第三实验小学", "subjectId", "1");
        smsLogin("13800000922");
        call("/class/join.htm", "cId", clazz.getLong("cId"), "subjectId", "2");

        smsLogin("13800000921");
        final LoginedUser teacher = ApplicationConfigHelper.getLastLoginedUserInfo();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = null;
        // MainActivity can start other services first, so intents are taken one by one until the
        // MsgClientService one turns up.
        while (started == null || !MsgClientService.class.getName().equals(started.getComponent().getClassName())) {
            started = nextService();
        }
        MsgClientService service = Robolectric.buildService(MsgClientService.class, started).create().startCommand(0, 1).get();
        final String owner = String.valueOf(teacher.getLdUserId());
        await(() -> server.socket.ready.containsKey(owner));
        // Once the socket is ready, one more API call is made, and the message table is then
        // polled until the pushed request is stored under owner.
        call("/class/subjectList.htm");
        await(() -> !DBManager.getMsgDao().getClazzAuditMsgList(owner, 2, 0).isEmpty());

        ClazzAuditActivity audit = Robolectric.buildActivity(ClazzAuditActivity.class).setup().get();
        ListView list = audit.findViewById(R.id.auditListView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.passBtn).performClick();
        await(() -> !DBManager.getMsgDao().getClazzAuditMsgList(owner, 2, 1).isEmpty());
        // The server now lists two teachers for the class: the manager and the applicant just
        // passed.
        assertEquals(2, call("/class/classUser.htm", "cId", clazz.getLong("cId")).getJSONArray("tlist").size());
        // The service was built outside any activity lifecycle, so the test ends it itself.
        service.onDestroy();
    }

    private static Intent nextService() throws Exception {
        // A one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        return next[0];
    }
}
