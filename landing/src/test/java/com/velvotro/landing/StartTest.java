/*
 * Checks where the splash screen WelcomeActivity sends the user. With no stored user it goes to
 * the guide pages and then login. A signed-in stored user goes to the main screen with
 * is_sync_verify set, and a signed-out one goes to login with a toast about an expired local
 * profile. storeUser writes both a login_user row and the last logged-in user record through
 * ApplicationConfigHelper before the splash is built. Other tests check the storage-permission
 * dialog's button colours and that a splash closed early never starts a screen.
 */
package com.velvotro.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import com.velvotro.landing.activity.GatewayActivity;
import com.velvotro.landing.activity.LoginActivity;
import com.velvotro.landing.activity.WelcomeActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.helper.ApplicationConfigHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash and route by the stored login_user row (none once the splash is closed), guide pages, the storage-permission dialog. */
public class StartTest extends LandingTest {

    @Test
    public void firstStartShowsGuideThenLogin() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(GatewayActivity.class.getName(), next.getComponent().getClassName());

        GatewayActivity gateway = Robolectric.buildActivity(GatewayActivity.class, next).setup().get();
        // Skipping the guide opens login and finishes the guide screen itself.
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
        // Reading with default false makes an absent extra fail the check, so the flag must really
        // be set.
        assertTrue(next.getBooleanExtra("is_sync_verify", false));
    }

    @Test
    public void signedOutUserGoesToLogin() throws Exception {
        storeUser(false);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("本地用户资料过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageDialogButtonsKeepLayoutTextColours() throws Exception {
        // Both storage permissions are denied, and the callback is then called directly with a
        // denial, as the system would after the user refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.onRequestPermissionsResult(999, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The OK button keeps color_head and the cancel button keeps color_999999, the colours
        // from the dialog layout.
        assertEquals(welcome.getResources().getColor(R.color.color_head),
                ((Button) dialog.findViewById(R.id.okBtn)).getCurrentTextColor());
        assertEquals(welcome.getResources().getColor(R.color.color_999999),
                ((Button) dialog.findViewById(R.id.cancelBtn)).getCurrentTextColor());
    }

    @Test
    public void splashClosedBeforeItsJumpStartsNoScreen() throws Exception {
        // One closed while its jump thread sleeps, one closed before the thread is started.
        ActivityController<WelcomeActivity> sleeping = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The first splash gets 500 ms of looper time, so its jump thread has started and is
        // asleep when the splash is destroyed. The second is destroyed within its own setup chain,
        // before any looper time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        sleeping.pause().stop().destroy();
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Real waiting lets any sleeping jump thread wake; a start it posted would then run on the
        // idle() below and show up in the final check.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * login picks the route: true sends the splash to main with is_sync_verify, false sends it to
     * login with the expired-profile toast.
     */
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
