package com.velvotro.landing.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.ClassCircleActivity;
import com.velvotro.landing.activity.classcircle.SendNoticeActivity;
import com.velvotro.landing.entity.ClazzShare;
import com.velvotro.landing.entity.LoginedUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J14 a notice, homework and an elegance from the send screen, with photos uploaded. */
public class SendNoticeTest extends CircleTest {

    @Test
    public void postsShowAtTopOfFeedWithImagesServed() throws Exception {
        LoginedUser teacher = signIn();
        long cid = createClass();
        signIn();
        join(cid, teacher);
        use(teacher);

        SendNoticeActivity notice = send(cid, 2, "明天上午九点开家长会", 2);
        assertTrue(notice.isFinishing());
        ClassCircleActivity feed = openFeed(cid);
        ClazzShare top = share(feed, 0);
        assertEquals("明天上午九点开家长会", top.getContent());
        assertEquals("1人未读", text(row(feed, 0), R.id.unread_tv));
        JSONArray pictures = JSONArray.parseArray(top.getPicture());
        assertEquals(2, pictures.size());
        assertTrue(get(pictures.getString(1)) > 0);

        send(cid, 3, "课本第十页", 1);
        send(cid, 4, "运动会风采", 1);
        feed = openFeed(cid);
        assertEquals(3, adapter(feed).getCount());
        assertEquals("运动会风采", share(feed, 0).getContent());
        assertTrue(text(row(feed, 1), R.id.homework_title).endsWith("的数学作业"));
    }

    @Test
    public void emptyNoticeIsRefused() throws Exception {
        signIn();
        long cid = createClass();
        SendNoticeActivity screen = send(cid, 2, "  ", 0);
        assertEquals("请填写通知内容后再发送", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.rightBtn2).isEnabled());
    }
}
