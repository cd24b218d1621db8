/*
 * Stores chat_category rows, each identified by the triple jyt_id, id and tag_code, and serves the
 * category list, unread counts and pin time for them. add looks the triple up with getChatCategory
 * before inserting, so a category is inserted only once. Writes go through MsgBasicDao's insert,
 * update and delete with bound arguments. add, modifyCategory and getUnreadNum are synchronized on
 * the DAO instance that DBManager shares, so the check-then-insert in add cannot interleave with
 * another of those calls.
 */
package com.selmelia.jyt.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.entity.ChatCategory;
import com.selmelia.jyt.tool.db.MsgBasicDao;

import java.sql.SQLException;
import java.util.List;

public class ChatCategoryDao extends MsgBasicDao {

    private static final String FIND_CHAT_CATEGORY = "SELECT * FROM chat_category";
    private static final String UPDATE_TOP_TIME = "UPDATE chat_category SET top_time = ? WHERE jyt_id = ? AND id = ? AND tag_code = ?";

    private static final String COUNT_UNREAD_NUM = "SELECT SUM(unread_num) sum FROM chat_category WHERE jyt_id = ?";

    /**
     * Returns false for an empty jyt id, a null category, an empty id or tag code, or a triple
     * that already exists. It returns true after calling insert, whose outcome is not checked
     * here.
     */
    public synchronized boolean add(String jytId, ChatCategory chatCategory) {
        if (Validators.isEmpty(jytId) || chatCategory == null) {
            return false;
        }
        
        String id = chatCategory.getId();
        if (Validators.isEmpty(id)) {
            return false;
        }
        
        String tagCode = chatCategory.getTagCode();
        if (Validators.isEmpty(tagCode)) {
            return false;
        }
        
        // The existence check and the insert run under the same lock; without synchronized, two
        // callers could both see no row and insert twice.
        ChatCategory dbChatCategory = getChatCategory(jytId, id, tagCode);
        if (dbChatCategory != null) {
            return false;
        }
        
        insert("chat_category", null, chatCategory.toContentValues());
        return true;
    }
    
    /**
     * Updates only the columns present in values, for the one row matching the triple. Null or
     * empty values returns without any update.
     */
    public synchronized void modifyCategory(String jytId, String id, String tagCode, ContentValues values) {
        if (Validators.isEmpty(jytId) || Validators.isEmpty(id) || Validators.isEmpty(tagCode) || values == null || values.size() == 0) {
            return;
        }
        update("chat_category", values, "jyt_id = ? AND id = ? AND tag_code = ?", new String[] {
                jytId, id, tagCode});
    }

    public ChatCategory getChatCategory(String jytId, String id, String tagCode) {
        if (Validators.isEmpty(jytId) || Validators.isEmpty(id) || Validators.isEmpty(tagCode)) {
            return null;
        }
        
        SqlCreator sqlCreator = new SqlCreator(FIND_CHAT_CATEGORY, false);
        sqlCreator.and("jyt_id = ?", jytId, true);
        sqlCreator.and("id = ?", id, true);
        sqlCreator.and("tag_code = ?", tagCode, true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SSingleRowMapper());
    }

    /**
     * Unlike the other lookups, an empty jyt id returns null rather than an empty list. Rows are
     * ordered by top_time descending, then creation_time descending, so larger pin times come
     * first and ties fall back to newest first.
     */
    public List<ChatCategory> getCategorys(String jytId) {
        if (Validators.isEmpty(jytId)) {
            return null;
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_CHAT_CATEGORY, false);
        sqlCreator.and("jyt_id = ?", jytId, true);
        sqlCreator.orderByDesc("top_time");
        sqlCreator.orderByDesc("creation_time");

        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MMultiRowMapper());
    }

    /**
     * Returns the stored unread_num for one category, or 0 when the key is incomplete or no row is
     * found.
     */
    public synchronized int getUnreadNum(String jytId, String id, String tagCode) {
        if (Validators.isEmpty(jytId) || Validators.isEmpty(id) || Validators.isEmpty(tagCode)) {
            return 0;
        }
        ChatCategory dbChatCategory = getChatCategory(jytId, id, tagCode);
        if (dbChatCategory != null) {
            return dbChatCategory.getUnReadNum();
        }
        
        return 0;
    }
    
    /**
     * Sums unread_num across all of the user's categories in SQL; the alias sum is the column the
     * mapper reads back.
     */
    public int getUnreadNums(String jytId) {
        if (Validators.isEmpty(jytId)) {
            return 0;
        }
        int sum = query(COUNT_UNREAD_NUM, new String[] {jytId}, new SingleRowMapper<Integer>() {

            @Override
            public Integer mapRow(Cursor cursor) throws SQLException {
                return cursor.getInt(cursor.getColumnIndex("sum"));
            }
        });
        return sum;
    }

    public void modifyTopTime(String jytId, String id, String tagCode, long topTime) {
        if(Validators.isEmpty(jytId) || Validators.isEmpty(id) || Validators.isEmpty(tagCode)) {
            return;
        }
        
        // Argument order follows UPDATE_TOP_TIME's placeholders: top_time first, then the three
        // key parts.
        update(UPDATE_TOP_TIME, new Object[] {topTime, jytId, id, tagCode});
    }

    public void deleteCategory(String jytId, String id, String tagCode) {
        if (Validators.isEmpty(jytId) || Validators.isEmpty(id) || Validators.isEmpty(tagCode)) {
            return;
        }
        delete("chat_category", "jyt_id = ? AND id = ? AND tag_code = ?", new String[] { jytId, id, tagCode });
    }

    private class SSingleRowMapper implements SingleRowMapper<ChatCategory> {
        @Override
        public ChatCategory mapRow(Cursor cursor) throws SQLException {
            return new MMultiRowMapper().mapRow(cursor, 0);
        }
    }

    /**
     * Maps each chat_category column to the entity. The title column feeds setName, and the same
     * mapper backs SSingleRowMapper with row number 0.
     */
    private class MMultiRowMapper implements MultiRowMapper<ChatCategory> {

        @Override
        public ChatCategory mapRow(Cursor cursor, int rowNum) throws SQLException {
            ChatCategory chatCategory = new ChatCategory();
            chatCategory.setJytId(cursor.getString(cursor.getColumnIndex("jyt_id")));
            chatCategory.setId(cursor.getString(cursor.getColumnIndex("id")));
            chatCategory.setChannelCode(cursor.getInt(cursor.getColumnIndex("channel_code")));
            chatCategory.setTagCode(cursor.getString(cursor.getColumnIndex("tag_code")));
            chatCategory.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            chatCategory.setName(cursor.getString(cursor.getColumnIndex("title")));
            chatCategory.setContent(cursor.getString(cursor.getColumnIndex("content")));
            chatCategory.setTime(cursor.getLong(cursor.getColumnIndex("creation_time")));
            chatCategory.setUnReadNum(cursor.getInt(cursor.getColumnIndex("unread_num")));
            chatCategory.setUnReadStatus(cursor.getInt(cursor.getColumnIndex("unread_state")));
            chatCategory.setSendStatus(cursor.getInt(cursor.getColumnIndex("send_status")));
            chatCategory.setTopTime(cursor.getLong(cursor.getColumnIndex("top_time")));
            return chatCategory;
        }
    }

}
