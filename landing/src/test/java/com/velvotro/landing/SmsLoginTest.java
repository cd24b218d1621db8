/*
 * Drives the SMS sign-up screens in order: the phone login screen passes the number to the code
 * screen through the phone_number extra, a correct code leads to the password screen, and setting
 * a password leads to the main screen. Between steps the test checks the login_user row keyed by
 * region "000000". After the code it has login mode 1, and after the password it has mode 0 with
 * auto-login on. A wrong code leaves no row at all.
 */
package com.velvotro.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.activity.phonelogin.CheckoutVcodeActivity;
import com.velvotro.landing.activity.phonelogin.PhoneLoginActivity;
import com.velvotro.landing.activity.phonelogin.SetPasswordActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.LoginUser;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Phone + SMS code (a new phone signs up), set a password after signing up. */
public class SmsLoginTest extends LandingTest {

    @Test
    public void newPhoneSignsUpByCodeThenSetsPassword() throws Exception {
        Activity checkout = codeScreen("13800000011");
        ((TextView) checkout.findViewById(R.id.vcode_number)).setText(smsCode("13800000011"));
        click(checkout, R.id.checkout_vcode);
        Intent next = nextStarted();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());

        Activity setPassword = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
        // Right after a correct code the row already exists with login mode 1, before any password
        // has been set.
        LoginUser row = DBManager.getLoginUserDaoAdapter().getLoginUser("000000");
        assertEquals("13800000011", row.getPhone());
        assertEquals(1, row.getLoginMode());

        ((TextView) setPassword.findViewById(R.id.password_edit)).setText("abc123");
        click(setPassword, R.id.register_login);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        row = DBManager.getLoginUserDaoAdapter().getLoginUser("000000");
        // Setting the password switches the row from mode 1 to mode 0 and turns auto-login on.
        assertEquals(0, row.getLoginMode());
        assertTrue(row.isAutoLogin());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        final Activity checkout = codeScreen("13800000012");
        final TextView code = (TextView) checkout.findViewById(R.id.vcode_number);
        // Picks whichever of 0000 and 1111 differs from the issued code, so the entered code is
        // always wrong: if the real code is 0000, 1111 is typed.
        code.setText(smsCode("13800000012").equals("0000") ? "1111" : "0000");
        click(checkout, R.id.checkout_vcode);
        // The refusal is not immediate, so the test waits until the screen empties the code field
        // before it checks the toast.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.length() == 0;
            }
        });
        // The toast says the code is wrong or has expired, and no row exists for region 000000, so
        // a refused code stores nothing.
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertNull(DBManager.getLoginUserDaoAdapter().getLoginUserByRid("000000"));
    }

    /** Phone login screen: number in, code requested, the code screen it opens. */
    private static Activity codeScreen(String phone) throws Exception {
        Activity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((TextView) phoneLogin.findViewById(R.id.phoneNumber)).setText(phone);
        click(phoneLogin, R.id.checkout_vcode);
        Intent next = nextStarted();
        assertEquals(CheckoutVcodeActivity.class.getName(), next.getComponent().getClassName());
        // The code screen receives the number only through this extra; building it from this same
        // intent carries that extra across.
        assertEquals(phone, next.getStringExtra("phone_number"));
        return Robolectric.buildActivity(CheckoutVcodeActivity.class, next).setup().get();
    }
}
