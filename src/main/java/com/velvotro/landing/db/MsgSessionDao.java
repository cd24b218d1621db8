/*
 * Keeps per-owner message sessions in the msg_session table, looked up by owner_id, user_type and
 * session_type, with session_id added to the key for updates. Reads build SqlCreator queries and
 * map rows with the shared sessionMul mapper. addSession checks for an existing row first, so
 * repeated calls do not duplicate a session type. modify_time is stored as a string written by
 * DateUtils.date2String and parsed with DateUtils.string2DateTime, so both must use the same
 * format.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvotro.landing.entity.MsgSession;
import com.velvotro.landing.utils.DateUtils;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

// 消息会话数据库操作
public class MsgSessionDao extends BasicDao2 {

    private static final String FIND_SESSION = "SELECT * FROM msg_session";

    /**
     * Maps one msg_session row to a MsgSession; owner_id and session_id are read as long, matching
     * the long ids the query methods take.
     */
    private MultiRowMapper<MsgSession> sessionMul = new MultiRowMapper<MsgSession>() {

        @Override
        public MsgSession mapRow(Cursor cursor, int i) throws SQLException {
            MsgSession session = new MsgSession();
            session.setOwnerId(cursor.getLong(cursor.getColumnIndex("owner_id")));
            session.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
            session.setSessionId(cursor.getLong(cursor.getColumnIndex("session_id")));
            session.setSessionType(cursor.getInt(cursor.getColumnIndex("session_type")));
            session.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            session.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            session.setContent(cursor.getString(cursor.getColumnIndex("content")));
            session.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor
                    .getColumnIndex("modify_time"))));
            session.setTopTime(cursor.getLong(cursor.getColumnIndex("top_time")));
            session.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
            session.setUnreadState(cursor.getInt(cursor.getColumnIndex("unread_state")));
            session.setUnreadNum(cursor.getInt(cursor.getColumnIndex("unread_num")));
            return session;
        }
    };

    /**
     * Reads the sessionMul field each time a row is mapped, so single lookups map columns exactly
     * like list lookups.
     */
    private SingleRowMapper<MsgSession> sessionSingle = new SingleRowMapper<MsgSession>() {

        @Override
        public MsgSession mapRow(Cursor cursor) throws SQLException {
            return sessionMul.mapRow(cursor, 0);
        }
    };

    /**
     * Returns every session of the owner; ownerId 0 or an ownerType below 1 gives an empty list
     * without querying.
     */
    public List<MsgSession> getAllSessions(long ownerId, int ownerType) {
        if (ownerId == 0 || ownerType < 1) {
            return Collections.emptyList();
        }
        SqlCreator sc = new SqlCreator(FIND_SESSION, false);
        sc.and("owner_id = ?", String.valueOf(ownerId), true);
        sc.and("user_type = ?", String.valueOf(ownerType), true);
        return query(sc.getSQL(), sc.getArgs(), sessionMul);
    }

    /**
     * Looks up the session of one type; ownerId 0 returns null without querying.
     */
    public MsgSession getSingleSession(long ownerId, int ownerType, int sessionType) {
        if (ownerId == 0) {
            return null;
        }
        SqlCreator sc = new SqlCreator(FIND_SESSION, false);
        sc.and("owner_id = ?", String.valueOf(ownerId), true);
        sc.and("user_type = ?", String.valueOf(ownerType), true);
        sc.and("session_type = ?", String.valueOf(sessionType), true);
        return query(sc.getSQL(), sc.getArgs(), sessionSingle);
    }

    /**
     * Reads only unread_num for one session type; when no row comes back the null result becomes
     * 0, as does ownerId 0.
     */
    public int getUnReadNum(long ownerId, int ownerType, int sessionType) {
        if (ownerId == 0) {
            return 0;
        }
        SqlCreator sc = new SqlCreator("SELECT unread_num FROM msg_session", false);
        sc.and("owner_id = ?", String.valueOf(ownerId), true);
        sc.and("user_type = ?", String.valueOf(ownerType), true);
        sc.and("session_type = ?", String.valueOf(sessionType), true);
        Integer num = query(sc.getSQL(), sc.getArgs(), new SingleRowMapper<Integer>() {
            @Override
            public Integer mapRow(Cursor cursor) throws SQLException {
                return cursor.getInt(cursor.getColumnIndex("unread_num"));
            }
        });
        return num == null ? 0 : num;
    }

    /**
     * Returns true only when a new row was inserted; if a row with the same owner, user type and
     * session type exists it is left unchanged and false is returned. The check ignores
     * session_id.
     */
    public boolean addSession(MsgSession session) {
        if (session == null) {
            return false;
        }
        MsgSession existing = getSingleSession(session.getOwnerId(), session.getUserType(),
                session.getSessionType());
        if (existing == null) {
            insert("msg_session", null, session.toContentValues());
            return true;
        }
        return false;
    }

    /**
     * Sets modify_time to the current time for the session matched by all four key columns;
     * ownerId 0 or sessionId 0 skips the write.
     */
    public void updateModifyTime(long ownerId, int ownerType, int sessionType, long sessionId ) {
        if (ownerId == 0 || sessionId == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("modify_time", DateUtils.date2String(new Date()));
        update("msg_session", values,
                "owner_id = ? AND user_type = ? AND session_type = ? AND session_id = ?",
                new String[] {String.valueOf(ownerId), String.valueOf(ownerType), String.valueOf(sessionType), String.valueOf(sessionId)});
    }

    /**
     * Writes the given columns to the matching session; null or empty values skip the update.
     * Unlike updateModifyTime, sessionId 0 is not rejected and goes into the WHERE clause as is.
     */
    public void updateSession(long ownerId, int ownerType, int sessionType, long sessionId, ContentValues values) {
        if (ownerId == 0 || values == null || values.size() == 0) {
            return;
        }
        update("msg_session", values,
                "owner_id = ? AND user_type = ? AND session_type = ? AND session_id = ?",
                new String[] {String.valueOf(ownerId), String.valueOf(ownerType), String.valueOf(sessionType), String.valueOf(sessionId)});
    }
}
