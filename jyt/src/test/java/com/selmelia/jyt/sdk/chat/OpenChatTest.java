package com.selmelia.jyt.sdk.chat;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.activity.chat.JytChatActivity;
import com.selmelia.jyt.sdk.db.DBManager;

import org.junit.Test;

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
        assertEquals(0, DBManager.getChatCategoryDao().getUnreadNum(me, b, "jytSingleChat"));

        say(b, me, "again", false);
        idle(() -> list.getAdapter().getCount() == 2);
        assertEquals("again", text(list, 1));
    }
}
