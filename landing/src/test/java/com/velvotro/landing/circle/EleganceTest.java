/*
 * Covers two flows on an elegance post, each with a teacher and a member in one class. In the
 * first, the member likes and comments from the detail screen, the counts show in the detail and
 * in the feed, and the author then reaches the same detail through the new-message list. In the
 * second, the author replies to a member's comment, copies the reply, and deletes it through the
 * popup, and the counts are checked in the feed already open and after reopening it. A small text
 * helper accepts either an activity or a view.
 */
package com.velvotro.landing.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.CircleEleganceDetailActivity;
import com.velvotro.landing.activity.classcircle.ClassCircleActivity;
import com.velvotro.landing.activity.classcircle.ClazzNewMsgActivity;
import com.velvotro.landing.entity.LoginedUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Like, comment, reply, copy and delete a comment on an elegance, counts back in the feed; the author's new-message list and its way into the detail. */
public class EleganceTest extends CircleTest {

    @Test
    public void memberLikesAndCommentsAuthorSeesNewMessages() throws Exception {
        LoginedUser teacher = signIn();
        long cid = createClass();
        LoginedUser member = signIn();
        join(cid, teacher);
        use(teacher);
        // The post is made directly through the API as the teacher, so the feed only has to show
        // it.
        call("/message/addClassscene.htm", "pId", 0, "content", "运动会风采", "allowComment", 1, "cIds", new long[] {cid});

        use(member);
        ClassCircleActivity feed = openFeed(cid);
        row(feed, 0).performClick();
        // The row click started the detail activity; it is built from that same intent, so the
        // detail gets the extras the feed put in.
        Activity detail = Robolectric.buildActivity(CircleEleganceDetailActivity.class, nextStarted()).setup().get();
        settle();
        click(detail, R.id.btn_praise);
        settle();
        assertEquals("1", text(detail, R.id.btn_praise));
        click(detail, R.id.btn_comment);
        ((TextView) detail.findViewById(R.id.content)).setText("真棒");
        click(detail, R.id.sendBtn);
        settle();
        assertEquals("1", text(detail, R.id.btn_comment));
        assertEquals(1, ((ListView) detail.findViewById(R.id.comment_list)).getCount());
        // The feed was opened before the detail and never reopened, so matching counts here show
        // that the like and the comment reached the feed's adapter.
        View counts = row(feed, 0);
        assertEquals("1", text(counts, R.id.btn_praise));
        assertEquals("1", text(counts, R.id.btn_comment));

        use(teacher);
        feed = openFeed(cid);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.newMsgLayout).getVisibility());
        // The member made two actions, one like and one comment, and the list opened next holds
        // these same two entries.
        assertEquals("2条新消息", text(feed, R.id.newMsgTv));
        click(feed, R.id.newMsgLayout);
        Activity news = Robolectric.buildActivity(ClazzNewMsgActivity.class, nextStarted()).setup().get();
        settle();
        ListView list = (ListView) news.findViewById(R.id.msgListView);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.itemLayout).performClick();
        Intent open = nextStarted();
        // The intent from the new-message list carries is_from_new_msg set to true, unlike the one
        // started from a feed row.
        assertTrue(open.getBooleanExtra("is_from_new_msg", false));
        detail = Robolectric.buildActivity(CircleEleganceDetailActivity.class, open).setup().get();
        settle();
        assertEquals("1", text(detail, R.id.btn_praise));
        assertEquals(1, ((ListView) detail.findViewById(R.id.comment_list)).getCount());
    }

    @Test
    public void authorRepliesThenCopiesAndDeletesTheReply() throws Exception {
        LoginedUser teacher = signIn();
        long cid = createClass();
        LoginedUser member = signIn();
        join(cid, teacher);
        use(teacher);
        call("/message/addClassscene.htm", "content", "运动会风采", "allowComment", 1, "cIds", new long[] {cid});
        use(member);
        // The comment is posted through the API, with the share id read from row 0 of the member's
        // own feed.
        call("/message/addComment.htm", "receiveId", share(openFeed(cid), 0).getShareId(), "content", "真棒");

        use(teacher);
        ClassCircleActivity feed = openFeed(cid);
        row(feed, 0).performClick();
        Activity detail = Robolectric.buildActivity(CircleEleganceDetailActivity.class, nextStarted()).setup().get();
        settle();
        ListView comments = (ListView) detail.findViewById(R.id.comment_list);
        // Tapping an existing comment makes it the target of the next send, so "谢谢" goes out as a
        // reply to it.
        comment(comments, 0).performClick();
        ((TextView) detail.findViewById(R.id.content)).setText("谢谢");
        click(detail, R.id.sendBtn);
        settle();
        // The reply is shown as a second entry after the comment it answers, with both sides named
        // by their generated user names.
        TextView reply = comment(comments, 1);
        assertTrue(reply.getText().toString(), reply.getText().toString().matches("用户\\d+老师回复用户\\d+老师：谢谢"));
        reply.performLongClick();
        popup(R.id.pop_copy);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("谢谢", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A plain tap on the reply opens the popup with the delete item, while the long press
        // above opened the copy item.
        reply.performClick();
        popup(R.id.pop_delete);
        settle();
        assertEquals(1, comments.getCount());
        // The open feed's row and a freshly opened feed both show 1: only the original comment
        // still counts after the reply is deleted.
        assertEquals("1", text(row(feed, 0), R.id.btn_comment));
        assertEquals("1", text(row(openFeed(cid), 0), R.id.btn_comment));

        // The 评论 button after a tap on a comment drops the reply target: the send is a plain comment.
        comment(comments, 0).performClick();
        click(detail, R.id.btn_comment);
        TextView input = (TextView) detail.findViewById(R.id.content);
        // An empty hint shows that no reply target is set.
        assertTrue(TextUtils.isEmpty(input.getHint()));
        input.setText("加油");
        click(detail, R.id.sendBtn);
        settle();
        String plain = comment(comments, 1).getText().toString();
        assertTrue(plain, plain.matches("用户\\d+老师：加油"));
    }

    /**
     * Draws a comment row fresh from the adapter and returns its text view.
     */
    private static TextView comment(ListView list, int position) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.comment_tv);
    }

    /**
     * Taps an item in the popup window shown most recently.
     */
    private static void popup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /**
     * Takes Object so that an Activity can be passed; a call with a View argument still resolves
     * to the more specific View overload inherited from CircleTest.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
