/*
 * Follows a picture from the device album to the server and back. The picture is written to
 * external storage and indexed in DeviceAlbum, then picked in PhoneAlbumActivity and returned to
 * UserInfoActivity. The info screen sends it to the system crop action, and the test writes the
 * cropped file and awaits the upload toast. The served small and large avatar files are then
 * compared byte for byte with the app's local profile files. uploadSettings fills the upYun store
 * before any screen is built.
 */
package com.velvotro.landing.account;

import static com.velvotro.landing.account.AccountTest.signIn;
import static com.velvotro.landing.account.SettingsTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.album.PhoneAlbumActivity;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.mysetting.UserInfoActivity;
import com.velvotro.landing.activity.viewimage.ViewImageActivity;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.utils.HttpUtils;
import com.velvotro.landing.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Avatar from the album, cropped and uploaded; the avatar full size. */
public class AvatarTest extends LandingTest {

    @Test
    public void albumPictureBecomesTheAvatarServedBack() throws Exception {
        BaseActivity.updateNoticeDB();
        signIn("13600000021");
        uploadSettings();
        // The album screen lists pictures from MediaStore, so the index must be installed and the
        // picture added before that screen is built.
        DeviceAlbum.install();
        // Marking external storage mounted lets the picture be written under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/me.jpg");
        save(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), picture);
        DeviceAlbum.add(picture);

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(info, R.id.user_icon_area);
        tap("从相册选择");
        Intent albumIntent = nextStarted();
        Activity album = Robolectric.buildActivity(PhoneAlbumActivity.class, albumIntent).setup().get();
        GridView grid = album.findViewById(R.id.albumGridView);
        // The grid fills later, so the test waits for exactly one item before clicking it; an
        // earlier click would find no picture.
        await(() -> grid.getCount() == 1);
        grid.performItemClick(null, 0, 0);
        // The album returns the picked file as a file Uri in the data of its result intent.
        assertEquals(Uri.fromFile(picture), shadowOf(album).getResultIntent().getData());
        shadowOf(info).receiveResult(albumIntent, Activity.RESULT_OK, shadowOf(album).getResultIntent());

        // The system crop screen: the picture, squared, to the output the app asked for.
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picture), crop.getData());
        // The cropped image is written to the file named by the output extra. The result intent
        // delivered next carries no data, so the app must read the picture from that file.
        save(Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888), new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());

        await(() -> "头像已上传".equals(ShadowToast.getTextOfLatestToast()));
        String icon = ApplicationConfigHelper.getLastLoginedUserInfo().getHeadIcon();
        // The icon URL is passed as the assertion message, so a failing check shows it.
        assertTrue(icon, icon.endsWith("/s.jpg"));
        long uid = ApplicationConfigHelper.getLastLoginedUserInfo().getLdUserId();
        // The small profile file saved locally must match, byte for byte, what the server serves
        // at the icon URL.
        assertArrayEquals(Files.readAllBytes(new File(ImageUtils.getProfilePathSmall(uid)).toPath()), read(icon));

        click(info, R.id.user_icon);
        Intent view = nextStarted();
        assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
        String big = view.getStringArrayExtra("image_urls")[0];
        // The full-size URL is the small one with /s.jpg replaced by /l.jpg.
        assertEquals(icon.replace("/s.jpg", "/l.jpg"), big);
        assertArrayEquals(Files.readAllBytes(new File(ImageUtils.getProfilePathBig(uid)).toPath()), read(big));
        // Building the viewer only checks that it opens with that URL without throwing.
        Robolectric.buildActivity(ViewImageActivity.class, view).setup();
    }

    /** The upload settings from the app info, stored as the main screen stores them. */
    private static void uploadSettings() {
        // Upload requests are sent to the test server by replacing the /landing part of base with
        // /upyun.
        System.setProperty("upyun.api", base.replace("/landing", "/upyun"));
        JSONObject upYun = JSONObject.parseObject(HttpUtils.requestURLPost(base + "/mp/sys/getAppInfo.htm", new HashMap<String, Object>(), false, ""))
                .getJSONObject("data").getJSONObject("upYunOption");
        // The store is opened under the name upYun with UserType.UNKNOWN's value; only three
        // fields of the reply's upYunOption are copied into it.
        NoticeDB yun = new NoticeDB(RuntimeEnvironment.getApplication(), "upYun", UserType.UNKNOWN.getValue());
        yun.setStringValue("apiSecret", upYun.getString("apiSecret"));
        yun.setStringValue("bucket", upYun.getString("bucket"));
        yun.setStringValue("fileDomain", upYun.getString("fileDomain"));
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        // The directories are created first, so the Pictures folder and the crop output's folder
        // need not exist beforehand.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
