/*
 * Sets up a signed-in teacher who owns one class with students, for the score check screen's
 * tests, and reaches into that screen's table to read, tap and edit its cells. teacherWithClass
 * signs in through the app's own LoginModel over HTTP and reads the SMS code back from the
 * server's store. It then stores the login row, loads the subjects, creates the class remotely and
 * writes the class and its members into the local database. The cell helpers all go through cell,
 * which drains the main looper first, so the table shows the latest data; tap builds on cell, and
 * edit builds on tap.
 */
package com.velvotro.landing.score;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.model.LoginModel;
import com.velvotro.landing.utils.HttpUtils;
import com.velvotro.landing.utils.JsonEntityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A signed-in teacher with a class on the stub server, whose students are stored the way the app stores class members; the cells of the score check screen. */
final class Scores {

    /**
     * Returns the new class's id. base must be the server root the app talks to. Students are
     * stored in argument order.
     */
    static long teacherWithClass(StubServer server, String base, String phone, String... students) {
        // Points the app's OCR requests at the same server, under base plus /ocr/.
        System.setProperty("ocr.url", base + "/ocr/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("type", 1);
        // The server keeps each code it issues in store.smsCodes, which the loop below reads back.
        HttpUtils.requestURLPost(base + "/mp/login/getSmsCode.htm", params, false, "");
        String code = null;
        // Checks every issued code and keeps the last row that matches this phone, so a later code
        // wins. If no row matches, code stays null.
        for (JSONObject row : server.store.smsCodes) {
            code = phone.equals(row.getString("phone")) ? row.getString("code") : code;
        }
        LoginUser user = new LoginUser();
        user.setPhone(phone);
        new LoginModel(RuntimeEnvironment.getApplication(), 1, DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig("000000"),
                user, null, false, code, false, false).requestLogin();
        // After the login request, the user is stored as an auto-login row. The next line reads
        // the signed-in user back through the app's helper.
        user.setRegionId("000000");
        user.setAutoLogin(true);
        DBManager.getLoginUserDaoAdapter().addLoginUser(user);
        LoginedUser me = ApplicationConfigHelper.getLastLoginedUserInfo();
        // The system subjects, stored as the main screen stores them: a score table's subject columns are matched against them.
        JsonEntityUtils.getSubjectList(JSONObject.parseObject(HttpUtils.requestURLPost(base + "/mp/class/subjectList.htm",
                new HashMap<String, Object>(), false, "")).getJSONObject("data"));

        // Reuses the login params map; clear removes phone and type before the class fields go in.
        params.clear();
        params.put("name", "一年级1班");
        params.put("subjectId", "1");
        params.put("slName", "实验小学");
        params.put("rName", "北京");
        // The response's data carries the new class id (cId) and pId. pId becomes both the class's
        // pId and its manager's pid.
        JSONObject data = JSONObject.parseObject(HttpUtils.requestURLPost(base + "/mp/class/addClass.htm", params, false, ""))
                .getJSONObject("data");
        Clazz clazz = new Clazz();
        clazz.setClassId(data.getLongValue("cId"));
        clazz.setPId(data.getLongValue("pId"));
        // The teacher is both owner and manager of the class.
        clazz.setOwnerId(me.getLdUserId());
        clazz.setUserType(me.getUserType().getValue());
        clazz.setClassName("一年级1班");
        clazz.setManagerId(me.getLdUserId());
        clazz.setManagerPid(data.getLongValue("pId"));
        // Stored under the teacher's id and user type.
        DBManager.getClazzDao().addClazz(me.getLdUserId(), me.getUserType().getValue(), Collections.singletonList(clazz));
        List<ClazzMember> members = new ArrayList<ClazzMember>();
        for (String name : students) {
            ClazzMember s = new ClazzMember();
            s.setClassId(clazz.getClassId());
            // pid counts from 1 in argument order, because members is still empty for the first
            // name. Three names get pids 1, 2 and 3.
            s.setPid(members.size() + 1);
            s.setName(name);
            s.setUserType(UserType.STUDENT.getValue());
            members.add(s);
        }
        DBManager.getClazzMemberDao().addBatch(clazz.getClassId(), members);
        return clazz.getClassId();
    }

    /** A cell of the check screen's table (row 0 the header, column 0 the names). */
    static View cell(Activity activity, int row, int col) {
        // Runs pending main-thread work first, so the list and the grids have laid out children
        // for the current data.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.contentListView);
        // Rows and columns index visible children only, so only rows the ListView has laid out can
        // be reached. getChildAt gives null beyond them.
        GridView grid = (GridView) list.getChildAt(row).findViewById(R.id.excelGridView);
        return grid.getChildAt(col);
    }

    /** The check screen's flag on a cell: shown while the cell is wrong. */
    static View mask(Activity activity, int row, int col) {
        return cell(activity, row, col).findViewById(R.id.maskView);
    }

    /** Taps the cell, which opens the input box for it. */
    static void tap(Activity activity, int row, int col) {
        View cell = cell(activity, row, col);
        // performItemClick needs the grid that holds the cell. The column serves as both position
        // and id.
        GridView grid = (GridView) cell.getParent();
        grid.performItemClick(cell, col, col);
    }

    /** Taps the cell, types and confirms (the confirm button ignores taps within 500 ms of the last). */
    static void edit(Activity activity, int row, int col, String text) throws InterruptedException {
        // Waits out the confirm button's 500 ms window from a previous edit, so back-to-back edits
        // are not ignored.
        Thread.sleep(500);
        tap(activity, row, col);
        ((TextView) activity.findViewById(R.id.inputEt)).setText(text);
        // Confirm takes the text just set in the input box.
        activity.findViewById(R.id.confirmBtn).performClick();
    }
}
