/*
 * Signs a user in directly through signIn, then drives UserInfoActivity and the screens it opens:
 * change name, bind a new phone, set and then change the password. Each child screen is built from
 * the intent the info screen started. Its result is fed back with receiveResult, and the info
 * screen's text is checked to show the change. The notice store is renewed before every test, so
 * each one starts from a fresh store.
 */
package com.velvotro.landing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.activity.mysetting.BindPhoneActivity;
import com.velvotro.landing.activity.mysetting.ChangeNameActivity;
import com.velvotro.landing.activity.mysetting.ModifyPwdActivity;
import com.velvotro.landing.activity.mysetting.UserInfoActivity;
import com.velvotro.landing.activity.phonelogin.PassLoginActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.helper.ApplicationConfigHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Personal info, name, phone, password: from the info screen as the user taps through. */
public class AccountTest extends LandingTest {

    @Before
    public void freshNoticeStore() {
        BaseActivity.updateNoticeDB();
    }

    @Test
    public void changesNameWithinFourToSixteenCharacters() throws Exception {
        signIn("13600000001");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The info screen shows the phone from the row signIn stored.
        assertEquals("13600000001", text(info, R.id.user_phone));
        // A user who signed up by SMS code has no password yet, so the entry offers to set one.
        assertEquals("设置密码", text(info, R.id.pwdTv));
        click(info, R.id.user_name_area);
        Intent open = nextStarted();
        Activity change = Robolectric.buildActivity(ChangeNameActivity.class, open).setup().get();
        ((TextView) change.findViewById(R.id.contentEt)).setText("张");
        // One character is refused with a toast asking for 4 to 16 characters; below, three
        // Chinese characters are accepted.
        click(change, R.id.rightBtn2);
        assertEquals("请输入4-16个字符的姓名，便于沟通！", ShadowToast.getTextOfLatestToast());

        ((TextView) change.findViewById(R.id.contentEt)).setText("张三丰");
        // The second tap on the same button must wait out the tap guard, hence clickAgain.
        clickAgain(change, R.id.rightBtn2);
        await(change::isFinishing);
        // The name screen finishes with RESULT_OK and the new name is saved in the last logged-in
        // user record.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("张三丰", ApplicationConfigHelper.getLastLoginedUserInfo().getNickName());
        // Only after the result is delivered does the info screen show the new name.
        shadowOf(info).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals("张三丰", text(info, R.id.user_name));
    }

    @Test
    public void changesPhoneWithServerCode() throws Exception {
        signIn("13600000002");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(info, R.id.phone_area);
        Intent open = nextStarted();
        // The extra is read with default 0, so the check fails if the phone entry did not set it
        // to 4.
        assertEquals(4, open.getIntExtra("from_type", 0));
        Activity bind = Robolectric.buildActivity(BindPhoneActivity.class, open).setup().get();
        ((TextView) bind.findViewById(R.id.phoneEt)).setText("13600000003");
        click(bind, R.id.msgCodeBtn);
        // The code request completes later; waiting for the success toast ensures a code has been
        // issued for the new number before it is looked up.
        await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) bind.findViewById(R.id.codeEt)).setText(smsCode("13600000003"));
        click(bind, R.id.confirmBtn);
        await(bind::isFinishing);
        // The new phone replaces the old one in the same row for region 000000; no second row is
        // added.
        assertEquals("13600000003", DBManager.getLoginUserDaoAdapter().getLoginUser("000000").getPhone());
        shadowOf(info).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals("13600000003", text(info, R.id.user_phone));
    }

    @Test
    public void setsPasswordBySmsThenChangesItAndSignsInWithIt() throws Exception {
        signIn("13600000004");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(info, R.id.pwd_area);
        Intent open = nextStarted();
        // Type 1 opens the password screen in set mode, with an SMS code field. Once a password
        // exists, the same entry sends type 0 with an old-password field, as checked below.
        assertEquals(1, open.getIntExtra("type", 0));
        Activity set = Robolectric.buildActivity(ModifyPwdActivity.class, open).setup().get();
        click(set, R.id.msgCodeBtn);
        await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) set.findViewById(R.id.codeEt)).setText(smsCode("13600000004"));
        ((TextView) set.findViewById(R.id.newPwdEt)).setText("abc123");
        click(set, R.id.confirmBtn);
        await(set::isFinishing);
        // Having a password moves the row from login mode 1 to 0, and the info entry is relabelled
        // from set to change.
        assertEquals(0, DBManager.getLoginUserDaoAdapter().getLoginUser("000000").getLoginMode());
        shadowOf(info).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals("修改密码", text(info, R.id.pwdTv));

        clickAgain(info, R.id.pwd_area);
        open = nextStarted();
        assertEquals(0, open.getIntExtra("type", 1));
        Activity modify = Robolectric.buildActivity(ModifyPwdActivity.class, open).setup().get();
        ((TextView) modify.findViewById(R.id.oldPwdEt)).setText("wrong1");
        ((TextView) modify.findViewById(R.id.newPwdEt)).setText("xyz789");
        click(modify, R.id.confirmBtn);
        // A wrong old password is refused with a toast, and the screen stays open for a retry.
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) modify.findViewById(R.id.oldPwdEt)).setText("abc123");
        clickAgain(modify, R.id.confirmBtn);
        await(modify::isFinishing);

        // Signing in on the password login screen with xyz789 shows the change took effect, not
        // just the first password abc123.
        Activity pass = Robolectric.buildActivity(PassLoginActivity.class, new Intent().putExtra("phone_number", "13600000004")).setup().get();
        ((TextView) pass.findViewById(R.id.password_edit)).setText("xyz789");
        click(pass, R.id.pass_login);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(DBManager.getLoginUserDaoAdapter().getLoginUser("000000").isAutoLogin());
    }

    /** A phone signed up by SMS code and signed in, as the SMS login screen does it. */
    static void signIn(String phone) {
        // Login mode 1 with auto-login on is the state SmsLoginTest finds after a code sign-up,
        // before any password is set.
        LoginUser user = new LoginUser();
        user.setPhone(phone);
        user.setRegionId("000000");
        user.setLoginMode(1);
        user.setAutoLogin(true);
        smsLogin(user);
        DBManager.getLoginUserDaoAdapter().addLoginUser(user);
    }

    /** A second tap on a button that ignores taps closer than 500 ms. */
    static void clickAgain(Activity activity, int id) throws InterruptedException {
        // 600 ms leaves a 100 ms margin over the 500 ms guard.
        Thread.sleep(600);
        click(activity, id);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the current layout.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
