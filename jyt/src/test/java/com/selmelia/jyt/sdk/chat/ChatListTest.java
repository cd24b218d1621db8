/*
 * Checks the chat list order: a pinned group sits above the single chats, which follow newest
 * first, and a new message moves its chat up in the list already open, without reopening it.
 */
package com.selmelia.jyt.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.activity.chat.JytChatListActivity;
import com.selmelia.jyt.sdk.activity.chat.JytGroupChatSettingActivity;
import com.selmelia.jyt.sdk.db.DBManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChatListTest extends ChatTestBase {

    @Test
    public void pinnedGroupFirstThenNewestAndRefreshedOnNewMessage() {
        String b = user("b");
        String c = user("c");
        String group = user("g");
        open(group, true).findViewById(R.id.rightBtnArea).performClick();
        JytGroupChatSettingActivity settings = started(JytGroupChatSettingActivity.class);
        CheckBox pin = settings.findViewById(R.id.groupIndexCb);
        // The pin box gets its listener only once settings have loaded, so a click before that
        // would do nothing.
        idle(() -> pin.hasOnClickListeners());
        say(b, group, "in the group", true);
        say(b, me, "from b", false);
        say(c, me, "from c", false);
        // Three categories: the group plus the chats with b and c.
        idle(() -> DBManager.getChatCategoryDao().getCategorys(me).size() == 3);
        pin.performClick();
        idle(() -> DBManager.getChatCategoryDao().getChatCategory(me, group, "groupChat").getTopTime() > 0);

        ListView list = Robolectric.buildActivity(JytChatListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JytChatListActivity.class)).setup().get().findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // The group's message is the oldest, so only the pin puts it first; c, the newest single
        // chat, comes before b.
        assertTrue(texts(list, 0), texts(list, 0).startsWith("Group " + group));
        assertTrue(texts(list, 1), texts(list, 1).startsWith("Name of " + c));
        assertTrue(texts(list, 2), texts(list, 2).startsWith("Name of " + b));

        say(b, me, "b again", false);
        // b's new message moves it above c in the list built earlier, which shows the list
        // refreshes itself.
        idle(() -> texts(list, 1).startsWith("Name of " + b));
        assertTrue(texts(list, 1), texts(list, 1).contains("b again"));
    }
}
