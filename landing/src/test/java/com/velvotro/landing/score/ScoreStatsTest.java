/*
 * Seeds the test server with a class, a student, an exam scored in two subjects and a performance
 * record, then opens the class feed on that class. The grade tab's first item and the performance
 * tab's statistics button each start the web screen. page checks that the web view loaded the URL
 * from the intent, then fetches that URL directly to read the table the server rendered. post
 * sends to the server's /mp API and fails the test unless the reply reports success.
 */
package com.velvotro.landing.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.ClassCircleActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.utils.HttpUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The grade summary and the review statistics, opened from the class feed with an access token, as the server computes them. */
public class ScoreStatsTest extends LandingTest {

    @Test
    public void feedOpensGradeSummaryAndReviewStatistics() throws Exception {
        long cid = Scores.teacherWithClass(server, base, "13800000083", "张三");
        // The name parameter is percent-encoded UTF-8; the stream is opened only to make the
        // request and is closed unread.
        new URL(base + "/admin/student?cId=" + cid + "&name=%E5%BC%A0%E4%B8%89").openStream().close();
        // Two scores, 90 and 80.5, so the summary row must show 90.0, 80.5 and their total 170.5.
        post("/message/addExamScore.htm", "cId", cid, "name", "期中考试", "examTime", "2026-11-01", "scoreList",
                JSON.parseArray("[{stuName:'张三',subjectId:'1',score:90},{stuName:'张三',subjectId:'2',score:80.5}]"));
        // One performance record with score 2 feeds the statistics row checked below, whose cells
        // after the name are 1 and 2.
        post("/message/addPerformance.htm", "cId", cid, "perType", 1, "isAll", 1, "score", 2, "status", 1, "content", "好");
        ClassCircleActivity feed = Robolectric.buildActivity(ClassCircleActivity.class, new Intent().putExtra("group_id", cid)).setup().get();

        click(feed, R.id.gradeTabTView);
        final ListView list = (ListView) feed.findViewById(R.id.class_circle_list);
        // Waits until the adapter holds more rows than its headers and footers, so at least one
        // real item exists.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).performClick();
        // Clicking that first item started the web screen; its page must list both scores and
        // their sum.
        assertTrue(page(nextStarted()).contains("<td>张三</td><td>90.0</td><td>80.5</td><td>170.5</td>"));

        click(feed, R.id.bianxianTabTView);
        // The statistics button shows only once the performance tab has loaded.
        await(() -> feed.findViewById(R.id.expStatView).isShown());
        click(feed, R.id.expStatView);
        assertTrue(page(nextStarted()).contains("<td>张三</td><td>1</td><td>2</td>"));
    }

    private static void post(String path, Object... keysAndValues) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Arguments alternate key and value, so a call must pass them in pairs.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The reply must carry the success flag as the string "1".
        assertTrue(HttpUtils.requestURLPost(base + "/mp" + path, params, false, "").contains("\"success\":\"1\""));
    }

    /** The web screen loads the signed URL; the page the server gives for it. */
    private static String page(Intent web) throws Exception {
        // The URL is read before the screen starts so it can be compared with what the web view
        // loaded.
        String url = web.getStringExtra(CommonWebViewActivity.PARAM_URL);
        CommonWebViewActivity screen = Robolectric.buildActivity(CommonWebViewActivity.class, web).setup().get();
        // The screen's web view wraps a platform WebView, reached through getView so the shadow
        // can report the last loaded URL.
        android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.webView)).getView();
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // A Scanner delimited by \A returns the whole stream as one token: the full page.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
