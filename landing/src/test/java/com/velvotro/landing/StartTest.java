package com.velvotro.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velvotro.landing.activity.GatewayActivity;
import com.velvotro.landing.activity.LoginActivity;
import com.velvotro.landing.activity.WelcomeActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.helper.ApplicationConfigHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J1 splash and route by the stored login_user row, J5 guide pages. */
public class StartTest extends LandingTest {

    @Test
    public void firstStartShowsGuideThenLogin() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(GatewayActivity.class.getName(), next.getComponent().getClassName());

        GatewayActivity gateway = Robolectric.buildActivity(GatewayActivity.class, next).setup().get();
        click(gateway, R.id.jump_over);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(gateway.isFinishing());
    }

    @Test
    public void signedInUserGoesToMainToVerify() throws Exception {
        storeUser(true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_sync_verify", false));
    }

    @Test
    public void signedOutUserGoesToLogin() throws Exception {
        storeUser(false);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("本地用户资料过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    private static void storeUser(boolean login) {
        LoginUser row = new LoginUser();
        row.setRegionId("000000");
        row.setPhone("13800000000");
        row.setAutoLogin(true);
        DBManager.getLoginUserDaoAdapter().addLoginUser(row);
        LoginedUser user = new LoginedUser();
        user.setLdUserId(1);
        user.setLogin(login);
        ApplicationConfigHelper.setLastLoginUserInfo(user);
    }
}
