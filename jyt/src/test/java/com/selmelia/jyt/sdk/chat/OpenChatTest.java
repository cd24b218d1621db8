/*
 * Checks the single chat screen with messages arriving over the socket: opening a chat shows the
 * stored messages, clears the unread count and appends live ones, and tapping a notification's
 * content intent leads to the chat.
 */
package com.selmelia.jyt.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import com.selmelia.jyt.demo.SessionActivity;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.activity.chat.JytChatActivity;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.helper.CallbackHelper;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class OpenChatTest extends ChatTestBase {

    @Test
    public void openChatShowsLocalPageClearsUnreadAndAddsLiveMessages() {
        String b = user("b");
        say(b, me, "hello", false);
        idle(() -> DBManager.getChatCategoryDao().getUnreadNum(me, b, "jytSingleChat") == 1);

        JytChatActivity chat = open(b, false);
        ListView list = chat.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("hello", text(list, 0));
        // Checked with no wait, so the unread count is cleared while the chat opens.
        assertEquals(0, DBManager.getChatCategoryDao().getUnreadNum(me, b, "jytSingleChat"));

        say(b, me, "again", false);
        // The live message is appended to the open list, not loaded by reopening the chat.
        idle(() -> list.getAdapter().getCount() == 2);
        assertEquals("again", text(list, 1));
    }

    @Test
    public void notificationTapOpensTheChat() throws Exception {
        Robolectric.buildActivity(SessionActivity.class).setup();
        // With no running processes reported, the incoming message is expected to post a
        // notification.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.emptyList());
        try {
            String b = user("b");
            say(b, me, "while away", false);
            ShadowNotificationManager notices = shadowOf((NotificationManager)
                    RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
            idle(() -> notices.size() == 1);
            // send fires the PendingIntent; Robolectric records the activity it starts, which
            // started then builds.
            notices.getAllNotifications().get(0).contentIntent.send();
            assertEquals("while away", text(started(JytChatActivity.class).findViewById(R.id.listView), 0));
        } finally {
            // Clears the static callback so it does not carry into later tests in this JVM.
            CallbackHelper.sChannelCountCallback = null;
        }
    }
}
