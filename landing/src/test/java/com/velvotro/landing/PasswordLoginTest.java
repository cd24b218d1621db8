/*
 * Password sign-in tests. Each phone is first signed up by SMS login and signed out again. The
 * reset test requests a code in FindPassActivity and waits for the "发送成功" toast. It enters the
 * code the server recorded, sets a new password, lands in MainActivity, then signs in with that
 * password and finds a stored row with login mode 0. A wrong password must show "手机号或密码错误" and
 * store no row.
 */
package com.velvotro.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.activity.phonelogin.FindPassActivity;
import com.velvotro.landing.activity.phonelogin.PassLoginActivity;
import com.velvotro.landing.activity.phonelogin.SetNewPassActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.helper.ApplicationConfigHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password reset by SMS, phone + password. */
public class PasswordLoginTest extends LandingTest {

    @Test
    public void forgottenPasswordIsResetThenSignsIn() throws Exception {
        // Each test uses its own phone number because the server and its data live for the whole
        // class.
        signUp("13800000021");
        Intent intent = new Intent().putExtra("phone_number", "13800000021");
        final Activity find = Robolectric.buildActivity(FindPassActivity.class, intent).setup().get();
        click(find, R.id.msgCodeBtn);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After this toast the server has recorded the code that smsCode reads next.
                return "发送成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((TextView) find.findViewById(R.id.vcode_number)).setText(smsCode("13800000021"));
        click(find, R.id.nextBtn);
        // The started intent is used to build SetNewPassActivity, so that screen receives whatever
        // extras FindPassActivity passed along.
        Intent next = nextStarted();
        assertEquals(SetNewPassActivity.class.getName(), next.getComponent().getClassName());

        Activity setNew = Robolectric.buildActivity(SetNewPassActivity.class, next).setup().get();
        ((TextView) setNew.findViewById(R.id.password_edit)).setText("newpass1");
        click(setNew, R.id.confirm);
        // Confirming the new password goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        passwordLogin("13800000021", "newpass1");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The auto-login lookup finds the region's row. Its mode is 0, while smsLogin builds its
        // LoginModel with mode 1.
        LoginUser row = DBManager.getLoginUserDaoAdapter().getLoginUser("000000");
        assertEquals("13800000021", row.getPhone());
        assertEquals(0, row.getLoginMode());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        signUp("13800000022");
        passwordLogin("13800000022", "nottheone");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Even after this test's SMS sign-up, no login row exists for the region once the wrong
        // password is refused.
        assertNull(DBManager.getLoginUserDaoAdapter().getLoginUserByRid("000000"));
    }

    private static void passwordLogin(String phone, String password) {
        Intent intent = new Intent().putExtra("phone_number", phone);
        // The activity gets the phone through the "phone_number" extra and is set up fully before
        // the password is typed.
        Activity pass = Robolectric.buildActivity(PassLoginActivity.class, intent).setup().get();
        ((TextView) pass.findViewById(R.id.password_edit)).setText(password);
        click(pass, R.id.pass_login);
    }

    /** A phone the server knows: a code, then the SMS login that signs it up; then signed out again. */
    private static void signUp(String phone) {
        smsLogin(phone);
        // An empty LoginedUser replaces the saved last user and the static user is cleared, so the
        // next screens start signed out.
        ApplicationConfigHelper.setLastLoginUserInfo(new LoginedUser());
        BaseActivity.setLoginedUser(null);
    }
}
