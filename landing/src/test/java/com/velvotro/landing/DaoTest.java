/*
 * Runs the DAOs on the database the app opens under Robolectric. Login users are kept as one row
 * per region, so a second add for the same region replaces the first. A class-list add for an
 * owner and user type replaces the whole set: rows missing from the new list go, kept ones are
 * updated and new ones inserted. Reads come back by displayOrder, highest first, as the assertions
 * require.
 */
package com.velvotro.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.LoginUserDaoAdapter;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.LoginUser;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DAOs against the database AppApplication opens from the schema asset. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Test
    public void loginUserIsOneRowPerRegion() {
        LoginUserDaoAdapter dao = DBManager.getLoginUserDaoAdapter();
        LoginUser user = new LoginUser();
        user.setRegionId("000000");
        user.setPhone("13800000000");
        user.setLoginMode(1);
        user.setAutoLogin(true);
        dao.addLoginUser(user);
        user.setPassword("secret");
        user.setAutoLogin(false);
        // The same object is added again after changing its password and turning off auto-login;
        // only one row, holding the later values, must remain.
        dao.addLoginUser(user);

        LoginUser stored = dao.getLoginUserByRid("000000");
        assertEquals("13800000000", stored.getPhone());
        assertEquals("secret", stored.getPassword());
        assertEquals(1, stored.getLoginMode());
        assertFalse(stored.isAutoLogin());
        // The auto-login lookup only sees rows that still sign in by themselves.
        assertNull(dao.getLoginUser("000000"));
    }

    @Test
    public void classListSyncUpdatesInsertsAndDeletes() {
        ClazzDao dao = DBManager.getClazzDao();
        dao.addClazz(7, 2, Arrays.asList(clazz(1, "一班", 1), clazz(2, "二班", 2)));
        dao.addClazz(7, 2, Arrays.asList(clazz(2, "二班(新)", 2), clazz(3, "三班", 3)));

        // The list comes back highest displayOrder first: class 3 (order 3), then class 2 (order
        // 2).
        List<Clazz> list = dao.getClazzByOwnerId(7, 2);
        assertEquals(2, list.size());
        assertEquals("三班", list.get(0).getClassName());
        assertEquals("二班(新)", list.get(1).getClassName());
        // Class 1 was in the first list only, so the second add removed it.
        assertNull(dao.getClazzByIds(7, 2, 1));
    }

    /**
     * Every class is built with owner 7 and user type 2, matching the DAO calls above.
     */
    private static Clazz clazz(long id, String name, long order) {
        Clazz clazz = new Clazz();
        clazz.setOwnerId(7);
        clazz.setUserType(2);
        clazz.setClassId(id);
        clazz.setClassName(name);
        clazz.setDisplayOrder(order);
        return clazz;
    }
}
