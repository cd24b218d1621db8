/*
 * Walks the address book from its class list into a class's member screen and then a member's
 * detail, building each next screen by hand from nextStarted. classWithTwoTeachers and clickText
 * come from ClassServiceTest. The second test builds a detail directly for a member whose class id
 * has no stored class.
 */
package com.velvotro.landing.clazz;

import static com.velvotro.landing.clazz.ClassServiceTest.classWithTwoTeachers;
import static com.velvotro.landing.clazz.ClassServiceTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.addressbook.AddressBookActivity;
import com.velvotro.landing.activity.addressbook.AddressClazzBookActivity;
import com.velvotro.landing.activity.addressbook.UserDetailActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.ClazzMember;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Address book, member detail: a joined teacher is listed, shown and removed; a member whose class is not stored closes its detail. */
public class AddressBookTest extends LandingTest {

    @Test
    public void memberShowsAndIsRemoved() throws Exception {
        // The member looked up below, 用户0942, carries the last four digits of the second phone
        // number.
        final long cid = classWithTwoTeachers("13800000941", "13800000942");
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        ListView classes = book.findViewById(R.id.contactLv);
        await(() -> classes.getChildCount() > 0);
        classes.getChildAt(0).findViewById(R.id.clazzRlayout).performClick();

        AddressClazzBookActivity members = Robolectric.buildActivity(AddressClazzBookActivity.class, nextStarted()).setup().get();
        ListView list = members.findViewById(R.id.contactLv);
        await(() -> list.getChildCount() > 0);
        View row = null;
        // Every visible row is scanned and the last one showing 用户0942 is kept; if none matches,
        // row stays null and the click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nameTv);
            row = name != null && "用户0942".equals(name.getText().toString()) ? list.getChildAt(i) : row;
        }
        row.findViewById(R.id.layout).performClick();

        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, nextStarted()).setup().get();
        assertEquals("用户0942", ((TextView) detail.findViewById(R.id.nameTv)).getText().toString());
        // Deleting asks for confirmation, and clickText("确定") presses the dialog button before the
        // screen finishes.
        click(detail, R.id.deleteStuBtn);
        clickText("确定");
        await(detail::isFinishing);
        // The stored members for cid drop from two to one.
        assertEquals(1, DBManager.getClazzMemberDao().getMembersByCid(cid, false).size());
    }

    @Test
    public void memberOfAClassNotStoredClosesItsDetail() {
        smsLogin("13800000943");
        ClazzMember member = new ClazzMember();
        // Only the login exists at this point, so no stored class has this id.
        member.setClassId(404);
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra(UserDetailActivity.PARAM_CLASSMEMBER, member)).setup().get();
        // The detail finishes during setup itself, so no waiting is needed before checking
        // isFinishing and the toast.
        assertTrue(detail.isFinishing());
        assertEquals("数据异常，请重试", ShadowToast.getTextOfLatestToast());
    }
}
