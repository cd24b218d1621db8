/*
 * Drives the group-chat settings screen, opened from the chat's right title button, and checks
 * what it shows against the server and the local database. Tests set up a group from user("g"),
 * let other users post to it with say, and then read the member count, the member list, the group
 * name and the announcement from JytGroupChatSettingActivity. Renaming and announcing go through
 * edit, which runs the start-for-result round trip between the settings screen and the form it
 * opens. The last test reads the name back from /msg/getGroupInfo.htm to check that &, + and %
 * survive the trip to the server unchanged.
 */
package com.selmelia.jyt.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.activity.chat.ChangeGroupNameActivity;
import com.selmelia.jyt.sdk.activity.chat.GroupAnnouncementActivity;
import com.selmelia.jyt.sdk.activity.chat.JytChatActivity;
import com.selmelia.jyt.sdk.activity.chat.JytGroupChatSettingActivity;
import com.selmelia.jyt.sdk.activity.chat.JytGroupMemberActivity;
import com.selmelia.jyt.sdk.db.DBManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupChatTest extends ChatTestBase {

    @Test
    public void settingsShowMembersAndOpenTheMemberList() {
        // bob is the jytUserId the server maps user("bob") to, so the message from say adds a
        // second member next to the signed-in user me, and the count waited for below becomes 2人.
        String bob = post("/externalUser/getJytUserIdByUserId.htm", Collections.singletonMap("userId", user("bob"))).getString("jytUserId");
        String group = user("g");
        say(bob, group, "welcome", true);
        open(group, true).findViewById(R.id.rightBtnArea).performClick();
        JytGroupChatSettingActivity settings = started(JytGroupChatSettingActivity.class);
        TextView memberNum = settings.findViewById(R.id.member_num);
        // The count label is filled in after a server reply, so the test waits for the text
        // instead of asserting it at once.
        idle(() -> "2人".equals(memberNum.getText().toString()));

        settings.findViewById(R.id.member_numLayout).performClick();
        ListView members = started(JytGroupMemberActivity.class).findViewById(R.id.contactLv);
        // Row 0 holds the header text 群主 rather than a member, bob's row follows at index 1, and
        // me is expected in the last row.
        assertEquals("群主", texts(members, 0));
        assertTrue(texts(members, 1), texts(members, 1).startsWith("bob"));
        assertTrue(texts(members, members.getAdapter().getCount() - 1), texts(members, members.getAdapter().getCount() - 1).contains(me));
    }

    @Test
    public void creatorRenamesAndWritesTheAnnouncement() {
        String group = user("g");
        JytChatActivity chat = open(group, true);
        say(user("b"), group, "hi", true);
        chat.findViewById(R.id.rightBtnArea).performClick();
        JytGroupChatSettingActivity settings = started(JytGroupChatSettingActivity.class);
        // The rows only get click listeners after the group info has loaded. If edit clicked
        // before then, nothing would start, and getNextStartedActivityForResult would give nothing
        // to read.
        idle(() -> settings.findViewById(R.id.groupNameLayout).hasOnClickListeners());
        edit(settings, R.id.groupNameLayout, ChangeGroupNameActivity.class, "Class 3");
        edit(settings, R.id.groupAnnouncementLayout, GroupAnnouncementActivity.class, "No school on Friday");
        assertEquals("Class 3", ((TextView) settings.findViewById(R.id.group_name)).getText().toString());
        assertEquals("No school on Friday", ((TextView) settings.findViewById(R.id.group_announcement)).getText().toString());
        // The new name must also reach the local chat category row of type "groupChat", not only
        // the label on screen.
        assertEquals("Class 3", DBManager.getChatCategoryDao().getChatCategory(me, group, "groupChat").getName());

        // Closed and reopened once a third member joins: the server's reply (3人) keeps both.
        settings.findViewById(R.id.returnBtn).performClick();
        say(user("c"), group, "hello", true);
        open(group, true).findViewById(R.id.rightBtnArea).performClick();
        JytGroupChatSettingActivity again = started(JytGroupChatSettingActivity.class);
        idle(() -> "3人".equals(((TextView) again.findViewById(R.id.member_num)).getText().toString()));
        assertEquals("Class 3", ((TextView) again.findViewById(R.id.group_name)).getText().toString());
        assertEquals("No school on Friday", ((TextView) again.findViewById(R.id.group_announcement)).getText().toString());
    }

    @Test
    public void groupNameWithAmpersandPlusAndPercentReachesTheServerAsTyped() {
        String group = user("g");
        open(group, true).findViewById(R.id.rightBtnArea).performClick();
        JytGroupChatSettingActivity settings = started(JytGroupChatSettingActivity.class);
        idle(() -> settings.findViewById(R.id.groupNameLayout).hasOnClickListeners());
        // &, + and % are the characters that form or URL encoding turns into separators, spaces or
        // escapes, so a careless encoding would change the stored name.
        edit(settings, R.id.groupNameLayout, ChangeGroupNameActivity.class, "9:00 & 1+1=2 100%");
        Map<String, Object> p = new HashMap<>();
        p.put("groupId", group);
        p.put("userId", me);
        // The name is read from the server's reply rather than from the screen, so any loss
        // between app and server shows here.
        assertEquals("9:00 & 1+1=2 100%", post("/msg/getGroupInfo.htm", p).getJSONObject("mpGroup").getString("name"));
    }

    /** Taps a settings row, types the text in the screen it starts for result, saves and hands the result back. */
    private static void edit(JytGroupChatSettingActivity settings, int rowId, Class<? extends Activity> type, String text) {
        settings.findViewById(rowId).performClick();
        // The row starts its form for a result, so the intent is taken from the settings screen's
        // shadow and used to build the form by hand.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity form = Robolectric.buildActivity(type, request).setup().get();
        // Child 0 of the form's root layout is taken as the text field and child 1 as the save
        // control; this helper depends on that order.
        ViewGroup layout = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(text);
        layout.getChildAt(1).performClick();
        // The form saves and then finishes, so its result code and intent are read only once
        // isFinishing is true.
        idle(form::isFinishing);
        // Delivering the result runs the settings screen's onActivityResult; the caller's checks
        // of the row labels rely on this step.
        shadowOf(settings).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }
}
