/*
 * Holds the speak button with no active network, expects the voice row to end with resend shown,
 * then restores the network and resends. The Recorder shadow, installed through @Config, writes
 * the AMR bytes to the app's output path on stop. The test checks that the server stored exactly
 * those bytes under the URL the peer received in extJson.sound.
 */
package com.selmelia.jyt.sdk.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.activity.chat.JytChatActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Hold-to-talk in the chat input: the recording is uploaded through the Qiniu stand-in and sent. */
@Config(shadows = SendVoiceTest.Recorder.class)
public class SendVoiceTest extends ChatTestBase {
    /**
     * The file content the recorder leaves; the uploaded file is compared to it byte for byte. The
     * string is ASCII, so the default charset does not change it.
     */
    static final byte[] AMR = "#!AMR\n voice".getBytes();

    /** The device's recorder: on stop the AMR file is at the path the app set. */
    @Implements(android.media.MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // getOutputPath is the path the app gave the recorder. The file is complete before
            // super.stop() returns control to the app.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(AMR);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            super.stop();
        }
    }

    static void touch(View button, int action) {
        // A single-pointer event at (0, 0) with downTime 0, event time now, and metaState 0.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    @Test
    public void voiceWithoutNetworkIsMarkedFailedThenResentAndReceived() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept for restoring later; a null active network makes
        // getActiveNetworkInfo report no connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        String b = user("b");
        List<JSONObject> inbox = peer(b);
        JytChatActivity chat = open(b, false);
        chat.findViewById(R.id.toVoiceBtn).performClick();
        View speak = chat.findViewById(R.id.pressSpeakBtn);
        touch(speak, MotionEvent.ACTION_DOWN);
        // The wait between press and release is a real-time sleep; looper time is moved on only
        // afterwards by idleFor.
        Thread.sleep(1100);
        touch(speak, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = chat.findViewById(R.id.listView);
        // The test waits for exactly one row whose resend button shows, which is how the failed
        // send appears.
        idle(() -> list.getAdapter().getCount() == 1 && row(list, 0, R.id.resendBtn).getVisibility() == View.VISIBLE);

        shadowOf(cm).setActiveNetworkInfo(network);
        row(list, 0, R.id.resendBtn).performClick();
        idle(() -> !inbox.isEmpty());
        JSONObject ext = inbox.get(0).getJSONObject("extJson");
        // Reuses SendFileTest.served, so the URL must lie under base + "/files/".
        assertArrayEquals(AMR, SendFileTest.served(ext.getString("sound")));
        idle(() -> row(list, 0, R.id.progressBar).getVisibility() == View.GONE
                && row(list, 0, R.id.resendBtn).getVisibility() == View.GONE);
    }
}
