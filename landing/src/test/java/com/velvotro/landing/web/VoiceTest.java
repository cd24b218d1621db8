/*
 * Tests VoiceRecorderModel's hold-to-record button, placed in a RelativeLayout on a plain
 * activity. Each test gets the button from voiceButton, whose callback stores the last clip's path
 * and length in the one-slot arrays clip and length. Gestures go through touch, which dispatches
 * one event and then advances the main looper by the given time. Holding is therefore simulated as
 * looper time, and hold is a down followed by an up after that time.
 */
package com.velvotro.landing.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.velvotro.landing.LandingTest;
import com.velvotro.landing.model.MediaPlayerModel;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.voice.VoiceRecorderModel;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Voice clip: hold 2 s records a clip that plays back; a press under 1 s is too short; slide up cancels; 90 s at most; the network lost mid-hold still ends the clip at release. */
public class VoiceTest extends LandingTest {

    /**
     * Set by the record callback. Tests null it and then check that it stays null when no clip
     * should come out.
     */
    private final String[] clip = new String[1];
    /**
     * The clip length in ms, as the callback reports it.
     */
    private final long[] length = new long[1];

    @Test
    public void holdTwoSecondsRecordsClipThatPlaysBack() throws Exception {
        Button button = voiceButton();
        hold(button, 2000);
        // Integer division, so any length from 2000 to 2999 ms passes.
        assertEquals(2, length[0] / 1000);
        // What the microphone left in the file the recorder was given.
        String path = FileUtils.getVoiceFileName(clip[0]);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
        }
        // Tells the shadow player the file lasts 2000 ms with no preparation delay, so playback
        // can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Activity activity = (Activity) button.getContext();
        MediaPlayerModel player = new MediaPlayerModel(activity);
        player.playVoiceByLocalUrl(activity, path, new ImageButton(activity));
        assertTrue(player.getMediaPlayer().isPlaying());

        clip[0] = null;
        // 500 ms is under the 1 s minimum, so the callback does not run.
        hold(button, 500);
        assertNull(clip[0]);
    }

    @Test
    public void slideUpCancelsAndNinetySecondsEndTheClip() throws Exception {
        Button button = voiceButton();
        touch(button, MotionEvent.ACTION_DOWN, 5, 1500);
        // A y of -150 is above the button's top edge, which shows the cancel prompt.
        touch(button, MotionEvent.ACTION_MOVE, -150, 0);
        assertNotNull(find(button.getRootView(), "松开手指，取消录音"));
        // Releasing while still above the button drops the recording.
        touch(button, MotionEvent.ACTION_UP, -150, 100);
        assertNull(clip[0]);

        // Still held at the limit: the clip ends there, and the late release adds no second one.
        touch(button, MotionEvent.ACTION_DOWN, 5, 91000);
        // The 90 s limit passed to the model cuts the clip at 90000 ms, before the 91 s hold ends.
        assertEquals(90000, length[0]);
        assertEquals("亲，录音时长最多90秒哦", ShadowToast.getTextOfLatestToast());
        clip[0] = null;
        touch(button, MotionEvent.ACTION_UP, 5, 100);
        assertNull(clip[0]);
    }

    @Test
    public void networkLostWhileHoldingEndsClipAtReleaseAndAPressWithoutNetworkSendsNothing() throws Exception {
        Button button = voiceButton();
        touch(button, MotionEvent.ACTION_DOWN, 5, 0);
        ConnectivityManager network = (ConnectivityManager) button.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes away while the button is held. The release 2 s later still yields a 2 s
        // clip.
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        touch(button, MotionEvent.ACTION_UP, 5, 100);
        assertEquals(2, length[0] / 1000);

        // A press without network records nothing, and its release sends no clip, not even the earlier one.
        clip[0] = null;
        touch(button, MotionEvent.ACTION_DOWN, 5, 2000);
        // Without a network the press only shows this toast and starts no recording.
        assertEquals("请先连接Wifi或蜂窝网络", ShadowToast.getTextOfLatestToast());
        touch(button, MotionEvent.ACTION_UP, 5, 100);
        assertNull(clip[0]);
    }

    private Button voiceButton() {
        // Recording needs the microphone permission and mounted external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        Button button = new Button(activity);
        root.addView(button);
        activity.setContentView(root);
        // 90 is the limit in seconds. The callback receives the path and the length in ms.
        new VoiceRecorderModel(activity, root, button, 90).initVoiceButton(new MediaPlayer(), (path, time, uri) -> {
            clip[0] = path;
            length[0] = time;
        });
        return button;
    }

    private static void hold(Button button, long ms) {
        touch(button, MotionEvent.ACTION_DOWN, 5, ms);
        touch(button, MotionEvent.ACTION_UP, 5, 100);
    }

    /** The finger at height y on the button, then ms pass. */
    private static void touch(Button button, int action, float y, long ms) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same, and x is fixed at 5, so only y varies.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
        // Advancing the looper clock is what lets time pass for the recorder's timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
