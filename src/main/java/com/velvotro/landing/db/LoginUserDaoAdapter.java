/*
 * Stores login details in the login_user table, one row per region_id, and reads them back as
 * LoginUser objects. addLoginUser is an upsert: isUserExist looks the region up, then either
 * modifyLoginUser rewrites that row or an insert adds a new one. Every read goes through
 * singleRowMapper, which delegates to multiRowMapper. getLoginUser differs from getLoginUserByRid
 * only in also requiring auto_login to be 1.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvotro.landing.entity.LoginUser;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;

import java.sql.SQLException;

public class LoginUserDaoAdapter extends BasicDao2 {

    private static final String FIND_USER_UNION_ID = "SELECT * FROM login_user";

    private static final String FIND_LOGIN_USER = "SELECT * FROM login_user";

    /**
     * Reads each column by name; auto_login is stored as an integer, and any nonzero value becomes
     * true.
     */
    private MultiRowMapper<LoginUser> multiRowMapper = new MultiRowMapper<LoginUser>() {

        @Override
        public LoginUser mapRow(Cursor cursor, int rowNum) throws SQLException {
            LoginUser user = new LoginUser();
            user.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
            user.setUnionId(cursor.getString(cursor.getColumnIndex("union_id")));
            user.setNiceName(cursor.getString(cursor.getColumnIndex("nice_name")));
            user.setHeadUrl(cursor.getString(cursor.getColumnIndex("head_url")));
            user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            user.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            user.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) != 0);
            user.setLoginMode(cursor.getInt(cursor.getColumnIndex("login_mode")));
            return user;
        }

    };

    private SingleRowMapper<LoginUser> singleRowMapper = new SingleRowMapper<LoginUser>() {
        @Override
        public LoginUser mapRow(Cursor cursor) throws SQLException {
            return LoginUserDaoAdapter.this.multiRowMapper.mapRow(cursor, 0);
        }
    };

    /**
     * 插入用户登陆信息添加
     */
    public void addLoginUser(LoginUser user) {
        if(null!=user){
            // region_id decides the path: a matching row is updated in place, otherwise a new row
            // is inserted with every field.
            if (isUserExist(user.getRegionId())) {
                modifyLoginUser(user);
            } else {
                insert("login_user", null, user.toContentValues());
            }
        }
    }

    /**
     * Existence means the query mapped a first matching row; a null result means no row has this
     * region_id.
     */
    public boolean isUserExist(String regionId) {
        SqlCreator sqlCreator = new SqlCreator(FIND_LOGIN_USER, false);
        sqlCreator.and("region_id = ?", regionId, true);
        LoginUser result = query(sqlCreator.getSQL(), sqlCreator.getArgs(), singleRowMapper);
        return (result != null);
    }

    /**
     * 更新用户登陆信息添加
     */
    public void modifyLoginUser(LoginUser user) {
        if(null!=user){
            ContentValues map = user.toContentValues();
            // region_id is removed so it only locates the row in the where clause and is not
            // rewritten.
            map.remove("region_id");
            update("login_user", map, "region_id=?", new String[]{user.getRegionId()});
        }
    }

    /**
     * 获得唯一标识对应的自动登录信息
     * @param regionId
     */
    public LoginUser getLoginUser(String regionId){
        SqlCreator sqlCreator = new SqlCreator(FIND_LOGIN_USER, false);
        sqlCreator.and("region_id = ?", regionId, true);
        // Rows saved with auto_login 0 are not returned here, and the result is null when nothing
        // matches, which is how isUserExist reads it.
        sqlCreator.and("auto_login = ?", "1", true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), singleRowMapper);
    }

    /**
     * 获得唯一标识对应的登陆信息
     * @param regionId
     */
    public LoginUser getLoginUserByRid(String regionId){
        SqlCreator sqlCreator = new SqlCreator(FIND_LOGIN_USER, false);
        sqlCreator.and("region_id = ?", regionId, true);
        // Same lookup without the auto_login filter, so it also returns users who turned automatic
        // login off.
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), singleRowMapper);
    }
}
