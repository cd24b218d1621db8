// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/** Maps each row of a query to one map entry. */
public interface MapRowMapper<K, V> {
    K mapRowKey(Cursor cursor, int rowNum) throws SQLException;

    V mapRowValue(Cursor cursor, int rowNum) throws SQLException;
}
