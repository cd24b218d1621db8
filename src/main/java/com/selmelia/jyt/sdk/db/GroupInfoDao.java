/*
 * Stores each owner's group list in the jyt_group_info table, where most reads and writes address
 * a row by owner_id and group_id together. addGroup syncs a fresh list against the rows already
 * held for the owner. It reads the stored ids and finds which incoming ids already exist, then
 * deletes rows no longer in the list, updates the matching ones and inserts the rest. The two row
 * mappers share one column-to-field mapping, used by both the list and single-row reads. The other
 * methods read one group or a filtered list, replace a single row, or change one column.
 */
package com.selmelia.jyt.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.entity.GroupInfo;
import com.selmelia.jyt.tool.db.MsgBasicDao;
import com.selmelia.jyt.tool.utils.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群信息对象的数据库访问类
 */
public class GroupInfoDao extends MsgBasicDao {
    /**
     * Column selection shared by getGroupListByOwnerId and getGroupInfo, which append their WHERE
     * conditions through SqlCreator.
     */
    private static final String FIND_GROUP_INFO = "SELECT * FROM jyt_group_info";
    /**
     * The name, brief and creator updates filter by group_id only, so they change that group's row
     * for every owner that holds it.
     */
    private static final String UPDATE_GROUP_NAME = "UPDATE jyt_group_info SET group_name = ? WHERE group_id = ?";
    private static final String UPDATE_GROUP_BRIEF = "UPDATE jyt_group_info SET group_brief = ? WHERE group_id = ?";
    private static final String UPDATE_GROUP_CREATOR = "UPDATE jyt_group_info SET creator_id = ? WHERE group_id = ?";
    /**
     * Unlike the other updates, top time is set per owner; the bind order is top_time, group_id,
     * owner_id.
     */
    private static final String UPDATE_TOP_TIME = "UPDATE jyt_group_info SET top_time = ? WHERE group_id = ? AND owner_id = ?";
    
    
    /**
     * Builds a GroupInfo from the current cursor row by column name; rowNum is not read, so the
     * single-row mapper can pass 0. creation_time is stored as text and parsed by
     * DateUtils.string2DateTime, while top_time is read as a long.
     */
    private MultiRowMapper<GroupInfo> groupInfoMulti = new MultiRowMapper<GroupInfo>() {

        @Override
        public GroupInfo mapRow(Cursor cursor, int rowNum) {
            GroupInfo info = new GroupInfo();
            info.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
            info.setCreatorId(cursor.getString(cursor.getColumnIndex("creator_id")));
            info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setGroupType(cursor.getInt(cursor.getColumnIndex("group_type")));
            info.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
            info.setIconUrl(cursor.getString(cursor.getColumnIndex("group_icon")));
            info.setBrief(cursor.getString(cursor.getColumnIndex("group_brief")));
            info.setMemberHash(cursor.getString(cursor.getColumnIndex("member_hash")));
            info.setMemberNum(cursor.getInt(cursor.getColumnIndex("member_num")));
            info.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
            info.setTopTime(cursor.getLong(cursor.getColumnIndex("top_time")));
            return info;
        }
    };
    
    /**
     * Reuses groupInfoMulti so single and list reads map columns the same way.
     */
    private SingleRowMapper<GroupInfo> groupInfoSingle = new SingleRowMapper<GroupInfo>() {

        @Override
        public GroupInfo mapRow(Cursor cursor) throws SQLException {
            return groupInfoMulti.mapRow(cursor, 0);
        }};
    
    /**
     * Syncs the owner's stored groups with groups. Example: incoming ids A, B, C and stored ids B,
     * C, D give intersection B, C; D is deleted, B and C are updated, and A is inserted. An empty
     * ownerId does nothing.
     */
    public void addGroup(final String ownerId, final List<GroupInfo> groups) {
        if (Validators.isEmpty(ownerId)) {
            return;
        }
        
        List<String> groupIds = new ArrayList<String>();
        Map<String, GroupInfo> groupMap = new HashMap<String, GroupInfo>();
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        // Null entries are skipped; a repeated group id keeps its later GroupInfo in groupMap,
        // while groupIds and valuesList keep both copies.
        for (GroupInfo info : groups) {
            if (info == null) {
                continue;
            }
            groupIds.add(info.getGroupId());
            groupMap.put(info.getGroupId(), info);
            valuesList.add(info.toContentValues());
        }
        
        // With nothing stored for this owner, every incoming row is inserted in one batch and no
        // diff is needed.
        List<String> dbGroupIds = this.getGroupIdsByOwnerId(ownerId);
        if (Validators.isEmpty(dbGroupIds)) {
            this.insertBatch("jyt_group_info", null, valuesList);
            return;
        }
        
        // Ids from the incoming list that already have a row for this owner.
        List<String> intersection = this.getGroupIds(ownerId, groupIds);
        
        //需要删除的团队id
        dbGroupIds.removeAll(intersection);
        // After the removeAll above, dbGroupIds holds only stored ids missing from the incoming
        // list, and those rows are deleted for this owner.
        this.deleteBatchById(ownerId, dbGroupIds);
        
        // Rows present on both sides are overwritten from the incoming GroupInfo.
        this.updateBatchById(ownerId, intersection, groupMap);
        
        // Removing the intersection leaves only new ids, which are then inserted from groupMap.
        groupIds.removeAll(intersection);
        this.addBatchById(groupIds, groupMap);
    }

    /**
     * 返回数据库中的所有团队id
     * 
     * @param ownerId
     */
    public List<String> getGroupIdsByOwnerId(String ownerId) {
        // An empty owner yields an empty list; otherwise one group_id per stored row for the owner
        // is returned.
        if (Validators.isEmpty(ownerId)) {
            return Collections.emptyList();
        }

        SqlCreator sqlCreator = new SqlCreator("SELECT group_id FROM jyt_group_info", false);
        sqlCreator.and("owner_id = ?", ownerId, true);

        // Maps only the group_id column into a list of strings.
        return this.query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<String>() {

            @Override
            public String mapRow(Cursor cursor, int rowNum) throws SQLException {

                return cursor.getString(cursor.getColumnIndex("group_id"));
            }

        });
    }
    
    /**
     * 从数据库的出已有的groupId
     * 
     * @param ownerId
     * @param groupIds
     */
    public List<String> getGroupIds(String ownerId, List<String> groupIds) {
        // Without an owner or ids there is nothing to match, so an empty list comes back before
        // any SQL is built.
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(groupIds)) {
            return Collections.emptyList();
        }
        
        // One placeholder per id: two ids give "(?,?)" with args [id1, id2, ownerId], the extra
        // array slot being kept for the owner bound last.
        StringBuilder ids = new StringBuilder("(");
        String[] args = new String[groupIds.size() + 1];
        int index = 0;
        for (String id : groupIds) {
            ids.append("?").append(",");
            args[index++] = String.valueOf(id);
        }
        
        // Drops the trailing comma; the guard above ensures at least one "?," was appended.
        ids.deleteCharAt(ids.length() - 1);
        ids.append(")");
        
        String sql = "SELECT group_id FROM jyt_group_info WHERE group_id IN " + ids.toString();
        
        // The owner placeholder comes after the IN list, matching args[index], which is the slot
        // after the last id.
        sql += " AND owner_id = ?";
        args[index] = ownerId;
        
        return this.query(sql, args, new MultiRowMapper<String>() {

            @Override
            public String mapRow(Cursor cursor, int rowNum) throws SQLException {

                return cursor.getString(cursor.getColumnIndex("group_id"));
            }

        });
    }
    
    /**
     * Deletes one row per id for this owner through a batch of (ownerId, id) argument pairs, in
     * the same order as the where clause.
     */
    public void deleteBatchById(String ownerId, List<String> groupIds) {
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(groupIds)) {
            return;
        }
        
        List<String[]> argsArrs = new ArrayList<String[]>();
        for (String id : groupIds) {
            argsArrs.add(new String[]{ownerId, id});
        }
        
        this.deleteBatch("jyt_group_info", 
                "owner_id = ? AND group_id = ?", 
                argsArrs);
    }
    
    /**
     * Updates existing rows from groupMap; ids with no entry in the map are skipped, and nothing
     * runs if none remain.
     */
    public void updateBatchById(String ownerId, List<String> groupIds, Map<String, GroupInfo> groupMap) {
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(groupIds) 
                || groupMap == null || groupMap.isEmpty()) {
            return;
        }
        
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        List<String[]> argsArrs = new ArrayList<String[]>();
        for (String groupId : groupIds) {
            GroupInfo info = groupMap.get(groupId);
            if (info == null) {
                continue;
            }
            
            ContentValues values = info.toContentValues();
            // Key columns are removed so the update does not rewrite owner_id or group_id; the row
            // is found through the where arguments instead.
            values.remove("owner_id");
            values.remove("group_id");
            
            valuesList.add(values);
            // valuesList and argsArrs grow together, so entry i of each describes the same row.
            argsArrs.add(new String[]{ownerId, info.getGroupId()});
        }
        
        if (Validators.isEmpty(argsArrs)) {
            return;
        }
        
        this.updateBatch("jyt_group_info", valuesList, "owner_id = ? AND group_id = ?", argsArrs);
    }
    
    /**
     * Inserts the GroupInfo for each id found in groupMap; ids missing from the map are skipped.
     */
    private void addBatchById(List<String> groupIds, Map<String, GroupInfo> groupMap) {
        if (Validators.isEmpty(groupIds) || groupMap == null || groupMap.isEmpty()) {
            return;
        }
        
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (String id : groupIds) {
            GroupInfo info = groupMap.get(id);
            if (info == null) {
                continue;
            }
            ContentValues values = info.toContentValues();
            valuesList.add(values);
        }
        
        this.insertBatch("jyt_group_info", null, valuesList);
    }

    /**
     * 获取用户的群列表
     * 
     * @param ownerId
     * @param groupType 获取哪种类型的群 -1：所有群
     */
    public List<GroupInfo> getGroupListByOwnerId(String ownerId, int groupType) {
        if (Validators.isEmpty(ownerId)) {
            return Collections.emptyList();
        }

        SqlCreator sqlCreator = new SqlCreator(FIND_GROUP_INFO, false);
        sqlCreator.and("owner_id = ?", ownerId, true);
        // A groupType of -1 leaves the type filter off, so every group of the owner is returned.
        if (groupType != -1) {
            sqlCreator.and("group_type = ?", String.valueOf(groupType), true);
        }

        return this.query(sqlCreator.getSQL(), sqlCreator.getArgs(), groupInfoMulti);
    }
    
    /**
     * Removes every group row held by the owner.
     */
    public void deleteGroupByOwnerId(String ownerId) {
        if (Validators.isEmpty(ownerId)) {
            return;
        }
        
        this.delete("jyt_group_info", "owner_id = ?", new String[]{ownerId});
    }
    
    /**
     * Replaces one owner's row for groupId: the old row is deleted first, and a null group leaves
     * it deleted. The given group is stamped with ownerId before insert, which changes the
     * caller's object.
     */
    public void deleteAndInsert(String ownerId, String groupId, GroupInfo group) {
        if(Validators.isEmpty(groupId) || Validators.isEmpty(ownerId)) {
            return;
        }
        
        this.deleteGroupInfo(ownerId, groupId);
        if(group == null) {
            return;
        }
        group.setOwnerId(ownerId);
        this.insert("jyt_group_info", null, group.toContentValues());
    }
    
    /**
     * Deletes the single row matching both group and owner.
     */
    private void deleteGroupInfo(String ownerId, String groupId) {
        if(Validators.isEmpty(groupId) || Validators.isEmpty(ownerId)) {
            return;
        }
        
        this.delete("jyt_group_info", "group_id = ? AND owner_id = ?", 
                new String[]{groupId, ownerId});
    }
    
    /**
     * Returns null for an empty id; otherwise reads the owner's row for the group through
     * groupInfoSingle.
     */
    public GroupInfo getGroupInfo(String ownerId, String groupId) {
        if (Validators.isEmpty(groupId) || Validators.isEmpty(ownerId)) {
            return null;
        }
        
        SqlCreator creator = new SqlCreator(FIND_GROUP_INFO, false);
        creator.and("owner_id = ?", ownerId, true);
        creator.and("group_id = ?", groupId, true);
        
        return this.query(creator.getSQL(), creator.getArgs(), groupInfoSingle);
    }
    
    public void modifyTopTime(String ownerId, String groupId, long topTime){
    	if (Validators.isEmpty(ownerId) || Validators.isEmpty(groupId)) {
            return;
        }
        
        this.update(UPDATE_TOP_TIME, new Object[]{topTime, groupId, ownerId});
    }
    
    /**
     * Only groupId is checked, so groupName is passed to the update as given.
     */
    public void updateGroupName(String groupName, String groupId) {
        if(Validators.isEmpty(groupId)) {
            return;
        }
        
        this.update(UPDATE_GROUP_NAME, new Object[]{groupName, groupId});
    }
    
    public void updateGroupBrief(String groupBrief, String groupId) {
        if(Validators.isEmpty(groupId)) {
            return;
        }
        
        this.update(UPDATE_GROUP_BRIEF, new Object[]{groupBrief, groupId});
    }
    
    /**
     * Both the new creator and the group id must be non-empty, unlike the name and brief updates,
     * which check only the group id.
     */
    public void changeCreator(String newCreator, String groupId) {
        if(Validators.isEmpty(newCreator) || Validators.isEmpty(groupId)) {
            return;
        }
        
        this.update(UPDATE_GROUP_CREATOR, new Object[]{newCreator, groupId});
    }
}
