/*
 * Reads the msg_session rows of one owner and turns each into a MsgSession. Both queries extend
 * the same owner filter and share one row mapper. The database comes from DemoDbHelper, which must
 * be initialised first.
 */
package com.selmelia.jyt.demo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.jyt.demo.entity.MsgSession;
import com.selmelia.jyt.tool.utils.DateUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Keeps msg_session rows per owner_id: one row per channel (session_id is the channel id).
 */
public class MsgSessionDao extends BasicDao2 {

    /**
     * The base filter; the other clauses are appended to it, so it must end in a WHERE condition.
     */
    private static final String FIND_SESSION = "SELECT * FROM msg_session WHERE owner_id = ?";

    @Override
    protected SQLiteDatabase getDatabase() {
        return DemoDbHelper.getInstance().getWritableDatabase();
    }

    public List<MsgSession> getAllSessions(String ownerId) {
        // Sorted on the modify_time text in descending order, so the result follows the order of
        // the stored strings.
        return query(FIND_SESSION + " ORDER BY modify_time DESC", new String[] { ownerId }, mapper);
    }

    public MsgSession getSingleSession(String ownerId, long sessionId) {
        // session_id is bound as text; the column's INTEGER affinity makes SQLite compare it as a
        // number.
        return query(FIND_SESSION + " AND session_id = ?", new String[] { ownerId, String.valueOf(sessionId) },
                new SingleRowMapper<MsgSession>() {
                    @Override
                    public MsgSession mapRow(Cursor cursor) throws SQLException {
                        // The shared row mapper is reused for the single row, with row number 0.
                        return mapper.mapRow(cursor, 0);
                    }
                });
    }

    /**
     * An instance field, initialised when the DAO is built, so it exists before either query runs
     * even though it is declared below them.
     */
    private final MultiRowMapper<MsgSession> mapper = new MultiRowMapper<MsgSession>() {

        @Override
        public MsgSession mapRow(Cursor cursor, int rowNum) throws SQLException {
            // Column indexes are looked up by the MsgSession name constants on every row, and
            // DateUtils parses the modify_time string.
            MsgSession session = new MsgSession(cursor.getString(cursor.getColumnIndex(MsgSession.OWNER_ID)),
                    cursor.getLong(cursor.getColumnIndex(MsgSession.SESSION_ID)),
                    cursor.getString(cursor.getColumnIndex(MsgSession.CONTENT)),
                    DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex(MsgSession.MODIFY_TIME))),
                    cursor.getInt(cursor.getColumnIndex(MsgSession.UNREAD_NUM)));
            // unread_state is not a constructor argument, so it is set separately.
            session.setUnreadState(cursor.getInt(cursor.getColumnIndex(MsgSession.UNREAD_STATE)));
            return session;
        }
    };
}
