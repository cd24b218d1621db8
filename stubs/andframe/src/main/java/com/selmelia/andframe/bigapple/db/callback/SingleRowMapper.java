// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/** Maps the first row of a query. */
public interface SingleRowMapper<T> {
    T mapRow(Cursor cursor) throws SQLException;
}
