/*
 * Checks emoji input in an elegance comment and how it is shown once sent. A tapped cell puts its
 * text tag in at the cursor, and the grid's last cell removes that whole tag at once. After the
 * comment is sent, the post is reopened through a fresh feed so that the comment comes back from
 * the server, and its text must hold exactly one ImageSpan.
 */
package com.velvotro.landing.circle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.CircleEleganceDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Emoji input: a tapped emoji goes in at the cursor, the delete cell takes the whole tag; the sent comment, reopened from the feed, shows the image. */
public class EmojiTest extends CircleTest {

    @Test
    public void emojiInCommentShownAsImage() throws Exception {
        signIn();
        long cid = createClass();
        // The signed-in teacher posts in their own class, so no second user is needed to comment.
        call("/message/addClassscene.htm", "content", "运动会风采", "allowComment", 1, "cIds", new long[] {cid});
        row(openFeed(cid), 0).performClick();
        Activity detail = Robolectric.buildActivity(CircleEleganceDetailActivity.class, nextStarted()).setup().get();
        settle();
        click(detail, R.id.btn_comment);
        TextView content = detail.findViewById(R.id.content);
        // append leaves the cursor at the end of the text, so the emoji tag goes in after "好".
        content.append("好");
        click(detail, R.id.emoticonBtn);
        settle();
        // The first page of the emoji pager is child 0, a GridView of cells.
        GridView faces = (GridView) ((ViewPager) detail.findViewById(R.id.viewPagerContains)).getChildAt(0);
        faces.performItemClick(null, 1, 0);
        assertEquals("好$1$", content.getText().toString());
        // The last cell deletes, and it removes all three characters of "$1$" in one tap rather
        // than only the final "$".
        faces.performItemClick(null, faces.getCount() - 1, 0);
        assertEquals("好", content.getText().toString());
        // The tag is put back in, so the comment sent is "好$1$".
        faces.performItemClick(null, 1, 0);
        click(detail, R.id.sendBtn);
        settle();
        row(openFeed(cid), 0).performClick();
        detail = Robolectric.buildActivity(CircleEleganceDetailActivity.class, nextStarted()).setup().get();
        settle();
        ListView comments = detail.findViewById(R.id.comment_list);
        Spanned shown = (Spanned) ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_tv)).getText();
        // One ImageSpan over the whole text shows that the single tag was drawn as an image
        // instead of staying as text.
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
    }
}
