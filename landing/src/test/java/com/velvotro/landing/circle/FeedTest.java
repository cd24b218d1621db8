/*
 * Exercises the class feed against posts made through the API. It covers paging with load-more and
 * an empty tab, rows still shown from local storage when the server is unreachable, and the author
 * deleting one post of each of five kinds. The last test covers the header buttons that open the
 * member list, the class settings and the posting screen. Positions are read through the helpers
 * in CircleTest, and every check made after an action waits in settle first.
 */
package com.velvotro.landing.circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.addressbook.AddressClazzBookActivity;
import com.velvotro.landing.activity.classcircle.ClassCircleActivity;
import com.velvotro.landing.activity.classcircle.ClassServiceActivity;
import com.velvotro.landing.activity.classcircle.SendNoticeActivity;
import com.velvotro.landing.entity.LoginedUser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The feed: pages, load-more, tabs, stored rows, header buttons; delete. */
public class FeedTest extends CircleTest {

    @Test
    public void feedPagesByTenAndLoadsMore() throws Exception {
        signIn();
        long cid = createClass();
        // Twelve homework posts: one more page than the first load holds, with two left over.
        for (int i = 0; i < 12; i++) {
            call("/message/addHomework.htm", "title", "第" + i + "周的数学作业", "content", "练习" + i, "cIds", new long[] {cid});
        }
        ClassCircleActivity feed = openFeed(cid);
        // The first load holds 10, newest first, so the last post made (number 11) is at row 0.
        assertEquals(10, adapter(feed).getCount());
        assertEquals("第11周的数学作业", text(row(feed, 0), R.id.homework_title));
        ((SmartRefreshLayout) feed.findViewById(R.id.refreshLayout)).autoLoadMore();
        settle();
        // Loading more adds the remaining two, and the oldest, "练习0", ends at position 11.
        assertEquals(12, adapter(feed).getCount());
        assertEquals("练习0", share(feed, 11).getContent());

        click(feed, R.id.noticeTabTView);
        settle();
        // No notices were posted, so the notice tab is empty and shows its no-data layout.
        assertEquals(0, adapter(feed).getCount());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.noDataLayout).getVisibility());
    }

    @Test
    public void storedRowsShowWhenServerIsUnreachable() throws Exception {
        LoginedUser teacher = signIn();
        long cid = createClass();
        call("/message/addHomework.htm", "title", "今天的语文作业", "content", "背诵", "cIds", new long[] {cid});
        // This first open stores the homework row locally while the server can still be reached.
        openFeed(cid);
        // Points the teacher's mp address at port 1 on localhost, which is unreachable; use() then
        // stores this changed login for the screens to read.
        teacher.getWebsiteConfig().setMpUrl("http://127.0.0.1:1/mp");
        use(teacher);
        ClassCircleActivity offline = openFeed(cid);
        // The row comes from local storage, and the latest toast is expected to be set by the
        // failed request.
        assertEquals(1, adapter(offline).getCount());
        assertEquals("背诵", share(offline, 0).getContent());
        assertEquals(true, ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void authorDeletesEachKindOfPost() throws Exception {
        signIn();
        long cid = createClass();
        // Posts five kinds (notice, homework, elegance, performance, exam score), so the feed
        // starts with five rows.
        call("/message/addNotice.htm", "pId", 0, "content", "通知", "cList",
                new Object[] {com.alibaba.fastjson.JSONObject.parseObject("{\"isAll\":1,\"cId\":" + cid + "}")});
        call("/message/addHomework.htm", "title", "今天的语文作业", "content", "背诵", "cIds", new long[] {cid});
        call("/message/addClassscene.htm", "content", "风采", "allowComment", 1, "cIds", new long[] {cid});
        call("/message/addPerformance.htm", "cId", cid, "perType", 1, "isAll", 1, "score", 2, "status", 1, "content", "好");
        call("/message/addExamScore.htm", "cId", cid, "name", "期中考试", "examTime", "2026-11-01", "scoreList", new Object[0]);
        ClassCircleActivity feed = openFeed(cid);
        // Deletes row 0 each round, confirming in the dialog, so the count drops from 5 to 1 and
        // the author sees a delete button on every kind.
        for (int left = 5; left > 0; left--) {
            assertEquals(left, adapter(feed).getCount());
            View delete = row(feed, 0).findViewById(R.id.deleteText);
            assertEquals(View.VISIBLE, delete.getVisibility());
            delete.performClick();
            confirmDialog();
            settle();
        }
        assertEquals(0, adapter(feed).getCount());
        // A freshly opened feed is also empty, so the deletions reached the server and not just
        // the adapter.
        assertEquals(0, adapter(openFeed(cid)).getCount());
    }

    @Test
    public void headerButtonsOpenMembersSettingsAndPosting() throws Exception {
        signIn();
        long cid = createClass();
        ClassCircleActivity feed = openFeed(cid);
        click(feed, R.id.rightBtnArea1);
        Activity book = Robolectric.buildActivity(AddressClazzBookActivity.class, nextStarted()).setup().get();
        ListView members = (ListView) book.findViewById(R.id.contactLv);
        // The member list fills asynchronously, so the test waits until it has at least one row.
        await(() -> members.getCount() > 0);
        click(feed, R.id.rightBtn2);
        Activity settings = Robolectric.buildActivity(ClassServiceActivity.class, nextStarted()).setup().get();
        // The settings screen shows the name createClass gave the class.
        assertEquals("一年级1班", text(settings.findViewById(android.R.id.content), R.id.className));

        click(feed, R.id.all_function);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.send_notice_area).performClick();
        Intent compose = nextStarted();
        SendNoticeActivity notice = compose(compose);
        deliver(notice, tapSend(notice, "下周一升旗"));
        // The feed receives RESULT_OK for the compose intent it started, and it reloads after
        // that, putting the new notice at row 0.
        shadowOf(feed).receiveResult(compose, Activity.RESULT_OK, null);
        settle();
        assertEquals("下周一升旗", share(feed, 0).getContent());
    }
}
