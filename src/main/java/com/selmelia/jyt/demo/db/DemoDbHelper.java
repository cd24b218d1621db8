/*
 * Opens the demo's SQLite database through a single static helper. init builds the helper from a
 * name and a version, and MsgSessionDao reaches it through getInstance. The msg_session table is
 * created on first open.
 */
package com.selmelia.jyt.demo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The demo app's own database (the SDK keeps its tables in a database of its own).
 */
public class DemoDbHelper extends SQLiteOpenHelper {

    /**
     * null until init runs; getInstance returns it as it is.
     */
    private static DemoDbHelper instance;

    private DemoDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public static synchronized void init(int version, String name, Context context) {
        // Each call replaces the instance, and the application context keeps an Activity from
        // being held statically.
        instance = new DemoDbHelper(context.getApplicationContext(), name, version);
    }

    static synchronized DemoDbHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database is first created.
        db.execSQL("CREATE TABLE msg_session (owner_id TEXT, session_id INTEGER, content TEXT, modify_time TEXT,"
                + " unread_state INTEGER, unread_num INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
