/*
 * Caches user records in the etoh_user table, keyed by jyt_user_id. addOrModifyEtohUsers is a bulk
 * upsert: it removes duplicate ids, asks getExistUserIds which ids are already stored, updates
 * those rows with a batch UPDATE and inserts the rest with a batch insert. IN lists for lookups by
 * several ids are written as quoted literals passed through escapeSqlLiteral rather than as bound
 * arguments. Rows become EtohUser objects through UserMultiRowMapper, which the map and single-row
 * mappers delegate to.
 */
package com.selmelia.jyt.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.entity.EtohUser;
import com.selmelia.jyt.sdk.utils.CollectionUtils;
import com.selmelia.jyt.tool.db.MsgBasicDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EtohUserDao extends MsgBasicDao {

    private static final String FIND_USER = "SELECT * FROM etoh_user";
    private static final String UPDATE_USER_BY_ID = "UPDATE etoh_user SET update_time=?, name=?, pin_yin=?, head_icon=? WHERE jyt_user_id=?";

    public synchronized void addOrModifyEtohUsers(List<EtohUser> users) {
        if (Validators.isEmpty(users)) {
            return;
        }

        // 去除重复数据
        Map<String, EtohUser> tempMap = new HashMap<String, EtohUser>();
        for (EtohUser etohUser : users) {
            // Later entries with the same jyt user id overwrite earlier ones, so the last
            // occurrence wins.
            tempMap.put(etohUser.getJytUserId(), etohUser);
        }

        List<String> jytUserIds = new ArrayList<String>(tempMap.keySet());

        Set<String> existJytUserIds = new HashSet<String>();
        // Existence is checked in the groups returned by CollectionUtils.splitList with size 500,
        // keeping each IN list to that many ids.
        for (List<String> subJytUserIds : CollectionUtils.splitList(jytUserIds, 500)) {
            existJytUserIds.addAll(getExistUserIds(subJytUserIds));
        }

        // 执行更新
        List<Object[]> updateUserParams = new ArrayList<Object[]>();
        for (String existJytUserId : existJytUserIds) {
            // Removing each existing user from tempMap is what leaves only new users for the
            // insert step below. For example, input [A, B] with A already stored updates A and
            // inserts only B.
            EtohUser etohUser = tempMap.remove(existJytUserId);
            // update_time is set to the current time as a second-resolution string. The array
            // order matches UPDATE_USER_BY_ID: time, name, pin_yin, head_icon, then the id in the
            // WHERE clause.
            updateUserParams.add(new String[] { DateUtils.date2StringBySecond(new Date()), etohUser.getName(),
                    etohUser.getPinyin(), etohUser.getHeadIcon(), existJytUserId });
        }
        if (updateUserParams.size() > 0) {
            updateBatch(UPDATE_USER_BY_ID, updateUserParams);
        }

        // 执行新增
        List<ContentValues> contentValueList = new ArrayList<ContentValues>();
        for (EtohUser etohUser : tempMap.values()) {
            contentValueList.add(etohUser.toContentValues());
        }
        if (contentValueList.size() > 0) {
            insertBatch("etoh_user", null, contentValueList);
        }
    }

    /**
     * There is no empty check on jytUserId; the value goes straight into the bound condition.
     */
    public EtohUser getEtohUser(String jytUserId) {
        SqlCreator sqlCreator = new SqlCreator(FIND_USER, false);
        sqlCreator.and("jyt_user_id = ?", jytUserId, true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new UserSingleRowMapper());
    }

    /**
     * Ids are inlined as escaped literals, e.g. a and o'k give IN ('a','o''k'). Empty ids are
     * skipped, so if all are empty the clause becomes IN (). The result maps each found
     * jyt_user_id to its user, and ids with no row are absent.
     */
    public Map<String, EtohUser> getEtohUsers(String... jytUserIds) {
        if (jytUserIds == null || jytUserIds.length == 0) {
            return new HashMap<String, EtohUser>();
        }

        StringBuilder sBuilder = new StringBuilder("(");
        StringBuilder temp = new StringBuilder();
        for (String jytUserId : jytUserIds) {
            if (!Validators.isEmpty(jytUserId)) {
                temp.append("'").append(escapeSqlLiteral(jytUserId)).append("'").append(",");
            }
        }

        if (temp.length() > 0) {
            temp.deleteCharAt(temp.length() - 1);
            sBuilder.append(temp).append(")");
        } else {
            sBuilder.append(")");
        }

        String sql = " WHERE jyt_user_id IN " + sBuilder.toString();

        return query(FIND_USER + sql, new String[0], new UserMapRowMapper());
    }

    public Set<String> getExistUserIds(Collection<String> jytUserIds) {
        if (Validators.isEmpty(jytUserIds)) {
            return Collections.<String> emptySet();
        }

        StringBuilder sBuilder = new StringBuilder("(");

        for (String jytUserId : jytUserIds) {
            sBuilder.append("'").append(escapeSqlLiteral(jytUserId)).append("'").append(",");
        }

        // Drops the trailing comma; the non-empty guard above ensures there is at least one entry
        // to trim.
        sBuilder.deleteCharAt(sBuilder.length() - 1);
        sBuilder.append(")");

        String sql = " WHERE jyt_user_id IN " + sBuilder.toString();

        List<String> list = query(FIND_USER + sql, new String[0], new MultiRowMapper<String>() {

            @Override
            public String mapRow(Cursor cursor, int rowNum) throws SQLException {
                return cursor.getString(cursor.getColumnIndex("jyt_user_id"));
            }
        });

        // Returned as a set so callers can test membership; repeated ids collapse.
        return new HashSet<String>(list);
    }

    // Doubles single quotes so the value stays inside its quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the map for getEtohUsers: the key is jyt_user_id and the value comes from
     * UserMultiRowMapper for the same row.
     */
    private class UserMapRowMapper implements MapRowMapper<String, EtohUser> {

        @Override
        public String mapRowKey(Cursor cursor, int rowNum) throws SQLException {
            return cursor.getString(cursor.getColumnIndex("jyt_user_id"));
        }

        @Override
        public EtohUser mapRowValue(Cursor cursor, int rowNum) throws SQLException {
            return new UserMultiRowMapper().mapRow(cursor, rowNum);
        }

    }

    private class UserMultiRowMapper implements MultiRowMapper<EtohUser> {

        @Override
        public EtohUser mapRow(Cursor cursor, int rowNum) throws SQLException {
            EtohUser contentUser = new EtohUser();
            contentUser.setJytUserId(cursor.getString(cursor.getColumnIndex("jyt_user_id")));
            contentUser.setName(cursor.getString(cursor.getColumnIndex("name")));
            contentUser.setPinyin(cursor.getString(cursor.getColumnIndex("pin_yin")));
            // update_time is stored as a string and parsed back to a Date here, the reverse of the
            // DateUtils formatting used in addOrModifyEtohUsers.
            contentUser.setUpdateTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("update_time"))));
            contentUser.setHeadIcon(cursor.getString(cursor.getColumnIndex("head_icon")));
            return contentUser;
        }

    }

    private class UserSingleRowMapper implements SingleRowMapper<EtohUser> {

        @Override
        public EtohUser mapRow(Cursor cursor) throws SQLException {
            return new UserMultiRowMapper().mapRow(cursor, 0);
        }

    }
}
