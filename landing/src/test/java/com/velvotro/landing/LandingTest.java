/*
 * Base of the landing app's Robolectric tests. One StubServer per test class serves HTTP under
 * /landing plus a socket port, both picked free. Before each test the seed website_config row for
 * region 000000 is rewritten to those addresses through the app's DAO, the static signed-in user
 * is cleared, and a non-fatal crash handler is installed. Tests then poll the main looper with
 * await, take the next started activity, read SMS codes from the server's store, and call mp
 * endpoints through HttpUtils.
 */
package com.velvotro.landing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.WebsiteConfig;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.model.LoginModel;
import com.velvotro.landing.utils.HttpUtils;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Runs the app's own screens against the stub server started in-process on free ports; the seed
 * website_config row is pointed at those ports through the app's DAO, as the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LandingTest {

    /**
     * Shared by all tests in a class: set in startServer and stopped after the class, so server
     * data persists between that class's tests.
     */
    protected static StubServer server;
    protected static String base;
    protected static int socketPort;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        // Zero asks for free ports. The returned array holds the HTTP port first and the socket
        // port second, as used below.
        int[] ports = server.start(0, 0);
        // Every mp, open and weixin URL is built on this /landing base.
        base = "http://127.0.0.1:" + ports[0] + "/landing";
        socketPort = ports[1];
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // The logged-in user is kept in a static field that outlives one test's application.
        BaseActivity.setLoginedUser(null);
        // The app's crash handler ends the process, which here would end every test in the JVM:
        // a background thread's exception is printed instead.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            // Only prints, so a failing background thread no longer stops the JVM; the test sees
            // the failure only through its own assertions or timeouts.
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                System.err.println("Uncaught in " + thread.getName());
                throwable.printStackTrace();
            }
        });
        // Write access is granted along with read access before any screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The region 000000 row must exist in the seed; its URLs are replaced in place and written
        // back. The weixin server address is host:port, without a scheme.
        WebsiteConfig config = DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig("000000");
        config.setMpUrl(base + "/mp");
        config.setOpenUrl(base + "/open");
        config.setWeixinUrl(base + "/weixin");
        config.setWeixinServerUrl("127.0.0.1:" + socketPort);
        DBManager.getWebsiteConfigDaoAdapter().mdoifyWebsiteConfigs(config);
    }

    /** Runs the main looper, its clock in step, until the condition holds (background work runs meanwhile), at most 15 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds, each 50 ms of looper time plus 50 ms of real sleep: 15 s of looper
        // time and at least 15 s of wall time. The condition is checked after each idle, so one
        // that already holds returns after the first 50 ms.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The next activity the app started, waiting for it. */
    protected static Intent nextStarted() throws Exception {
        // A one-element array carries the intent out of the anonymous class.
        // getNextStartedActivity removes what it returns, so each call yields a later activity.
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The newest SMS code the server sent to the phone (what the user reads on the phone). */
    protected static String smsCode(String phone) {
        String code = null;
        for (JSONObject row : server.store.smsCodes) {
            // Every row is scanned and the last match wins, giving the newest when rows are
            // appended in send order. The result is null if no code was sent to that phone.
            code = phone.equals(row.getString("phone")) ? row.getString("code") : code;
        }
        return code;
    }

    /** Signs the phone in as the SMS code screen does (a code the server makes, then the app's login, which signs a new phone up). */
    protected static Results smsLogin(LoginUser user) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", user.getPhone());
        // The server is first asked for a code with type 1. The app's LoginModel then logs in with
        // that code, login mode 1 and the region's config.
        params.put("type", 1);
        HttpUtils.requestURLPost(base + "/mp/login/getSmsCode.htm", params, false, "");
        return new LoginModel(RuntimeEnvironment.getApplication(), 1, DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig("000000"),
                user, null, false, smsCode(user.getPhone()), false, false).requestLogin();
    }

    protected static LoginedUser smsLogin(String phone) {
        LoginUser user = new LoginUser();
        user.setPhone(phone);
        smsLogin(user);
        // Returns what ApplicationConfigHelper holds as the last signed-in user, not the Results
        // of the login.
        return ApplicationConfigHelper.getLastLoginedUserInfo();
    }

    protected static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Keys and values alternate. An odd-length list throws ArrayIndexOutOfBoundsException on
        // the last key, and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** An mp call as the signed-in user, its data. */
    protected static JSONObject call(String path, Object... keysAndValues) {
        JSONObject reply = JSONObject.parseObject(HttpUtils.requestURLPost(base + "/mp" + path, params(keysAndValues), false, ""));
        // The reply's message is the failure text. data may be null when the reply has none.
        assertEquals(reply.getString("message"), "1", reply.getString("success"));
        return reply.getJSONObject("data");
    }

    /** The view under this one that shows the text. */
    protected static View find(View view, String text) {
        // Exact, whole-text match, searched depth-first; returns null when no view shows the text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
