/*
 * Sends a review of every student in a class from the review screen and checks what the feed then
 * shows. Two students are added through an admin endpoint of the server, and use() re-syncs the
 * teacher so the screen can list them. The review goes out through ClazzShareService; after that a
 * dialog appears, and cancelling it leads to the class circle screen. Under the 表现 tab the newest
 * row sums up the review and names both students.
 */
package com.velvotro.landing.circle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.ClassCircleActivity;
import com.velvotro.landing.activity.classcircle.SendExpressionActivity;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.service.classcircle.ClazzShareService;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** A review of the whole class from the review screen, then shown under the 表现 tab. */
public class ExpressionTest extends CircleTest {

    @Test
    public void reviewOfAllStudentsShowsInFeed() throws Exception {
        LoginedUser teacher = signIn();
        long cid = createClass();
        for (String name : new String[] {"张三", "李四"}) {
            get(base + "/admin/student?cId=" + cid + "&name=" + java.net.URLEncoder.encode(name, "UTF-8"));
        }
        // use() re-syncs, so the local member table now holds the two students just added before
        // the review screen reads it.
        use(teacher);
        Activity screen = Robolectric.buildActivity(SendExpressionActivity.class, new Intent().putExtra("classcircle_classid", cid)).setup().get();
        // These three clicks set the review that the summary line checked at the end describes.
        click(screen, R.id.jiaSan);
        click(screen, R.id.checkAllTView);
        click(screen, R.id.commentBtn);
        Intent service;
        // Skips other service starts until the ClazzShareService one; the loop has no null check,
        // so it expects that service to have been started.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(ClazzShareService.class.getName()));
        Robolectric.buildService(ClazzShareService.class, service).create().startCommand(0, 1);
        // The dialog shows only after the service has run, so the test waits for it rather than
        // for a fixed time.
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        // Cancelling the dialog started the class circle screen, which is checked by the name of
        // the next started activity.
        assertEquals(ClassCircleActivity.class.getName(), nextStarted().getComponent().getClassName());

        ClassCircleActivity feed = openFeed(cid);
        click(feed, R.id.bianxianTabTView);
        settle();
        // The count 2 is the two students added above; checkAllTView chose them all.
        assertEquals("对2个学生进行了作业考核+3分的点评。", text(row(feed, 0), R.id.summarize_text));
        assertEquals("点评给：张三、李四", text(row(feed, 0), R.id.stuname_text));
    }
}
