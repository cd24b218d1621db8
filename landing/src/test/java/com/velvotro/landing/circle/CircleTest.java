/*
 * Builds server-backed fixtures for the class-circle screen tests and drives those screens the way
 * a user would. signIn makes a fresh account on each call and stores the upload settings.
 * createClass and join build a class with members, and sync copies the user's classes and members
 * into the local database the screens read. Tests then open the feed or the send screen with
 * Robolectric and read rows through the feed adapter. Every switch of user should go through use,
 * because the screens read the stored login and the synced class data; settle gives their
 * asynchronous requests a fixed time to answer.
 */
package com.velvotro.landing.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.classcircle.ClassCircleActivity;
import com.velvotro.landing.activity.classcircle.SendNoticeActivity;
import com.velvotro.landing.adapter.classcircleadapter.ClassCircleAdapter;
import com.velvotro.landing.adapter.classcircleadapter.ClassCircleItem;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzShare;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.service.classcircle.ClazzShareService;
import com.velvotro.landing.utils.JsonEntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Accounts and classes made through the server's API and stored the way the app stores them; the feed and the send screen driven as a user does. */
public abstract class CircleTest extends LandingTest {
    /**
     * Counts sign-ins across the test run so that every call to signIn logs in with a phone number
     * no earlier call used.
     */
    private static int phones;

    @Before
    public void pointUploadsAtServer() {
        // Derives the upload endpoint from the server base by swapping the "/landing" segment for
        // "/upyun", so photo uploads in send() reach the same test server.
        System.setProperty("upyun.api", base.replace("/landing", "/upyun"));
    }

    static LoginedUser signIn() {
        // The counter is padded to four digits, so the third sign-in ends in 0003; an account made
        // by an earlier test is never reused.
        String phone = "1370000" + String.format("%04d", ++phones);
        smsLogin(phone);
        // The upload settings, as the main screen stores them from the app info.
        JSONObject upYun = call("/sys/getAppInfo.htm", "version", "1").getJSONObject("upYunOption");
        // The settings go into a NoticeDB named "upYun" under the UNKNOWN user type rather than
        // under the new user, so every signed-in user reads the same upload settings.
        NoticeDB yun = new NoticeDB(RuntimeEnvironment.getApplication(), "upYun", UserType.UNKNOWN.getValue());
        yun.setStringValue("apiSecret", upYun.getString("apiSecret"));
        yun.setStringValue("bucket", upYun.getString("bucket"));
        // Returns the login that smsLogin stored, so callers can hand it to use() later to switch
        // back to this user.
        return ApplicationConfigHelper.getLastLoginedUserInfo();
    }

    /**
     * Makes the user current both in the stored config and in BaseActivity, then re-syncs so that
     * the local class tables match what this user sees.
     */
    static void use(LoginedUser user) {
        ApplicationConfigHelper.setLastLoginUserInfo(user);
        BaseActivity.setLoginedUser(user);
        // Without this sync, screens opened next would read the previous user's classes and
        // members from the local database.
        sync();
    }

    /** A class the signed-in teacher creates and manages. */
    static long createClass() {
        long cid = call("/class/addClass.htm", "name", "一年级1班", "rName", "北京", "sId", "", "slName", "实验小学", "subjectId", "2")
                .getLongValue("cId");
        // Syncs so that the new class is in the local class table before any screen is opened for
        // it.
        sync();
        return cid;
    }

    /** The signed-in user joins the class and its manager lets them in. */
    static void join(long cid, LoginedUser manager) {
        // The join request gives back an applyId, and only the class manager can approve it, so
        // the current user is switched to the manager for the audit.
        long applyId = call("/class/join.htm", "cId", cid, "subjectId", "1").getLongValue("applyId");
        LoginedUser me = ApplicationConfigHelper.getLastLoginedUserInfo();
        use(manager);
        // Audits this one application with result 3, which lets the applicant into the class.
        call("/class/audit.htm", "applyIds", new long[] {applyId}, "result", 3);
        // Switching back re-syncs as the member, so the member's local tables now include the
        // joined class.
        use(me);
    }

    /** The user's classes and members, stored as the main screen stores them. */
    static void sync() {
        LoginedUser me = ApplicationConfigHelper.getLastLoginedUserInfo();
        int type = me.getUserType().getValue();
        // Asks for the class list filtered by the user's type number and turns the reply into
        // Clazz entities for this user and type.
        List<Clazz> classes = JsonEntityUtils.getClazzList(call("/class/classList.htm", "pType", "" + type), me.getLdUserId(), type);
        // Stores the whole list under the user and type before any members are added, so every
        // member row belongs to a class already stored.
        DBManager.getClazzDao().addClazz(me.getLdUserId(), type, classes);
        for (Clazz k : classes) {
            // Makes one member request per class, so a user in N classes makes N+1 requests in one
            // sync.
            DBManager.getClazzMemberDao().addBatch(k.getClassId(), JsonEntityUtils.getClazzMember(call("/class/classUser.htm", "cId", k.getClassId()), k.getClassId()));
        }
    }

    static ClassCircleActivity openFeed(long cid) throws Exception {
        // The class id is passed as the "group_id" extra, the same key that send() and tapSend use
        // for the send screen.
        ClassCircleActivity feed = Robolectric.buildActivity(ClassCircleActivity.class, new Intent().putExtra("group_id", cid)).setup().get();
        // setup() only starts the feed's requests; the wait lets them answer before callers read
        // the adapter.
        settle();
        return feed;
    }

    /** Lets the screens' requests answer. */
    static void settle() throws Exception {
        // Waits a fixed 600 ms rather than for a condition, so a slower answer is not seen and a
        // quicker one still costs the full wait.
        long until = System.currentTimeMillis() + 600;
        await(() -> System.currentTimeMillis() > until);
    }

    static ClassCircleAdapter adapter(Activity feed) {
        ListView list = (ListView) feed.findViewById(R.id.class_circle_list);
        // The list is wrapped in a HeaderViewListAdapter, so the feed's own adapter is unwrapped;
        // adapter positions count from the first post and skip any header rows.
        return (ClassCircleAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static ClazzShare share(Activity feed, int position) {
        // Returns the post entity behind a feed position, for checks on stored fields such as
        // content or share id.
        return ((ClassCircleItem) adapter(feed).getItem(position)).getClassShare();
    }

    /** Row `position` of the feed as drawn. */
    static View row(Activity feed, int position) {
        // Draws the row fresh from the adapter with no recycled view, so it shows the adapter's
        // data at the moment of the call, even if the feed was opened earlier.
        return adapter(feed).getView(position, null, (ListView) feed.findViewById(R.id.class_circle_list));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void confirmDialog() {
        // Taps the confirm button of the latest dialog, which here is the confirmation the delete
        // buttons raise.
        ShadowDialog.getLatestDialog().findViewById(R.id.veriftBtn).performClick();
    }

    /** Posts from the send screen (shareType 2 notice, 3 homework, 4 elegance) with camera photos; returns the screen. */
    static SendNoticeActivity send(long cid, int shareType, String words, int photos) throws Exception {
        SendNoticeActivity screen = compose(new Intent().putExtra("share_type", shareType).putExtra("group_id", cid));
        // Each photo is a 400×300 bitmap saved as a JPEG in the cache directory; the first is red
        // and the rest are blue, so the files differ.
        for (int i = 0; i < photos; i++) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The send screen reads the camera file path from this preference, so it is set before
            // each fake camera result for request code 2 is delivered.
            PreferenceModel.instance(screen).putString("take.pic.temp.url", photo.getPath());
            shadowOf(screen).callOnActivityResult(2, Activity.RESULT_OK, null);
        }
        Intent service = tapSend(screen, words);
        // A null service means the screen started no ClazzShareService, and the screen is returned
        // without a send being run.
        if (service != null) {
            deliver(screen, service);
        }
        return screen;
    }

    static SendNoticeActivity compose(Intent intent) {
        return Robolectric.buildActivity(SendNoticeActivity.class, intent).setup().get();
    }

    /** Types the text and taps send; the ClazzShareService start the screen asked for, or null. */
    static Intent tapSend(SendNoticeActivity screen, String words) {
        ((TextView) screen.findViewById(R.id.content)).setText(words);
        // Other services may have been started before; the loop drops them until it reaches a
        // ClazzShareService start, or until none are left and it returns null.
        click(screen, R.id.rightBtn2);
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && !service.getComponent().getClassName().equals(ClazzShareService.class.getName()));
        return service;
    }

    /** The service runs the send; the screen closes on its success broadcast. */
    static void deliver(SendNoticeActivity screen, Intent service) throws Exception {
        // Runs the service with start id 1 on the intent the screen built, so the send goes
        // through the same path as in the app.
        Robolectric.buildService(ClazzShareService.class, service).create().startCommand(0, 1);
        // Waits until the screen is finishing, which per the doc comment happens on the service's
        // success broadcast.
        await(screen::isFinishing);
    }

    /**
     * Fetches a URL and returns the length of the body in bytes; some callers ignore the result
     * and only need the request to be made.
     */
    static int get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes().length;
        }
    }
}
