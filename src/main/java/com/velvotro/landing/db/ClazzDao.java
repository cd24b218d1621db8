/*
 * Keeps the local clazz table in step with lists of Clazz records for one owner_id and user_type
 * pair, and reads those records back. addClazz is the main entry point. It loads the class_ids
 * already stored for the pair and splits the incoming list into rows to delete, update and insert.
 * It then hands each set to deleteBatchById, updateBatchById and addBatchById. Reads share one
 * column-to-field mapping through clazzMul and clazzSingle, and most methods treat a zero ownerId
 * or userType as a no-op or an empty result.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvotro.landing.entity.Clazz;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClazzDao extends BasicDao2 {

    /**
     * Rows come back with the largest display_order first; the bound arguments must follow the
     * placeholder order ownerId, userType, then classId.
     */
    private static final String FIND_CLAZZ_BY_OWNER_ID = "SELECT * FROM clazz WHERE owner_id = ? AND user_type = ? ORDER BY display_order desc";
    private static final String FIND_CLAZZ_BY_IDS = "SELECT * FROM clazz WHERE owner_id = ? AND user_type = ? AND class_id = ?";

    /**
     * Reads each column by name, so the cursor must contain every listed column, which the SELECT
     * * queries supply; the index argument is not used.
     */
    private MultiRowMapper<Clazz> clazzMul = new MultiRowMapper<Clazz>() {

        @Override
        public Clazz mapRow(Cursor cur, int index) throws SQLException {
            Clazz clazz = new Clazz();
            clazz.setOwnerId(cur.getLong(cur.getColumnIndex("owner_id")));
            clazz.setClassId(cur.getLong(cur.getColumnIndex("class_id")));
            clazz.setPId(cur.getLong(cur.getColumnIndex("pid")));
            clazz.setUserType(cur.getInt(cur.getColumnIndex("user_type")));
            clazz.setClassCode(cur.getString(cur.getColumnIndex("class_code")));
            clazz.setClassName(cur.getString(cur.getColumnIndex("class_name")));
            clazz.setClassLogo(cur.getString(cur.getColumnIndex("class_logo")));
            clazz.setClassQr(cur.getString(cur.getColumnIndex("class_qr")));
            clazz.setClassQrUrl(cur.getString(cur.getColumnIndex("class_qr_url")));
            clazz.setDisplayOrder(cur.getLong(cur.getColumnIndex("display_order")));
            clazz.setSchoolName(cur.getString(cur.getColumnIndex("school_name")));
            clazz.setManagerId(cur.getLong(cur.getColumnIndex("manager_id")));
            clazz.setManagerPid(cur.getLong(cur.getColumnIndex("manager_pid")));
            clazz.setCreatorId(cur.getLong(cur.getColumnIndex("creator_id")));
            return clazz;
        }
    };

    /**
     * Reuses the multi-row mapping for one row; the 0 index has no effect because clazzMul ignores
     * it.
     */
    private SingleRowMapper<Clazz> clazzSingle = new SingleRowMapper<Clazz>() {

        @Override
        public Clazz mapRow(Cursor cur) throws SQLException {
            return clazzMul.mapRow(cur, 0);
        }
    };

    /**
     * Replaces the stored set of classes for ownerId and userType with clazzs, skipping null
     * entries. Only ownerId is checked here: a zero userType makes getClazzIdsByOwnerId return an
     * empty list, so every entry is then inserted and nothing is deleted. If a classId repeats,
     * clazzMap keeps the last Clazz for it while classIds keeps every copy.
     */
    public void addClazz(long ownerId, int userType, List<Clazz> clazzs) {
        if (ownerId == 0L || Validators.isEmpty(clazzs)) {
            return;
        }

        List<Long> classIds = new ArrayList<Long>();
        Map<Long, Clazz> clazzMap = new HashMap<Long, Clazz>();
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (Clazz clazz : clazzs) {
            if (clazz == null)
                continue;

            classIds.add(clazz.getClassId());
            clazzMap.put(clazz.getClassId(), clazz);
            contentValuesList.add(clazz.toContentValues());
        }

        // Example: stored ids {1,2,3}, incoming {2,3,4}. getClassIds returns {2,3}; dbClassIds
        // becomes {1} and is deleted; 2 and 3 are updated; classIds becomes {4} and is inserted.
        List<Long> dbClassIds = getClazzIdsByOwnerId(ownerId, userType);
        if (Validators.isEmpty(dbClassIds)) {
            // With nothing stored for the pair, every incoming row is inserted, repeated classIds
            // included, and each row's columns come from toContentValues rather than from the
            // ownerId and userType arguments.
            insertBatch("clazz", null, contentValuesList);
        } else {
            // 1.找出需要更新的
            List<Long> updateClassIds = getClassIds(ownerId, userType, classIds);
            // 2.删除
            dbClassIds.removeAll(updateClassIds);
            // dbClassIds now holds only stored ids missing from the incoming list; if every entry
            // in clazzs was null, classIds is empty, getClassIds returns nothing and all stored
            // rows for the pair are deleted.
            deleteBatchById(ownerId, userType, dbClassIds);
            // 3.更新
            updateBatchById(ownerId, userType, updateClassIds, clazzMap);
            // 4.添加
            classIds.removeAll(updateClassIds);
            // removeAll dropped every copy of an already stored id, so only ids absent from the
            // table reach the insert.
            addBatchById(classIds, clazzMap);
        }
    }

    /**
     * Inserts without checking for an existing row with the same keys.
     */
    public void addSingleClazz(Clazz clazz) {
        if (clazz == null) {
            return;
        }

        insert("clazz", null, clazz.toContentValues());
    }

    /**
     * 根据OwnerId删除数据
     * @param ownerId
     * @param userType
     */
    public void deleteClazzByOwnerId(long ownerId, int userType) {
        if (ownerId == 0L || userType == 0) {
            return;
        }

        delete("clazz", "owner_id = ? AND user_type = ?", new String[]{String.valueOf(ownerId), String.valueOf(userType)});
    }

    /**
     * Skips ids with no entry in clazzMap; it does not check ownerId or userType, so inserted rows
     * carry whatever toContentValues produces.
     */
    private void addBatchById(List<Long> classIds, Map<Long, Clazz> clazzMap) {
        if (Validators.isEmpty(classIds) || clazzMap == null || clazzMap.isEmpty()) {
            return;
        }

        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (Long classId : classIds) {
            Clazz clazz = clazzMap.get(classId);
            if (clazz != null) {
                contentValuesList.add(clazz.toContentValues());
            }
        }

        insertBatch("clazz", null, contentValuesList);
    }

    public void updateBatchById(long ownerId, int userType, List<Long> classIds, Map<Long, Clazz> clazzMap) {
        if (ownerId == 0L || userType == 0 || Validators.isEmpty(classIds) || clazzMap == null || clazzMap.isEmpty()) {
            return;
        }

        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        List<String[]> whereArgsList = new ArrayList<String[]>();
        for (Long classId : classIds) {
            Clazz clazz = clazzMap.get(classId);
            if (clazz != null) {
                ContentValues contentValues = clazz.toContentValues();
                // The key columns are removed so only the other fields are rewritten and each row
                // stays matched by its owner_id, class_id and user_type.
                contentValues.remove("owner_id");
                contentValues.remove("user_type");
                contentValues.remove("class_id");
                contentValuesList.add(contentValues);

                // Arguments follow this method's where clause order owner_id, class_id, user_type,
                // which differs from the order in deleteBatchById.
                String[] whereArgs = new String[3];
                whereArgs[0] = String.valueOf(ownerId);
                whereArgs[1] = String.valueOf(classId);
                whereArgs[2] = String.valueOf(userType);
                whereArgsList.add(whereArgs);
            }
        }

        // Skips the call when no classId had a Clazz in the map.
        if (!Validators.isEmpty(whereArgsList)) {
            updateBatch("clazz", contentValuesList, "owner_id = ? AND class_id = ? AND user_type = ?", whereArgsList);
        }
    }

    /**
     * 获取本地数据库中已存在的classId
     * @param ownerId
     * @param userType
     * @param classIds
     * @return
     */
    public List<Long> getClassIds(long ownerId, int userType, List<Long> classIds) {
        // The guard also ensures the IN list has at least one entry, so deleteCharAt removes the
        // trailing comma and not the opening parenthesis.
        if (ownerId == 0L || userType == 0 || Validators.isEmpty(classIds)) {
            return Collections.emptyList();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (Long classId : classIds) {
            // For ids 2 and 3 this builds ('2','3'); the ids go into the SQL text as quoted
            // literals, while ownerId and userType are bound as arguments.
            sb.append("'").append(classId).append("'").append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");

        String sql = "SELECT class_id FROM clazz WHERE class_id IN " + sb.toString() + " AND owner_id = ? AND user_type = ?";
        return this.query(sql, new String[] {String.valueOf(ownerId), String.valueOf(userType)}, new MultiRowMapper<Long>() {
            public Long mapRow(Cursor cur, int index) throws SQLException {
                return cur.getLong(cur.getColumnIndex("class_id"));
            }
        });
    }

    /**
     * Builds one argument triple per classId, in the clause order owner_id, user_type, class_id,
     * and removes all of them in a single deleteBatch call.
     */
    public void deleteBatchById(long ownerId, int userType, List<Long> classIds) {
        if (ownerId == 0L || userType == 0 || Validators.isEmpty(classIds)) {
            return;
        }

        List<String[]> whereArgsList = new ArrayList<String[]>();
        for (Long classId : classIds) {
            String[] whereArgs = new String[3];
            whereArgs[0] = String.valueOf(ownerId);
            whereArgs[1] = String.valueOf(userType);
            whereArgs[2] = String.valueOf(classId);
            whereArgsList.add(whereArgs);
        }

        deleteBatch("clazz", "owner_id = ? AND user_type = ? AND class_id = ?", whereArgsList);
    }

    /**
     * 根据ownerId获取classId
     * @param ownerId
     * @param userType
     * @return
     */
    public List<Long> getClazzIdsByOwnerId(long ownerId, int userType) {
        if (ownerId == 0L || userType == 0) {
            return Collections.emptyList();
        }

        String sql = "SELECT class_id FROM clazz";
        SqlCreator sqlCreator = new SqlCreator(sql, false);
        // Conditions are added in the order owner_id then user_type.
        sqlCreator.and("owner_id = ?", String.valueOf(ownerId), true);
        sqlCreator.and("user_type = ?", String.valueOf(userType), true);

        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<Long>() {
            public Long mapRow(Cursor cur, int index) throws SQLException {
                return cur.getLong(cur.getColumnIndex("class_id"));
            }
        });
    }

    public List<Clazz> getClazzByOwnerId(long ownerId, int userType) {
        if (ownerId == 0L || userType == 0) {
            return Collections.emptyList();
        }

        // Returns every stored class for the pair, highest display_order first.
        return query(FIND_CLAZZ_BY_OWNER_ID, new String[]{String.valueOf(ownerId), String.valueOf(userType)}, clazzMul);
    }

    /**
     * 根据ownerId、userType、classId来获取信息
     * @param ownerId
     * @param userType
     * @param classId
     * @return
     */
    public Clazz getClazzByIds(long ownerId, int userType, long classId) {
        // Any zero id returns null without querying.
        if (ownerId == 0L || userType == 0 || classId == 0L) {
            return null;
        }

        return query(FIND_CLAZZ_BY_IDS, new String[]{String.valueOf(ownerId), String.valueOf(userType), String.valueOf(classId)}, clazzSingle);
    }
}
