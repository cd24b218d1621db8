/*
 * Signs a user in, publishes a compulsory version offer to the test server, then starts the main
 * screen and waits for the update dialog that the offer brings up. The dialog must give no way to
 * decline, and the main screen's start must also have stored a file domain in the "upYun" notice
 * store. The class config makes TabHost and its specs run their own code while the main screen
 * sets up.
 */
package com.velvotro.landing.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velvotro.landing.LandingTest;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Update check: a newer compulsory version and the UpYun options (own class: the offer stays on this class's server). */
@org.robolectric.annotation.Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class UpdateCheckTest extends LandingTest {

    @Test
    public void newerCompulsoryVersionAsksToUpdate() throws Exception {
        MainScreenTest.signIn("13700000511");
        // The offer is posted before MainActivity is built, since the check runs from the main
        // screen's start; needUpdate "1" is the compulsory flag and innerVerNo "2" is the newer
        // inner version.
        Map<String, Object> offer = new HashMap<String, Object>();
        offer.put("innerVerNo", "2");
        offer.put("versionNo", "2.0.0");
        offer.put("needUpdate", "1");
        offer.put("content", "修复若干问题");
        HttpUtils.requestURLPost(base + "/admin/appVersion", offer, false, "");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The check answers asynchronously, so the test polls until the latest dialog carries a
        // title built from versionNo; any earlier dialog fails the title match and the wait goes
        // on.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "发现新版本 v2.0.0".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is not shown, so a compulsory update cannot be put off.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        NoticeDB upYun = new NoticeDB(RuntimeEnvironment.getApplication(), "upYun", UserType.UNKNOWN.getValue());
        // The expected domain comes from the server base: a base ending in /landing ends instead
        // in /files/weikefile.
        assertEquals(base.replace("/landing", "/files/weikefile"), upYun.getStringValue("fileDomain"));
    }
}
