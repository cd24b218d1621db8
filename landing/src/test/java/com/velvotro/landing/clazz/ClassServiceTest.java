/*
 * Runs the class maintenance screen in one flow whose steps depend on each other: rename, set a
 * system icon, hand the manager role to the other teacher, then leave. Each child screen is built
 * from the intent the service screen started, and pass returns its result. classWithTwoTeachers
 * prepares the server and local state through direct API calls. clickText finds confirmation
 * buttons by their text in whichever dialog shows them.
 */
package com.velvotro.landing.clazz;

import static com.velvotro.landing.clazz.CreateClassTest.myClasses;
import static com.velvotro.landing.clazz.CreateClassTest.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.ChangeClassNameActivity;
import com.velvotro.landing.activity.classcircle.ClassServiceActivity;
import com.velvotro.landing.activity.classcircle.GiveClassManagerActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.DBManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Class maintenance: rename, system icon, transfer the manager, leave. */
public class ClassServiceTest extends LandingTest {

    @Test
    public void managerRenamesSetsIconTransfersAndLeaves() throws Exception {
        final long cid = classWithTwoTeachers("13800000931", "13800000932");
        Intent intent = new Intent().putExtra(ClassServiceActivity.PARAM_CLASSID, cid);
        ClassServiceActivity service = Robolectric.buildActivity(ClassServiceActivity.class, intent).setup().get();

        click(service, R.id.classNameLayout);
        ChangeClassNameActivity rename = Robolectric.buildActivity(ChangeClassNameActivity.class, nextStarted()).setup().get();
        ((TextView) rename.findViewById(R.id.contentEt)).setText("六年级三班");
        click(rename, R.id.rightBtn2);
        await(rename::isFinishing);
        // Feeding the rename result back to the service screen is what updates its className text.
        pass(rename, service);
        assertEquals("六年级三班", ((TextView) service.findViewById(R.id.className)).getText().toString());

        click(service, R.id.classIconLayout);
        clickText("系统图标");
        // Choosing 系统图标 opens another dialog whose icon grid appears asynchronously.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.imageGridView) != null);
        GridView icons = ShadowDialog.getLatestDialog().findViewById(R.id.imageGridView);
        icons.getAdapter().getView(0, null, icons).findViewById(R.id.class_pic_item).performClick();
        // The logo is read from the local class row, so a .png address there shows the chosen icon
        // was saved.
        await(() -> myClasses().get(0).getClassLogo().endsWith(".png"));

        click(service, R.id.leaveBtn);
        // While this account still manages the class, leaveBtn offers 转让班主任. Row 0 of the teacher
        // list is taken as the one to receive the role.
        clickText("转让班主任");
        GiveClassManagerActivity give = Robolectric.buildActivity(GiveClassManagerActivity.class, nextStarted()).setup().get();
        ListView teachers = give.findViewById(R.id.teacherListView);
        await(() -> teachers.getChildCount() > 0);
        teachers.getChildAt(0).performClick();
        click(give, R.id.giveBtn);
        await(give::isFinishing);
        pass(give, service);

        // Past the leave button's double-click guard (500 ms).
        Thread.sleep(600);
        // After the transfer the same button leads to a plain 确定 confirmation. Leaving starts
        // MainActivity and leaves this account with no classes.
        click(service, R.id.leaveBtn);
        clickText("确定");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(myClasses().isEmpty());
    }

    /** A class the first teacher manages and the second joined (request passed), synced to the first's device. */
    static long classWithTwoTeachers(String manager, String teacher) throws Exception {
        // Each smsLogin switches the account that call speaks for. The manager creates the class,
        // the teacher applies with subject 2, and the manager passes that application with result
        // 3.
        smsLogin(manager);
        JSONObject clazz = call("/class/addClass.htm", "name", "六年级一班", "rName", "杭州", "slName", "杭州第四实验小学", "subjectId", "1");
        smsLogin(teacher);
        long applyId = call("/class/join.htm", "cId", clazz.getLong("cId"), "subjectId", "2").getLongValue("applyId");
        smsLogin(manager);
        call("/class/audit.htm", "applyIds", Arrays.asList(applyId), "result", 3);
        final long cid = clazz.getLongValue("cId");
        // Starting MainActivity registers the receiver whose handling of the broadcast below syncs
        // classes into the local database.
        Robolectric.buildActivity(MainActivity.class).setup();
        // What the socket client broadcasts when a push says the classes changed.
        Intent changed = new Intent(Constants.NOTIFICATION_BROADCAST).putExtra("new_msg", 2);
        // The broadcast is sent again on every poll, because one sent before the receiver
        // registers reaches no one. The wait ends once the class and both member rows are stored.
        await(() -> {
            RuntimeEnvironment.getApplication().sendBroadcast(changed);
            return !myClasses().isEmpty() && DBManager.getClazzMemberDao().getMembersByCid(cid, false).size() == 2;
        });
        return cid;
    }

    /** Clicks the text in the newest shown dialog holding it. */
    static void clickText(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the most recently shown dialog backwards, so the same text in a newer
        // dialog wins over an older one. It clicks only the first match.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View found = find(shown.get(i).getWindow().getDecorView(), text);
            if (found != null) {
                found.performClick();
                return;
            }
        }
        // No shown dialog holds the text, so the step fails at once instead of waiting.
        throw new AssertionError(text + " not shown");
    }
}
