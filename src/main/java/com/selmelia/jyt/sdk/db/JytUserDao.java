/*
 * Stores and looks up rows of jyt_user, each read back as an open_api value, an app_user_id and a
 * jyt_id. add inserts a row built by the entity, and both lookups filter on open_api and
 * app_user_id together. getJytId reads only the jyt_id column. getJytUser maps the full row
 * through SSingleRowMapper, which delegates to MMultiRowMapper.
 */
package com.selmelia.jyt.sdk.db;

import android.database.Cursor;
import android.database.SQLException;

import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.entity.JytUser;
import com.selmelia.jyt.tool.db.MsgBasicDao;

/***
 * 校园通用户表
 * 
 */
public class JytUserDao extends MsgBasicDao {

    private static final String FIND_JYT_ID = "SELECT jyt_id FROM jyt_user";
    private static final String FIND_JYT_USER = "SELECT * FROM jyt_user";
    
    public void add(JytUser jytUser) {
        if (jytUser == null) {
            return;
        }
        
        this.insert("jyt_user", null, jytUser.toContentValues());
    }

    /**
     * Returns an empty string, not null, when either key is empty.
     */
    public String getJytId(String openApi, String appUserId) {
        if (Validators.isEmpty(openApi) || Validators.isEmpty(appUserId)) {
            return "";
        }

        SqlCreator sqlCreator = new SqlCreator(FIND_JYT_ID, false);
        sqlCreator.and("open_api = ?", openApi, true);
        sqlCreator.and("app_user_id = ?", appUserId, true);
        
        return this.query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<String>() {
            
            @Override
            public String mapRow(Cursor cursor) throws SQLException {
                return cursor.getString(cursor.getColumnIndex("jyt_id"));
            }
        });
    }
    
    /**
     * Returns null when either key is empty; otherwise maps the matching row to a JytUser.
     */
    public JytUser getJytUser(String openApi, String appUserId) {
        if (Validators.isEmpty(openApi) || Validators.isEmpty(appUserId)) {
            return null;
        }

        SqlCreator sqlCreator = new SqlCreator(FIND_JYT_USER, false);
        sqlCreator.and("open_api = ?", openApi, true);
        sqlCreator.and("app_user_id = ?", appUserId, true);
        
        return this.query(sqlCreator.getSQL(), sqlCreator.getArgs(),  new SSingleRowMapper());
    }
    
    /**
     * Creates a new MMultiRowMapper for each row and passes row number 0, which that mapper does
     * not read.
     */
    private class SSingleRowMapper implements SingleRowMapper<JytUser> {

        @Override
        public JytUser mapRow(Cursor cursor) throws SQLException {
            return new MMultiRowMapper().mapRow(cursor, 0);
        }
        
    }
    
    /**
     * Copies the three columns open_api, app_user_id and jyt_id into a new JytUser.
     */
    private class MMultiRowMapper implements MultiRowMapper<JytUser> {
        
        @Override
        public JytUser mapRow(Cursor cursor, int rowNum) throws SQLException {
            JytUser jytUser = new JytUser();
            jytUser.setOpenApi(cursor.getString(cursor.getColumnIndex("open_api")));
            jytUser.setAppUserId(cursor.getString(cursor.getColumnIndex("app_user_id")));
            jytUser.setJytId(cursor.getString(cursor.getColumnIndex("jyt_id")));

            return jytUser;
        }
    }
}
