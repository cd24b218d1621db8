/*
 * Drives the settings screens from SettingActivity. Each entry is opened through opened(), which
 * taps the entry and returns the intent it starts, and the target screen is built from that
 * intent. The about screen's update check asks the server. The test changes which version the
 * server offers through the admin appVersion endpoint and puts it back afterwards. Cache clearing
 * is checked on files, the DeviceAlbum index and the notice store. The sound switch is checked to
 * survive a notice-store renewal, and logging out is checked on the stored row and the last user
 * record.
 */
package com.velvotro.landing.account;

import static com.velvotro.landing.account.AccountTest.signIn;
import static com.velvotro.landing.account.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.AboutActivity;
import com.velvotro.landing.activity.CommonActivity;
import com.velvotro.landing.activity.LoginActivity;
import com.velvotro.landing.activity.NewMessageNoticeActivity;
import com.velvotro.landing.activity.SettingActivity;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.main.RealTabHost;
import com.velvotro.landing.utils.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and what it opens: about + update, clear cache, alert switches, log out. */
public class SettingsTest extends LandingTest {

    @Before
    public void freshNoticeStore() {
        BaseActivity.updateNoticeDB();
    }

    @Test
    public void aboutFindsNoUpdateThenTheOfferedOne() throws Exception {
        signIn("13600000011");
        final Activity about = Robolectric.buildActivity(AboutActivity.class, opened(R.id.aboutLayout)).setup().get();
        // The tip appears only after the update check completes, so the test waits for the
        // up-to-date text instead of reading it at once.
        await(() -> "已是最新版本".equals(text(about, R.id.update_tip)));
        click(about, R.id.updateLayout);
        await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Inner version 999999 is offered so an update is found; "0" is offered again at the end
        // so later tests are offered no update.
        offerVersion("999999");
        click(about, R.id.updateLayout);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The dialog's positive button offers to update now, and the tip switches to say a new
        // version exists.
        assertEquals("立即更新", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("有新版本", text(about, R.id.update_tip));
        offerVersion("0");
    }

    @Test
    public void clearCacheEmptiesEveryCache() throws Exception {
        signIn("13600000012");
        // These files are made before the screen is built; the third needs the activity for
        // getCacheDir.
        File temp = file(Constants.IMAGE_PATH_TEMP + "a.jpg");
        File video = file(Constants.VIDEO_PATH + "b.mp4");
        Activity common = Robolectric.buildActivity(CommonActivity.class, opened(R.id.commonLayout)).setup().get();
        File cached = file(common.getCacheDir() + "/c.tmp");
        DeviceAlbum.install();
        // A picture under IMAGE_DIR in class/ is indexed, so the count below shows whether
        // clearing removed the index entry.
        DeviceAlbum.add(file(Constants.IMAGE_DIR + "class/d.jpg"));
        ((BaseActivity) common).getNoticeDB().setStringValue("channel.list.version", "3");
        click(common, R.id.clearCacheLayout);
        tap("清理缓存");
        // Clearing completes later, so the test waits until the cache file is gone before checking
        // the other files.
        await(() -> !cached.exists());
        assertFalse(temp.exists() || video.exists());
        Cursor pictures = common.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Zero rows means clearing deleted the index entry by selection, which DeviceAlbum passes
        // straight to SQLite.
        assertEquals(0, pictures.getCount());
        assertEquals("", ((BaseActivity) common).getNoticeDB().getStringValue("channel.list.version", ""));
    }

    @Test
    public void soundSwitchStaysOffAfterRestart() throws Exception {
        signIn("13600000013");
        Intent open = opened(R.id.newMsgLayout);
        Activity notice = Robolectric.buildActivity(NewMessageNoticeActivity.class, open).setup().get();
        ((CheckBox) notice.findViewById(R.id.msgSoundCb)).performClick();
        // Renewing the notice store before the second screen is built makes it read the saved
        // switch value.
        BaseActivity.updateNoticeDB();
        notice = Robolectric.buildActivity(NewMessageNoticeActivity.class, open).setup().get();
        assertFalse(((CheckBox) notice.findViewById(R.id.msgSoundCb)).isChecked());
        // Only the sound switch was tapped, so the alert switch stays on.
        assertTrue(((CheckBox) notice.findViewById(R.id.alertSettingCb)).isChecked());
    }

    /**
     * RealTabHost and its RealTabSpec replace Robolectric's shadows for this test only.
     */
    @Test
    @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
    public void logsOutFromTheMeTab() throws Exception {
        signIn("13600000014");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout footer = main.findViewById(R.id.footerLinear);
        // The footer fills later; once it has six children, the test taps the tab layout of the
        // child at index 4 to reach the me tab.
        await(() -> footer.getChildCount() == 6);
        footer.getChildAt(4).findViewById(R.id.tabLayout).performClick();
        await(() -> main.findViewById(R.id.settingArea) != null);
        click(main, R.id.settingArea);
        Intent open = nextStarted();
        Activity setting = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        click(setting, R.id.logoutBtn);
        tap("确定");
        // Confirming logout finishes settings with result code 111; delivering that code to the
        // main screen makes it start login.
        assertEquals(111, shadowOf(setting).getResultCode());
        shadowOf(main).receiveResult(open, 111, null);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout turns auto-login off on the row and marks the last user record as signed out.
        assertFalse(DBManager.getLoginUserDaoAdapter().getLoginUserByRid("000000").isAutoLogin());
        assertFalse(ApplicationConfigHelper.getLastLoginedUserInfo().isLogin());
    }

    /** The screen a Settings entry opens. */
    private static Intent opened(int entry) throws Exception {
        // Each call builds a new settings screen, so taps from an earlier call don't carry over.
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, entry);
        return nextStarted();
    }

    private static File file(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so either way passes; only a
        // failure to create it fails.
        assertTrue(f.createNewFile() || f.exists());
        return f;
    }

    /**
     * Sets the version the server offers as the latest; versionNo and content are the same on
     * every call.
     */
    private static void offerVersion(String innerVerNo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("innerVerNo", innerVerNo);
        params.put("versionNo", "9.9.9");
        params.put("content", "新功能");
        HttpUtils.requestURLPost(base + "/admin/appVersion", params, false, "");
    }

    /** Taps the item with this text in the dialog on top. */
    static void tap(String text) {
        // Only the latest dialog is searched; if no dialog has been shown, getLatestDialog returns
        // null and this line throws.
        View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        item.performClick();
    }
}
