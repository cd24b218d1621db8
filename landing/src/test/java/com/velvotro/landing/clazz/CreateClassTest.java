/*
 * Walks a teacher through creating a class screen by screen: city picker, school search with a
 * typed school, the class-name rule, and the class card shown afterwards. Each child screen is
 * built from the intent its parent started, and pass hands its result back in the order the
 * screens finish. myClasses and pass are used by the other tests in this package: myClasses reads
 * the current account's classes from the local database, and pass delivers results between
 * separately built activities.
 */
package com.velvotro.landing.clazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.activity.crateclass.CreateClassActivity;
import com.velvotro.landing.activity.crateclass.SearchSchoolActivity;
import com.velvotro.landing.activity.crateclass.SelectCityActivity;
import com.velvotro.landing.activity.crateclass.SlectSchoolActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.LoginedUser;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Create a class: city, typed school, subject, name rule, QR card. */
public class CreateClassTest extends LandingTest {

    @Test
    public void teacherCreatesClassInPickedCity() throws Exception {
        smsLogin("13800000901");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait makes sure the subject list is stored before the create screen opens.
        await(() -> !DBManager.getSubjectDao().getSubjectList().isEmpty());
        // As the class tab's "创建班级" does.
        main.startActivityForResult(new Intent(main, CreateClassActivity.class), 6);
        CreateClassActivity create = Robolectric.buildActivity(CreateClassActivity.class, nextStarted()).setup().get();
        // Type-2 cities are stored asynchronously; the city picker below lists them.
        await(() -> !DBManager.getCityDao().getCityListByType(2).isEmpty());

        click(create, R.id.locationLayout);
        SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, nextStarted()).setup().get();
        ListView list = cities.findViewById(R.id.allCityList);
        // Location permission is granted but no city is located, so tapping list entry 1 only
        // gives a toast and a city still has to be picked by name.
        list.getAdapter().getView(1, null, list).findViewById(R.id.itemTv).performClick();
        assertEquals("未定位到城市，请直接选择城市", ShadowToast.getTextOfLatestToast());
        // row returns the TextView showing 杭州; clicking it picks the city and finishes the picker,
        // which pass checks.
        row(list, "杭州").performClick();
        pass(cities, create);
        assertEquals("杭州", ((TextView) create.findViewById(R.id.locationText)).getText().toString());

        click(create, R.id.selectSchoolLayout);
        SlectSchoolActivity schools = Robolectric.buildActivity(SlectSchoolActivity.class, nextStarted()).setup().get();
        click(schools, R.id.searchEdText);
        SearchSchoolActivity search = Robolectric.buildActivity(SearchSchoolActivity.class, nextStarted()).setup().get();
        ((TextView) search.findViewById(R.id.searchEdText)).setText("杭州第一实验小学");
        // createSchoolBtn takes the typed name as the school and finishes the search screen and
        // then the school list, so their two results are passed up in that order.
        click(search, R.id.createSchoolBtn);
        pass(search, schools);
        pass(schools, create);

        ((TextView) create.findViewById(R.id.classnameEdText)).setText("3班a");
        click(create, R.id.crateBtn);
        assertEquals("班级名称应为6-20个字符（一个汉字两个字符）", ShadowToast.getTextOfLatestToast());
        ((TextView) create.findViewById(R.id.classnameEdText)).setText("三年级二班");
        click(create, R.id.crateBtn);
        await(() -> !myClasses().isEmpty());
        // Two seconds of main-looper time let the create screen finish after the class is stored.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(create.isFinishing());
        Clazz clazz = myClasses().get(0);
        assertEquals("三年级二班", clazz.getClassName());

        // Passing the create result to MainActivity brings up the class card dialog, which shows
        // the class number.
        pass(create, main);
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("蓝叮号：" + clazz.getClassCode(), ((TextView) card.findViewById(R.id.classIdTv)).getText().toString());
    }

    static List<Clazz> myClasses() {
        LoginedUser user = ApplicationConfigHelper.getLastLoginedUserInfo();
        // Filters by user id and user type together, so the same id under another type lists other
        // classes.
        return DBManager.getClazzDao().getClazzByOwnerId(user.getLdUserId(), user.getUserType().getValue());
    }

    /** The row of the list showing the text. */
    static View row(ListView list, String text) {
        // Builds each row fresh with getView instead of reading laid-out children, so rows off
        // screen are found too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A null row, or a row without cityItemText, is passed over.
            TextView name = row == null ? null : (TextView) row.findViewById(R.id.cityItemText);
            if (name != null && text.equals(name.getText().toString())) {
                return name;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /** Hands a finished screen's result to the screen that started it for one. */
    static void pass(Activity from, Activity to) {
        // A result only exists once the child has finished, so an unfinished child fails here.
        assertTrue(from.isFinishing());
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        // Requests that to started earlier are taken off the shadow's queue and skipped until the
        // one naming from's class comes up.
        while (!from.getClass().getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(to).getNextStartedActivityForResult().intent;
        }
        // The code and data are what from set before finishing, delivered as if the framework
        // returned them.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
