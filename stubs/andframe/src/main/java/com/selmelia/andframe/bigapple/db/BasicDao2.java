// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the DAOs: SQL with ? arguments on the database of {@link DBHelper}. Batches run in one
 * transaction. A mapper's java.sql.SQLException comes out as android.database.SQLException.
 */
public class BasicDao2 {

    private static final String TAG = "BasicDao2";

    /** Logs each statement and its arguments. */
    public static boolean DEBUG = false;

    /** The database the DAO works on. */
    protected SQLiteDatabase getDatabase() {
        return DBHelper.getInstance().getWritableDatabase();
    }

    private static void log(String sql, Object args) {
        if (DEBUG) {
            Log.d(TAG, sql + " " + (args instanceof Object[] ? Arrays.toString((Object[]) args) : args));
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        log("INSERT INTO " + table, values);
        return getDatabase().insert(table, nullColumnHack, values);
    }

    public void insertBatch(String table, String nullColumnHack, List<ContentValues> valuesList) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (ContentValues values : valuesList) {
                log("INSERT INTO " + table, values);
                db.insert(table, nullColumnHack, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        log("UPDATE " + table + " " + values + " WHERE " + whereClause, whereArgs);
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    /** Runs one statement that returns no rows (UPDATE, DELETE, ...). */
    public void update(String sql, Object[] bindArgs) {
        log(sql, bindArgs);
        if (bindArgs == null) {
            getDatabase().execSQL(sql);
        } else {
            getDatabase().execSQL(sql, bindArgs);
        }
    }

    public void updateBatch(String table, List<ContentValues> valuesList, String whereClause, List<String[]> whereArgsList) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < valuesList.size(); i++) {
                log("UPDATE " + table + " " + valuesList.get(i) + " WHERE " + whereClause, whereArgsList.get(i));
                db.update(table, valuesList.get(i), whereClause, whereArgsList.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateBatch(String sql, List<Object[]> bindArgsList) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Object[] bindArgs : bindArgsList) {
                log(sql, bindArgs);
                db.execSQL(sql, bindArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** A null whereClause deletes every row. */
    public int delete(String table, String whereClause, String[] whereArgs) {
        log("DELETE FROM " + table + " WHERE " + whereClause, whereArgs);
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    public void deleteBatch(String table, String whereClause, List<String[]> whereArgsList) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (String[] whereArgs : whereArgsList) {
                log("DELETE FROM " + table + " WHERE " + whereClause, whereArgs);
                db.delete(table, whereClause, whereArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Every row, mapped; an empty (mutable) list when there is none. */
    public <T> List<T> query(String sql, String[] args, MultiRowMapper<T> mapper) {
        Cursor cursor = rawQuery(sql, args);
        try {
            List<T> list = new ArrayList<T>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(mapper.mapRow(cursor, cursor.getPosition()));
            }
            return list;
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            cursor.close();
        }
    }

    /** The first row, mapped; null when there is none. */
    public <T> T query(String sql, String[] args, SingleRowMapper<T> mapper) {
        Cursor cursor = rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            cursor.close();
        }
    }

    /** One entry per row, in row order. */
    public <K, V> Map<K, V> query(String sql, String[] args, MapRowMapper<K, V> mapper) {
        Cursor cursor = rawQuery(sql, args);
        try {
            Map<K, V> map = new LinkedHashMap<K, V>();
            while (cursor.moveToNext()) {
                map.put(mapper.mapRowKey(cursor, cursor.getPosition()), mapper.mapRowValue(cursor, cursor.getPosition()));
            }
            return map;
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs sqlHead + "(?, ?, ...)" + sqlTail with one ? per inArgs element, the arguments bound
     * as headArgs then inArgs.
     */
    public <T> List<T> queryForInSQL(String sqlHead, String[] headArgs, String[] inArgs, String sqlTail, MultiRowMapper<T> mapper) {
        StringBuilder sql = new StringBuilder(sqlHead).append('(');
        List<String> args = new ArrayList<String>();
        if (headArgs != null) {
            args.addAll(Arrays.asList(headArgs));
        }
        for (int i = 0; i < inArgs.length; i++) {
            sql.append(i == 0 ? "?" : ", ?");
            args.add(inArgs[i]);
        }
        sql.append(')');
        if (sqlTail != null) {
            sql.append(sqlTail);
        }
        return query(sql.toString(), args.toArray(new String[args.size()]), mapper);
    }

    private Cursor rawQuery(String sql, String[] args) {
        log(sql, args);
        return getDatabase().rawQuery(sql, args);
    }
}
