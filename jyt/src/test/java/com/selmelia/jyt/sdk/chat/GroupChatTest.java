package com.selmelia.jyt.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.activity.chat.JytGroupChatSettingActivity;
import com.selmelia.jyt.sdk.activity.chat.JytGroupMemberActivity;

import java.util.Collections;

import org.junit.Test;

public class GroupChatTest extends ChatTestBase {

    @Test
    public void settingsShowMembersAndOpenTheMemberList() {
        String bob = post("/externalUser/getJytUserIdByUserId.htm", Collections.singletonMap("userId", user("bob"))).getString("jytUserId");
        String group = user("g");
        say(bob, group, "welcome", true);
        open(group, true).findViewById(R.id.rightBtnArea).performClick();
        JytGroupChatSettingActivity settings = started(JytGroupChatSettingActivity.class);
        TextView memberNum = settings.findViewById(R.id.member_num);
        idle(() -> "2人".equals(memberNum.getText().toString()));

        settings.findViewById(R.id.member_numLayout).performClick();
        ListView members = started(JytGroupMemberActivity.class).findViewById(R.id.contactLv);
        assertEquals("群主", texts(members, 0));
        assertTrue(texts(members, 1), texts(members, 1).startsWith("bob"));
        assertTrue(texts(members, members.getAdapter().getCount() - 1), texts(members, members.getAdapter().getCount() - 1).contains(me));
    }
}
