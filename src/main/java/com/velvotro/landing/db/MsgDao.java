/*
 * Stores and reads cached content messages in the content_msg table, joined with content_msg_tag
 * to pick messages by tag code. List methods append a tag subquery to FIND_MSG and map rows
 * through MMultiRowMapper or a smaller inline mapper. Write methods insert, update or batch-delete
 * rows keyed by owner_id, user_type and msg_id. getContents and getContentsCount use the same
 * filters, so the count matches the pages listed. deleteClazzUnAuditMsg first turns external ids
 * into msg_id values, then removes both the message rows and their classAudit tag rows.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvotro.landing.entity.ClazzAudit;
import com.velvotro.landing.entity.ContentItem;
import com.velvotro.landing.entity.ContentMsg;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsgDao extends BasicDao2 {

    /**
     * Base query that the methods here extend; callers append an alias, join and WHERE clause
     * right after it, so it must stay a bare SELECT.
     */
    public static final String FIND_MSG = "SELECT * FROM content_msg";

    /**
     * Rows per page in the LIMIT clauses of getContents and getAssistantMsgList.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Pages messages whose tags belong to the owner's channel tags; pageNum is one-based, with 0
     * treated as the first page. showAll drops the channel_id filter. An empty ownerId returns an
     * empty list without querying.
     */
    public List<ContentItem> getContents(String ownerId, int userType, boolean showAll, String userRole, int pageNum) {
        if (Validators.isEmpty(ownerId)) {
            return Collections.emptyList();
        }
        int minPageNum = pageNum == 0 ? 1 : pageNum;
        // Offset is (page - 1) * PAGE_SIZE: pageNum 0 or 1 gives LIMIT 0,10, pageNum 3 gives LIMIT
        // 20,10.
        String limit = " LIMIT " + (minPageNum - 1) * PAGE_SIZE + "," + PAGE_SIZE;
        // The mt subquery groups by msg_id and keeps min(tag_code), so a message with several
        // matching tags joins once and reports the smallest code. userRole is matched against
        // channel_id.
        String sql = FIND_MSG + " m ,(SELECT msg_id,min(tag_code) tag_code FROM content_msg_tag " +
                "WHERE tag_code IN (SELECT tag_code FROM content_channel_tag WHERE owner_id = ? AND user_type = ? AND channel_id = ?)" +
                " GROUP BY msg_id) mt WHERE m.msg_id = mt.msg_id AND owner_id = ? AND user_type = ? ORDER BY send_time DESC" + limit;
        // Argument order follows the placeholders: owner_id, user_type and channel_id for the
        // inner channel-tag lookup, then owner_id and user_type for the outer filter.
        String[] args = new String[]{ownerId, String.valueOf(userType), userRole, ownerId, String.valueOf(userType)};
        if (showAll) {
            sql = FIND_MSG + " m ,(SELECT msg_id,min(tag_code) tag_code FROM content_msg_tag" +
                    " WHERE tag_code IN (SELECT tag_code FROM content_channel_tag WHERE owner_id = ? AND user_type = ?)" +
                    " GROUP BY msg_id) mt WHERE m.msg_id = mt.msg_id AND owner_id = ? AND user_type = ? ORDER BY send_time DESC" + limit;
            // Without the channel_id placeholder the array has four entries; SQL and arguments
            // must change together.
            args = new String[]{ownerId, String.valueOf(userType), ownerId, String.valueOf(userType)};
        }
        // Only tag_code, send_time and ext_json are copied into each ContentItem.
        return query(sql, args, new MultiRowMapper<ContentItem>() {
            @Override
            public ContentItem mapRow(Cursor cursor, int rowNum) throws SQLException {
                ContentItem contentItem = new ContentItem();
                contentItem.setTagCode(cursor.getString(cursor.getColumnIndex("tag_code")));
                contentItem.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
                contentItem.setExtJson(cursor.getString(cursor.getColumnIndex("ext_json")));
                return contentItem;
            }
        });
    }

    /**
     * Pages messages tagged 'assistant'. Unlike getContents, pageNum is zero-based here: 0 gives
     * LIMIT 0,10 and 2 gives LIMIT 20,10.
     */
    public List<ContentMsg> getAssistantMsgList(String ownerId, int userType, int pageNum) {
        if (Validators.isEmpty(ownerId)) {
            return Collections.emptyList();
        }
        String sql = FIND_MSG + " m, (SELECT * FROM content_msg_tag WHERE tag_code = 'assistant') mt WHERE m.msg_id = mt.msg_id AND owner_id = ? AND user_type = ? ORDER BY send_time DESC LIMIT "
                + pageNum * PAGE_SIZE + "," + PAGE_SIZE;
        String[] args = new String[]{ownerId, String.valueOf(userType)};
        return query(sql, args, new MMultiRowMapper());
    }

    /**
     * Returns every classAudit-tagged message with the given audit_type, newest first, with no
     * paging.
     */
    public List<ContentMsg> getClazzAuditMsgList(String ownerId, int userType, int auditType) {
        if (Validators.isEmpty(ownerId)) {
            return Collections.emptyList();
        }
        String sql = FIND_MSG + " m, (SELECT * FROM content_msg_tag WHERE tag_code = 'classAudit') mt " +
                "WHERE m.msg_id = mt.msg_id AND owner_id = ? AND user_type = ? AND audit_type = ? ORDER BY send_time DESC";
        String[] args = new String[]{ownerId, String.valueOf(userType), String.valueOf(auditType)};
        return query(sql, args, new MMultiRowMapper());
    }

    /**
     * Deletes classAudit messages with audit_type 0 whose external_msg_id is in applyIdList,
     * together with their classAudit tag rows. Does nothing for an empty ownerId or list.
     */
    public void deleteClazzUnAuditMsg(final String ownerId, int userType, List<String> applyIdList) {
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(applyIdList)) {
            return;
        }
        List<String> argList = new ArrayList<>();
        argList.add(ownerId);
        argList.add(String.valueOf(userType));
        // audit_type 0 picks the messages not yet audited; these three values fill the first three
        // placeholders, ahead of the apply ids.
        argList.add(String.valueOf(0));
        // apply ids are bound as parameters, one placeholder each
        StringBuilder placeholders = new StringBuilder();
        for (String applyId : applyIdList) {
            if (applyId == null) {
                continue;
            }
            placeholders.append(placeholders.length() == 0 ? "?" : ",?");
            argList.add(applyId);
        }
        // Every id was null, so nothing can match; returning here also avoids building an empty IN
        // () list.
        if (placeholders.length() == 0) {
            return;
        }
        String sql = FIND_MSG + " m, (SELECT * FROM content_msg_tag WHERE tag_code = 'classAudit') mt " +
                "WHERE m.msg_id = mt.msg_id AND owner_id = ? AND user_type = ? AND audit_type = ? AND m.external_msg_id IN " + "(" + placeholders + ")";
        String[] args = argList.toArray(new String[0]);
        // External ids are turned into local msg_id values because both delete statements key on
        // msg_id.
        List<String> list = query(sql, args, new MultiRowMapper<String>() {
            @Override
            public String mapRow(Cursor cursor, int rowNum) throws SQLException {
                return cursor.getString(cursor.getColumnIndex("msg_id"));
            }
        });
        if (Validators.isEmpty(list)) {
            return;
        }
        String[] msgIds = list.toArray(new String[]{});
        List<String[]> deleteContentMsg = new ArrayList<>();
        List<String[]> deleteMsgTag = new ArrayList<>();
        // Each msgId gives one argument row per table: owner, type and id for content_msg, and id
        // alone for content_msg_tag.
        for (String msgId : msgIds) {
            deleteContentMsg.add(new String[]{ownerId, String.valueOf(userType), msgId});
            deleteMsgTag.add(new String[]{msgId});
        }
        deleteBatch("content_msg", "owner_id = ? AND user_type = ? AND msg_id = ?", deleteContentMsg);
        // Only the classAudit tag row is removed; other tag rows for the same msg_id stay.
        deleteBatch("content_msg_tag", "tag_code = 'classAudit' AND msg_id = ?", deleteMsgTag);
    }

    /**
     * Marks each listed message as audited (audit_type 1), stores its status and resets send_time,
     * which moves it in send_time ordering. Null entries and entries without a msg id are skipped.
     */
    public void updateAuditTypeAndStatus(String ownerId, int userType, List<ClazzAudit> msgAuditList) {
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(msgAuditList)) {
            return;
        }
        String sql = "UPDATE content_msg SET audit_type = 1,audit_status = ?,send_time = ? WHERE owner_id = ? AND user_type = ? AND msg_id = ?";
        // Taken once before the loop, so every row in the batch gets the same send_time.
        long time = System.currentTimeMillis();
        List<Object[]> updateList = new ArrayList<>();
        Object[] array;
        for (ClazzAudit audit : msgAuditList) {
            if (audit == null || Validators.isEmpty(audit.getMsgId())) {
                continue;
            }
            // Element order must follow the placeholders: audit_status, send_time, owner_id,
            // user_type, msg_id.
            array = new Object[]{audit.getStatus(), time, ownerId, userType, audit.getMsgId()};
            updateList.add(array);
        }
        updateBatch(sql, updateList);
    }

    /**
     * Counts the rows getContents pages through, with the same two filter variants and argument
     * orders but no ORDER BY or LIMIT. An empty ownerId returns 0.
     */
    public int getContentsCount(String ownerId, int userType, boolean showAll, String userRole) {
        if (Validators.isEmpty(ownerId)) {
            return 0;
        }
        String sql = "SELECT COUNT(*) num FROM content_msg m ,(SELECT msg_id,min(tag_code) tag_code FROM content_msg_tag " +
                "WHERE tag_code IN (SELECT tag_code FROM content_channel_tag WHERE owner_id = ? AND user_type = ? AND channel_id = ?)" +
                " GROUP BY msg_id) mt WHERE m.msg_id = mt.msg_id AND owner_id = ? AND user_type = ?";
        String[] args = new String[]{ownerId, String.valueOf(userType), userRole, ownerId, String.valueOf(userType)};
        if (showAll) {
            sql = "SELECT COUNT(*) num FROM content_msg m ,(SELECT msg_id,min(tag_code) tag_code FROM content_msg_tag" +
                    " WHERE tag_code IN (SELECT tag_code FROM content_channel_tag WHERE owner_id = ? AND user_type = ?)" +
                    " GROUP BY msg_id) mt WHERE m.msg_id = mt.msg_id AND owner_id = ? AND user_type = ?";
            args = new String[]{ownerId, String.valueOf(userType), ownerId, String.valueOf(userType)};
        }
        return query(sql, args, new SingleRowMapper<Integer>() {
            @Override
            public Integer mapRow(Cursor cursor) throws SQLException {
                return cursor.getInt(cursor.getColumnIndex("num"));
            }
        });
    }

    public ContentMsg getMsgSingle(String ownerId, int userType, String msgId) {
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(msgId)) {
            return null;
        }
        SqlCreator sc = new SqlCreator(FIND_MSG, false);
        sc.and("owner_id = ?", ownerId, true);
        sc.and("user_type = ?", String.valueOf(userType), true);
        sc.and("msg_id = ?", msgId, true);
        return query(sc.getSQL(), sc.getArgs(), new SSingleRowMapper());
    }

    /**
     * Upserts by looking for an existing row first. An inserted row takes owner_id and user_type
     * from msg itself, not from the parameters.
     */
    public void addOrUpdateMsg(String ownerId, int userType, ContentMsg msg) {
        if (Validators.isEmpty(ownerId) || msg == null) {
            return;
        }
        ContentMsg contentMsg = getMsgSingle(ownerId, userType, msg.getMsgId());
        if (contentMsg == null) {
            insert("content_msg", null, msg.toContentValues());
            return;
        }
        // Key columns are dropped so the update rewrites only the other columns; the WHERE clause
        // uses the parameters.
        ContentValues values = msg.toContentValues();
        values.remove("owner_id");
        values.remove("user_type");
        values.remove("msg_id");
        update("content_msg", values, "owner_id = ? AND user_type = ? AND msg_id = ?", new String[]{ownerId, String.valueOf(userType), msg.getMsgId()});
    }

    /**
     * Maps the full content_msg column set into a ContentMsg for the list queries and, through
     * SSingleRowMapper, for getMsgSingle.
     */
    private class MMultiRowMapper implements MultiRowMapper<ContentMsg> {

        @Override
        public ContentMsg mapRow(Cursor cursor, int rowNum) throws SQLException {
            ContentMsg msg = new ContentMsg();
            msg.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
            msg.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
            msg.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
            msg.setExternalMsgId(cursor.getString(cursor.getColumnIndex("external_msg_id")));
            msg.setSendName(cursor.getString(cursor.getColumnIndex("send_name")));
            msg.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
            msg.setSendObjId(cursor.getString(cursor.getColumnIndex("send_obj_id")));
            msg.setSendObjType(cursor.getInt(cursor.getColumnIndex("send_obj_type")));
            msg.setAuditType(cursor.getInt(cursor.getColumnIndex("audit_type")));
            msg.setAuditStatus(cursor.getInt(cursor.getColumnIndex("audit_status")));
            msg.setExtJson(cursor.getString(cursor.getColumnIndex("ext_json")));
            return msg;
        }
    }

    private class SSingleRowMapper implements SingleRowMapper<ContentMsg> {

        @Override
        public ContentMsg mapRow(Cursor cursor) throws SQLException {
            // Delegates so single and list lookups map columns the same way; rowNum is not read by
            // that mapper, so 0 is passed.
            return new MMultiRowMapper().mapRow(cursor, 0);
        }
    }
}
