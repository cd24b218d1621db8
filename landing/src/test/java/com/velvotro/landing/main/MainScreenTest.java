/*
 * Builds MainActivity after signIn has done the SMS login and stored the login_user row, then
 * checks the six footer tabs, each tab's screen and the background work around them. Tests seed
 * local rows (a message and its tag, sessions, classes) through DBManager or create classes on the
 * server with addClass. They then wait with await for views that load asynchronously. The helpers
 * at the end find views: classList gives the class list only once its adapter is set, withText
 * searches depth-first for an exact text, and systemView unwraps the system WebView inside the X5
 * view.
 */
package com.velvotro.landing.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norletia.ocr.NorleTiaCredentialProvider;
import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.LoginActivity;
import com.velvotro.landing.activity.addressbook.AddressBookActivity;
import com.velvotro.landing.activity.mysetting.BindPhoneActivity;
import com.velvotro.landing.activity.classcircle.ClazzAuditActivity;
import com.velvotro.landing.activity.classcircle.PaiYiPaiActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.common.JsInterface;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.ContentMsg;
import com.velvotro.landing.entity.ContentMsgTag;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.MsgSession;
import com.velvotro.landing.enums.CommandEnum;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.model.LoginModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Main screen: tabs from the server, background sync, the tabs' screens, update check, forced logout. */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MainScreenTest extends LandingTest {

    @Test
    public void teacherSeesServerTabsAndSyncedClasses() throws Exception {
        signIn("13700000502");
        long first = addClass("一年级一班");
        addClass("二年级二班");
        // A pushed assistant message, stored as the socket client stores it.
        LoginedUser me = ApplicationConfigHelper.getLastLoginedUserInfo();
        ContentMsg msg = new ContentMsg();
        msg.setOwnerId(String.valueOf(me.getLdUserId()));
        msg.setUserType(me.getUserType().getValue());
        msg.setMsgId("m1");
        msg.setSendTime(System.currentTimeMillis());
        msg.setExtJson("{\"title\":\"开学通知\",\"linkUrl\":\"" + base + "/static/protocol/index.html\"}");
        // The message is stored under the signed-in user's owner id and user type. The tag row
        // links to it only through the shared msgId m1 and sets tag code assistant.
        DBManager.getMsgDao().addOrUpdateMsg(msg.getOwnerId(), msg.getUserType(), msg);
        ContentMsgTag tag = new ContentMsgTag();
        tag.setMsgId("m1");
        tag.setTagCode("assistant");
        DBManager.getMsgTagDao().addMsgTagBatch(Collections.singletonList(tag));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout footer = main.findViewById(R.id.footerLinear);
        // The footer is built from the server's tab list; the screens below are reached by footer
        // index 0 to 5.
        await(() -> footer.getChildCount() == 6);
        assertEquals("班级", ((TextView) footer.getChildAt(0).findViewById(R.id.tabText)).getText().toString());
        // The count of 3 is the blank header row plus the two classes, so row 1 is the first class
        // added.
        await(() -> classList(main) != null && classList(main).getAdapter().getCount() == 3);
        classList(main).getAdapter().getView(1, null, classList(main)).findViewById(R.id.top_layout).performClick();
        // That row's click must start a screen whose group_id equals the cId returned for 一年级一班.
        assertEquals(first, nextStarted().getLongExtra("group_id", 0));

        footer.getChildAt(3).performClick();
        // The channel tabs load on their own after the switch to footer tab 3, so the test waits
        // for all three before reading the label of the second.
        await(() -> main.findViewById(R.id.channelTabs) != null && ((ViewGroup) main.findViewById(R.id.channelTabs)).getChildCount() == 3);
        assertEquals("班级消息", ((TextView) ((ViewGroup) main.findViewById(R.id.channelTabs)).getChildAt(1).findViewById(R.id.textView)).getText().toString());
        await(() -> withText(main.findViewById(R.id.recyclerView), "开学通知") != null);
        withText(main.findViewById(R.id.recyclerView), "开学通知").performClick();
        Intent web = nextStarted();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The message's linkUrl from its extJson is passed on as PARAM_URL to
        // CommonWebViewActivity.
        assertEquals(base + "/static/protocol/index.html", web.getStringExtra(CommonWebViewActivity.PARAM_URL));

        footer.getChildAt(4).performClick();
        await(() -> main.findViewById(R.id.user_nickname) != null);
        assertEquals("用户0502", ((TextView) main.findViewById(R.id.user_nickname)).getText().toString());
        // Bind WeChat: the server's app id and secret are stored; opensdk finds no WeChat app here.
        click(main, R.id.bindWeChatArea);
        await(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        PreferenceModel prefs = PreferenceModel.instance(main);
        // The app id and secret from the server are saved in system preferences under
        // wx_login_app_id and wx_login_secret_id.
        assertEquals("wx-stub-app-id", prefs.getSystemProperties("wx_login_app_id", "", Types.STRING));
        assertEquals("wx-stub-app-secret", prefs.getSystemProperties("wx_login_secret_id", "", Types.STRING));
    }

    @Test
    public void userWithoutPhoneIsSentToBindPhoneToCreateClass() throws Exception {
        LoginUser wechat = new LoginUser();
        wechat.setUnionId("union-0506");
        wechat.setNiceName("微信老师");
        // The login uses a LoginUser with a union id and a nickname but no phone, for the website
        // config of region 000000.
        new LoginModel(RuntimeEnvironment.getApplication(), 2, DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig("000000"),
                wechat, null, false, null, false, false).requestLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> classList(main) != null);
        click(main, R.id.topPupopBtnArea);
        // The popup is not part of the activity's view tree, so its item is found through the
        // application shadow's latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.top_quick_cjbj).performClick();
        Intent bind = nextStarted();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The default of -1 makes a missing from_type extra fail the check instead of passing as
        // 0.
        assertEquals(0, bind.getIntExtra("from_type", -1));
    }

    @Test
    public void messagesTabListsSessionsWithUnreadBadge() throws Exception {
        signIn("13700000505");
        LoginedUser me = ApplicationConfigHelper.getLastLoginedUserInfo();
        MsgSession audit = new MsgSession();
        audit.setOwnerId(me.getLdUserId());
        audit.setUserType(me.getUserType().getValue());
        audit.setSessionId(1);
        audit.setTitle("入班申请");
        audit.setModifyTime(new Date());
        audit.setUnreadNum(3);
        // One session with 3 unread messages for the signed-in user, which makes the badge on
        // footer tab 1 visible.
        DBManager.getMsgSessionDao().addSession(audit);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout footer = main.findViewById(R.id.footerLinear);
        await(() -> footer.getChildCount() == 6);
        assertEquals(View.VISIBLE, footer.getChildAt(1).findViewById(R.id.unReadNumTv).getVisibility());
        // Nine more unread in a second session: the badge widens for "12".
        View badge = footer.getChildAt(1).findViewById(R.id.unReadNumTv);
        int oneDigitWidth = badge.getWidth();
        audit.setSessionType(2);
        audit.setUnreadNum(9);
        DBManager.getMsgSessionDao().addSession(audit);
        // The broadcast asks the screen to refresh its unread count, and the looper runs for 100
        // ms so that both the update and the layout finish before the width is compared.
        main.sendBroadcast(new Intent(Constants.NOTIFICATION_BROADCAST));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(badge.getWidth() > oneDigitWidth);

        footer.getChildAt(1).performClick();
        await(() -> main.findViewById(R.id.msgListView) != null);
        ListView sessions = main.findViewById(R.id.msgListView);
        // Row 0 is created straight from the adapter rather than read from the list's laid-out
        // children.
        View row = sessions.getAdapter().getView(0, null, sessions);
        assertEquals("入班申请", ((TextView) row.findViewById(R.id.titleTv)).getText().toString());
        row.findViewById(R.id.itemLayout).performClick();
        // The session opens its screen for a result, so the intent comes from
        // getNextStartedActivityForResult rather than nextStarted.
        assertEquals(ClazzAuditActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(main, R.id.rightBtn2);
        assertEquals(AddressBookActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void photoTabOpensExcelPhotoAndProvidesOcrToken() throws Exception {
        signIn("13700000507");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout footer = main.findViewById(R.id.footerLinear);
        await(() -> footer.getChildCount() == 6);
        footer.getChildAt(2).performClick();
        await(() -> main.findViewById(R.id.scoreLayout) != null);
        click(main, R.id.scoreLayout);
        Intent photo = nextStarted();
        assertEquals(PaiYiPaiActivity.class.getName(), photo.getComponent().getClassName());
        // Footer tab 2 is the photo tab, and its scoreLayout entry must pass ocr_type 1.
        assertEquals(1, photo.getIntExtra("ocr_type", 0));
        // The fragment tagged paiyipai2 serves as the credential provider, and the federation
        // token it gives must be 32 characters long.
        NorleTiaCredentialProvider tab = (NorleTiaCredentialProvider) main.getSupportFragmentManager().findFragmentByTag("paiyipai2");
        assertEquals(32, tab.getFederationToken().length());
    }

    @Test
    public void kickedOutUserReturnsToLogin() throws Exception {
        signIn("13700000503");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout footer = main.findViewById(R.id.footerLinear);
        await(() -> footer.getChildCount() == 6);
        // A second tab-list load on the same screen (account switch) leaves one kicked-out receiver.
        final View firstTab = footer.getChildAt(0);
        // CHANGE_ACCOUNT reloads the tab list. Waiting for a new first tab view shows the footer
        // was rebuilt, not merely still showing six tabs.
        main.callByFragment(CommandEnum.CHANGE_ACCOUNT.getValue());
        await(() -> footer.getChildCount() == 6 && footer.getChildAt(0) != firstTab);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(Constants.ACTION_WEIXIN_LOGIN_IN_OTHER)).size());
        main.sendBroadcast(new Intent(Constants.ACTION_WEIXIN_LOGIN_IN_OTHER));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // LoginActivity is started once the dialog is dismissed, and the stored login_user row for
        // region 000000 is deleted.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(DBManager.getLoginUserDaoAdapter().getLoginUser("000000"));
    }

    @Test
    public void failedVerificationLogsOut() throws Exception {
        LoginUser row = signIn("13700000504");
        // signIn stored login mode 1. Mode 0 with a wrong password makes the verification
        // requested by PARAM_SYNC_VERIFY fail.
        row.setLoginMode(0);
        row.setPassword("wrong");
        DBManager.getLoginUserDaoAdapter().modifyLoginUser(row);
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.PARAM_SYNC_VERIFY, true)).setup();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void classListIsSyncedAgainOnlyAfterTwoHours() throws Exception {
        signIn("13700000509");
        addClass("三年级一班");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginedUser me = ApplicationConfigHelper.getLastLoginedUserInfo();
        final LinearLayout footer = main.findViewById(R.id.footerLinear);
        // The first sync must have stored exactly one class id before the second class is created
        // on the server only.
        await(() -> footer.getChildCount() == 6 && classIds(me) == 1);
        addClass("三年级二班");
        // Leaving the class tab and coming back within the next 1.5 s must not sync again, so the
        // count stays at 1.
        footer.getChildAt(1).performClick();
        footer.getChildAt(0).performClick();
        long until = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > until);
        assertEquals(1, classIds(me));
        // The last update is moved back 121 minutes, which is 7,260,000 ms against a two-hour
        // limit of 7,200,000 ms, so the next return to the class tab syncs and finds 2.
        new NoticeDB(main, String.valueOf(me.getLdUserId()), me.getUserType().getValue())
                .setLongValue("clazz.list.last.update.time", System.currentTimeMillis() - 121 * 60 * 1000L);
        footer.getChildAt(1).performClick();
        footer.getChildAt(0).performClick();
        await(() -> classIds(me) == 2);
    }

    private static int classIds(LoginedUser me) {
        // Counts the class ids stored locally for this owner id and user type.
        return DBManager.getClazzDao().getClazzIdsByOwnerId(me.getLdUserId(), me.getUserType().getValue()).size();
    }

    @Test
    public void webTabLoadsItsPageWithTheBridge() throws Exception {
        signIn("13700000508");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout footer = main.findViewById(R.id.footerLinear);
        await(() -> footer.getChildCount() == 6);
        footer.getChildAt(5).performClick();
        await(() -> main.findViewById(R.id.webView) != null && shadowOf(systemView(main)).getLastLoadedUrl() != null);
        ShadowWebView web = shadowOf(systemView(main));
        assertEquals(base + "/static/protocol/index.html", web.getLastLoadedUrl());
        // The page is given a JsInterface under the name androidInterface.
        assertTrue(web.getJavascriptInterface("androidInterface") instanceof JsInterface);
        // The shadow WebView loads no real page, so onPageFinished is called by hand; the client
        // must then evaluate script that mentions fetchQueue.
        web.getWebViewClient().onPageFinished(systemView(main), web.getLastLoadedUrl());
        assertTrue(web.getLastEvaluatedJavascript().contains("fetchQueue"));
        // A link on the page's host loads in the tab; one to another host opens in the browser.
        web.getWebViewClient().shouldOverrideUrlLoading(systemView(main), base + "/static/next.html");
        assertEquals(base + "/static/next.html", web.getLastLoadedUrl());
        web.getWebViewClient().shouldOverrideUrlLoading(systemView(main), "http://x/page");
        // The link to another host starts an activity whose data is that exact URL.
        assertEquals(Uri.parse("http://x/page"), nextStarted().getData());
    }

    /** The system WebView the X5 view falls back to without its core. */
    static WebView systemView(MainActivity main) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) main.findViewById(R.id.webView)).getView();
    }

    /** The view under root showing the text. */
    static View withText(View root, String text) {
        // Matches the whole text exactly, not by prefix. The search goes depth-first and returns
        // the first hit, or null if nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The class tab's list (its adapter counts a blank header row). */
    static ListView classList(MainActivity main) {
        ListView list = main.findViewById(R.id.class_listview);
        // Stays null until both the list view and its adapter exist, so await can check
        // classList(main) != null before counting rows.
        return list == null || list.getAdapter() == null ? null : list;
    }

    /** Signs the phone in by SMS code and stores the login_user row for auto-login, as the app's code screen does. */
    static LoginUser signIn(String phone) {
        LoginUser user = new LoginUser();
        user.setPhone(phone);
        Results results = smsLogin(user);
        user.setRegionId("000000");
        user.setLoginMode(1);
        user.setAutoLogin(true);
        // The password is read from the map in the SMS login's result. Region 000000 is the key
        // that kickedOutUserReturnsToLogin later looks up with getLoginUser.
        user.setPassword((String) ((Map<?, ?>) results.getObject()).get("password"));
        DBManager.getLoginUserDaoAdapter().addLoginUser(user);
        return user;
    }

    static long addClass(String name) {
        // Returns the cId of the class the server creates; the region, school and subject fields
        // are fixed for every call.
        return call("/class/addClass.htm", "name", name, "rName", "北京", "sId", "", "slName", "实验小学", "subjectId", "2").getLongValue("cId");
    }
}
