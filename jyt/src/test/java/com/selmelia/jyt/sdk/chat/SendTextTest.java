/*
 * Sends text from the chat input and checks the row's progress and resend indicators against what
 * reaches the peer's inbox. The second test points the environment config at a port nothing
 * listens on, so the send fails. It then restores the server address and taps resend.
 */
package com.selmelia.jyt.sdk.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.activity.chat.JytChatActivity;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;

public class SendTextTest extends ChatTestBase {

    /**
     * No waiting happens here, so the caller sees row 0 right after the click.
     */
    static ListView type(JytChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.content)).setText(text);
        chat.findViewById(R.id.sendBtn).performClick();
        return chat.findViewById(R.id.listView);
    }

    @Test
    public void sentTextTurnsSentAndReachesTheOtherUser() throws Exception {
        String b = user("b");
        List<JSONObject> inbox = peer(b);
        ListView list = type(open(b, false), "hi there");
        // Straight after the click the send is still in flight, so its progress bar shows.
        assertEquals(View.VISIBLE, row(list, 0, R.id.progressBar).getVisibility());

        idle(() -> row(list, 0, R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(list, 0, R.id.resendBtn).getVisibility());
        idle(() -> !inbox.isEmpty());
        assertEquals(me, inbox.get(0).getString("sendObjId"));
        assertEquals("hi there", inbox.get(0).getJSONObject("extJson").getString("msgText"));
    }

    @Test
    public void failedSendOffersResendWhichSends() throws Exception {
        String b = user("b");
        List<JSONObject> inbox = peer(b);
        JytChatActivity chat = open(b, false);
        int gone;
        // Binding port 0 picks a free port. The socket closes when the block ends, leaving a port
        // with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            gone = s.getLocalPort();
        }
        // Sends now go to the dead port until the config is set back to base before resend.
        JytEnvConfigs.getInstance().setConfigs(env("http://127.0.0.1:" + gone), null);
        ListView list = type(chat, "lost");
        idle(() -> row(list, 0, R.id.resendBtn).getVisibility() == View.VISIBLE);

        JytEnvConfigs.getInstance().setConfigs(env(base), null);
        row(list, 0, R.id.resendBtn).performClick();
        idle(() -> !inbox.isEmpty());
        assertEquals("lost", inbox.get(0).getJSONObject("extJson").getString("msgText"));
        // After resend both the progress bar and the resend button must be hidden on the same row.
        idle(() -> row(list, 0, R.id.progressBar).getVisibility() == View.GONE
                && row(list, 0, R.id.resendBtn).getVisibility() == View.GONE);
    }
}
