/*
 * Tests a notice from both the author's side and a member's. The author sees one unread member,
 * sends a reminder, and after the member signs from the feed sees everything read and one signed.
 * Folding the text in the detail is remembered when the detail is rebuilt. A second test deletes
 * the notice from a detail reached through the new-message list and checks that the feed already
 * open loses its row.
 */
package com.velvotro.landing.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.CircleNoticeDetailActivity;
import com.velvotro.landing.activity.classcircle.ClassCircleActivity;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.view.textview.CollapsibleTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A notice: the author's unread count and reminder, a member signs, the detail's fold state. */
public class NoticeDetailTest extends CircleTest {

    @Test
    public void memberSignsAndAuthorSeesAllRead() throws Exception {
        LoginedUser teacher = signIn();
        long cid = createClass();
        LoginedUser member = signIn();
        join(cid, teacher);
        use(teacher);
        call("/message/addNotice.htm", "pId", 0, "content", "周五放假", "cList",
                new Object[] {com.alibaba.fastjson.JSONObject.parseObject("{\"isAll\":1,\"cId\":" + cid + "}")});

        ClassCircleActivity feed = openFeed(cid);
        // The only member has not read the notice yet, so the author's row shows one unread.
        assertEquals("1人未读", text(row(feed, 0), R.id.unread_tv));
        row(feed, 0).performClick();
        // The detail intent is kept so the detail can be rebuilt later as the same notice.
        Intent detail = nextStarted();
        CircleNoticeDetailActivity notice = Robolectric.buildActivity(CircleNoticeDetailActivity.class, detail).setup().get();
        settle();
        assertEquals("未签收(1)", text(notice, R.id.unSignTab));
        click(notice, R.id.unSignTab);
        click(notice, R.id.remind_area);
        settle();
        // The toast confirms that the reminder was sent to the members who have not signed.
        assertEquals("未读成员已接收到提醒！", ShadowToast.getTextOfLatestToast());

        use(member);
        feed = openFeed(cid);
        assertEquals("确认签收", text(row(feed, 0), R.id.sign_txt));
        row(feed, 0).findViewById(R.id.sign_in).performClick();
        settle();
        // A freshly opened feed shows the signed state, so the signing was saved on the server.
        assertEquals("已签收", text(openFeedRow(cid), R.id.sign_txt));

        use(teacher);
        assertEquals("全部已读", text(openFeedRow(cid), R.id.unread_tv));
        // Rebuilt from the same intent, the detail reloads and now counts the member under the
        // signed tab.
        notice = Robolectric.buildActivity(CircleNoticeDetailActivity.class, detail).setup().get();
        settle();
        assertEquals("已签收(1)", text(notice, R.id.signTab));

        // Folding the text in the detail is kept for the detail, and leaves the feed's state alone.
        ((CollapsibleTextView) notice.findViewById(R.id.content_text)).onClick(null);
        notice = Robolectric.buildActivity(CircleNoticeDetailActivity.class, detail).setup().get();
        // The rebuilt detail starts in state 1, the state the toggle saved.
        assertEquals(1, ((CollapsibleTextView) notice.findViewById(R.id.content_text)).getmState());
        NoticeDB db = new NoticeDB(RuntimeEnvironment.getApplication(), String.valueOf(teacher.getLdUserId()), teacher.getUserType().getValue());
        // The key is read with a default of true, so this holds whether the feed's key for this
        // share was never written or still holds true.
        assertTrue(db.getBooleanValue("classCircle_" + share(feed, 0).getShareId(), true));
    }

    @Test
    public void deletedFromNewMessageDetailLeavesFeed() throws Exception {
        LoginedUser teacher = signIn();
        long cid = createClass();
        LoginedUser member = signIn();
        join(cid, teacher);
        use(teacher);
        call("/message/addNotice.htm", "pId", 0, "content", "周五放假", "cList",
                new Object[] {com.alibaba.fastjson.JSONObject.parseObject("{\"isAll\":1,\"cId\":" + cid + "}")});
        use(member);
        // The member signs the notice, which gives the author a new message.
        row(openFeed(cid), 0).findViewById(R.id.sign_in).performClick();
        settle();

        use(teacher);
        ClassCircleActivity feed = openFeed(cid);
        click(feed, R.id.newMsgLayout);
        android.app.Activity news = Robolectric.buildActivity(com.velvotro.landing.activity.classcircle.ClazzNewMsgActivity.class, nextStarted()).setup().get();
        settle();
        android.widget.ListView list = (android.widget.ListView) news.findViewById(R.id.msgListView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.itemLayout).performClick();
        CircleNoticeDetailActivity notice = Robolectric.buildActivity(CircleNoticeDetailActivity.class, nextStarted()).setup().get();
        settle();
        click(notice, R.id.deleteText);
        confirmDialog();
        settle();
        // After the delete is confirmed, the detail closes itself.
        assertTrue(notice.isFinishing());
        // The feed was opened before the delete and not reopened, so its adapter lost the row
        // without a reload.
        assertEquals(0, adapter(feed).getCount());
    }

    /**
     * Opens a fresh feed for the class and draws its first row.
     */
    private static android.view.View openFeedRow(long cid) throws Exception {
        return row(openFeed(cid), 0);
    }

    /**
     * A text overload for activities; calls with a View still go to CircleTest's text(View, int).
     */
    private static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
