/*
 * Checks history fetched by the chat screen's pull-to-refresh: pull confirms a chat opens empty
 * and starts a refresh, and each test then waits for the rows the server sends, oldest first.
 */
package com.selmelia.jyt.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.activity.chat.JytChatActivity;

import org.junit.Test;

/** Pull-down loads the messages the server has and this device does not. */
public class HistoryTest extends ChatTestBase {

    static ListView pull(JytChatActivity chat) {
        ListView list = chat.findViewById(R.id.listView);
        // An empty list before the pull shows that the rows come from the server, not from local
        // data.
        assertEquals(0, list.getAdapter().getCount());
        // autoRefresh returns false when the refresh did not start.
        assertTrue(((SmartRefreshLayout) chat.findViewById(R.id.refreshLayout)).autoRefresh());
        return list;
    }

    @Test
    public void groupHistoryFromBeforeJoining() {
        String b = user("b");
        String group = user("g");
        // Both group messages are sent before the chat is opened, and are expected back in sending
        // order.
        say(b, group, "first", true);
        say(b, group, "second", true);
        ListView list = pull(open(group, true));
        idle(() -> list.getAdapter().getCount() == 2);
        assertEquals("first", text(list, 0));
        assertEquals("second", text(list, 1));
    }

    @Test
    public void singleHistoryShowsMessageSentFromAnotherDeviceAsOwn() {
        String b = user("b");
        // The current user's own id as sender over HTTP makes this a message from another device;
        // the resend button exists only on own bubbles.
        say(me, b, "from my other phone", false);
        ListView list = pull(open(b, false));
        idle(() -> list.getAdapter().getCount() == 1);
        assertEquals("from my other phone", text(list, 0));
        assertNotNull("an own (right) bubble", row(list, 0, R.id.resendBtn));
    }
}
