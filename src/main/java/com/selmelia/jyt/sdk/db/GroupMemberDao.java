/*
 * Keeps each group's member list in the jyt_group_member table, where rows are addressed by
 * group_id and, for single deletes, user_id. deleteAndInsertBatch replaces the list wholesale by
 * clearing the group's rows before inserting, and chosen users can be removed in one batch. Reads
 * map every column through one mapper, which the single-row mapper reuses with row number 0.
 */
package com.selmelia.jyt.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.entity.GroupMember;
import com.selmelia.jyt.tool.db.MsgBasicDao;
import com.selmelia.jyt.tool.utils.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群成员对象的数据库访问类
 */
public class GroupMemberDao extends MsgBasicDao {
    private static final String FIND_MEMBER = "SELECT * FROM jyt_group_member";
    
    /**
     * Builds a GroupMember from the current row by column name; creation_time is text parsed by
     * DateUtils.string2DateTime, and rowNum is not read.
     */
    private MultiRowMapper<GroupMember> memberMulti = new MultiRowMapper<GroupMember>() {

        @Override
        public GroupMember mapRow(Cursor cursor, int rowNum) throws SQLException {
            GroupMember member = new GroupMember();
            member.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            member.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            member.setAppUserId(cursor.getString(cursor.getColumnIndex("app_user_id")));
            member.setName(cursor.getString(cursor.getColumnIndex("name")));
            member.setPinYin(cursor.getString(cursor.getColumnIndex("pin_yin")));
            member.setUserIcon(cursor.getString(cursor.getColumnIndex("user_icon")));
            member.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
            return member;
        }
    };
    
    private SingleRowMapper<GroupMember> memberSingle = new SingleRowMapper<GroupMember>() {

        @Override
        public GroupMember mapRow(Cursor cursor) throws SQLException {
            return memberMulti.mapRow(cursor, 0);
        }
    };
    
    /**
     * Removes every member row of the group.
     */
    public void deleteMember(String groupId) {
        if(Validators.isEmpty(groupId)) {
            return;
        }
        
        this.delete("jyt_group_member", "group_id = ?", new String[]{groupId});
    }
    
    /**
     * Deletes each listed user from the group in one batch, pairing groupId with each user id in
     * the order of the where clause.
     */
    public void deleteOneMember(String groupId, List<String> users) {
        if(Validators.isEmpty(groupId)) {
            return;
        }
        
        List<String[]> argsArrs = new ArrayList<String[]>();
        for (String user : users) {
            argsArrs.add(new String[]{groupId, user});
        }
        
        this.deleteBatch("jyt_group_member", "group_id = ? AND user_id = ?", argsArrs);
    }
    
    /**
     * An empty groupId returns an empty list without querying.
     */
    public List<GroupMember> getGroupMembers(String groupId) {
        if(Validators.isEmpty(groupId)) {
            return Collections.emptyList();
        }
        
        SqlCreator sqlCreator = new SqlCreator(FIND_MEMBER, false);
        sqlCreator.and("group_id = ?", groupId, true);
        
        return this.query(sqlCreator.getSQL(), sqlCreator.getArgs(), memberMulti);
    }
    

    /**
     * Replaces the group's members: old rows are deleted even when members is empty, so an empty
     * list clears the group. Null entries are skipped, and no insert runs if nothing is left.
     */
    public void deleteAndInsertBatch(String groupId, List<GroupMember> members) {
        if(Validators.isEmpty(groupId)) {
            return;
        }
        
        this.deleteMember(groupId);
        if(Validators.isEmpty(members)) {
            return;
        }
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (GroupMember member : members) {
            if(member == null) {
                continue;
            }
            
            ContentValues values = member.toContentValues();
            valuesList.add(values);
        }
        
        if(!Validators.isEmpty(valuesList)) {
            this.insertBatch("jyt_group_member", null, valuesList);
        }
    }
}
