/*
 * Drives the send screen end to end through helpers inherited from CircleTest. The teacher signs
 * in and creates a class, a second account is signed in and joined to it, and use makes the
 * teacher current again, so every post is sent as the teacher. send posts with a share_type and a
 * picture count. openFeed rebuilds the class circle, and share, row and text read back what it
 * shows. Pictures come back as a JSON array of addresses that get fetches. The album test goes
 * through PhoneAlbumActivity and the recorder popup, and it writes the voice file itself before
 * deliver passes the service intent on.
 */
package com.velvotro.landing.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.velvotro.landing.R;
import com.velvotro.landing.account.DeviceAlbum;
import com.velvotro.landing.activity.album.PhoneAlbumActivity;
import com.velvotro.landing.activity.classcircle.ClassCircleActivity;
import com.velvotro.landing.activity.classcircle.SendNoticeActivity;
import com.velvotro.landing.entity.ClazzShare;
import com.velvotro.landing.entity.LoginedUser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A notice, homework and an elegance from the send screen, with photos (camera or album) and a voice clip uploaded. */
public class SendNoticeTest extends CircleTest {

    @Test
    public void postsShowAtTopOfFeedWithImagesServed() throws Exception {
        // The second signIn leaves the new account active, so join runs as that account;
        // use(teacher) then switches back for the posts below.
        LoginedUser teacher = signIn();
        long cid = createClass();
        signIn();
        join(cid, teacher);
        use(teacher);

        // The last argument matches the picture count read back below: 2 here gives a two-element
        // picture array.
        SendNoticeActivity notice = send(cid, 2, "明天上午九点开家长会", 2);
        assertTrue(notice.isFinishing());
        ClassCircleActivity feed = openFeed(cid);
        ClazzShare top = share(feed, 0);
        assertEquals("明天上午九点开家长会", top.getContent());
        // The joined second account has not opened the notice yet, which gives 1人未读 on the newest
        // row.
        assertEquals("1人未读", text(row(feed, 0), R.id.unread_tv));
        JSONArray pictures = JSONArray.parseArray(top.getPicture());
        assertEquals(2, pictures.size());
        // Index 1 is the second uploaded picture; a positive result from get shows the server
        // serves it.
        assertTrue(get(pictures.getString(1)) > 0);

        // Both are posted after the notice and the feed lists newest first, so the elegance is at
        // 0, the homework at 1 and the notice at 2, for a count of 3.
        send(cid, 3, "课本第十页", 1);
        send(cid, 4, "运动会风采", 1);
        feed = openFeed(cid);
        assertEquals(3, adapter(feed).getCount());
        assertEquals("运动会风采", share(feed, 0).getContent());
        assertTrue(text(row(feed, 1), R.id.homework_title).endsWith("的数学作业"));
    }

    @Test
    public void emptyNoticeIsRefused() throws Exception {
        signIn();
        long cid = createClass();
        // Content of only spaces counts as empty: the screen toasts, stays open, and its send
        // button rightBtn2 stays enabled for another try.
        SendNoticeActivity screen = send(cid, 2, "  ", 0);
        assertEquals("请填写通知内容后再发送", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.rightBtn2).isEnabled());
    }

    @Test
    public void homeworkWithAlbumPicturesAndVoiceClip() throws Exception {
        signIn();
        long cid = createClass();
        // Registers DeviceAlbum as the MediaStore provider, mounts external storage and grants the
        // microphone permission, the conditions the album browsing and recording below run under.
        Robolectric.setupContentProvider(DeviceAlbum.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        for (int i = 0; i < 2; i++) {
            // Each pass writes a real 400x300 JPEG under DCIM and inserts its path as an image
            // row, so the album lists exactly two pictures.
            File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + i + ".jpg");
            picture.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, picture.getPath());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        // share_type 3 opens the screen for homework in the class given by group_id.
        SendNoticeActivity screen = compose(new Intent().putExtra("share_type", 3).putExtra("group_id", cid));
        GridView grid = screen.findViewById(R.id.albumDisplayView);
        // The first grid cell opens a chooser dialog, and the second entry in its addArea starts
        // the album. After two pictures the grid holds 3 cells, one more than the pictures.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.album_item_photo).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.addArea)).getChildAt(1).findViewById(R.id.popup_item_text).performClick();
        Intent albumIntent = nextStarted();
        Activity album = Robolectric.buildActivity(PhoneAlbumActivity.class, albumIntent).setup().get();
        GridView pictures = album.findViewById(R.id.albumGridView);
        // The album fills asynchronously, so the test waits until both inserted pictures are
        // listed.
        await(() -> pictures.getCount() == 2);
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 1);
        click(album, R.id.rightBtn);
        // The album and send screens are built separately, so the album's OK result is handed to
        // the send screen by hand.
        shadowOf(screen).receiveResult(albumIntent, Activity.RESULT_OK, null);
        await(() -> grid.getAdapter().getCount() == 3);

        // Holding the record button three seconds.
        click(screen, R.id.voiceBtnLayout);
        // The record control sits in a popup window opened by voiceBtnLayout and is reached
        // through the application shadow.
        View voice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.voiceBtn);
        // The down event, three seconds of main-looper time, then an up event stamped 3000 ms
        // later: this is the span the post later reports as getVoiceSecond 3.
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down + 3000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.voiceLayout).getVisibility());

        // tapSend returns the intent meant for the upload service; its share extra names the file
        // the recorder wrote to.
        Intent service = tapSend(screen, "朗读课文");
        // What the microphone left in the file the recorder was given.
        Files.write(Paths.get(((ClazzShare) service.getSerializableExtra("share")).getVoice()), "#!AMR\n".getBytes("US-ASCII"));
        // The file now holds six bytes, and that is the size the last assertion expects get to
        // report for the uploaded voice.
        deliver(screen, service);
        ClazzShare top = share(openFeed(cid), 0);
        assertEquals(2, JSONArray.parseArray(top.getPicture()).size());
        assertEquals(3, top.getVoiceSecond());
        assertEquals(6, get(top.getVoice()));
    }
}
