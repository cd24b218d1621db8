/*
 * Supplies the SDK's DAOs with one shared writable SQLite database, opened through a single static
 * helper built lazily from the application context. The helper creates every table in SCHEMA the
 * first time the database file is made, and after that the existing file is used as it is.
 * Subclasses get their connection through getDatabase, and they all share the same helper.
 */
package com.selmelia.jyt.tool.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.jyt.tool.JytApplication;

/**
 * Base of the SDK's DAOs. They work on the SDK's own database "jyt_sdk", apart from the app's
 * database, so an app using the SDK keeps its own schema.
 */
public class MsgBasicDao extends BasicDao2 {

    private static final String DB_NAME = "jyt_sdk";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on open. onCreate runs only when
     * no database file exists, so a table added to SCHEMA reaches only new installs.
     */
    private static final int DB_VERSION = 1;

    /**
     * onCreate runs these in order. The index on content_msg comes after its table, because an
     * index needs its table to exist.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE content_channel (owner_id TEXT, channel_id INTEGER, channel_code INTEGER, channel_name TEXT,"
                    + " channel_icon TEXT, display_order INTEGER)",
            "CREATE TABLE content_tag (owner_id TEXT, tag_code TEXT, tag_value TEXT, display_order INTEGER)",
            "CREATE TABLE content_channel_tag (owner_id TEXT, channel_id INTEGER, tag_code TEXT)",
            "CREATE TABLE content_msg (owner_id TEXT, msg_id TEXT, external_msg_id TEXT, send_obj_id TEXT,"
                    + " send_obj_type INTEGER, receive_id TEXT, send_name TEXT, send_time INTEGER, audit_type INTEGER,"
                    + " audit_status INTEGER, chat_id TEXT, is_out INTEGER, ext_json TEXT, chat_type INTEGER)",
            "CREATE INDEX idx_content_msg ON content_msg (owner_id, msg_id)",
            "CREATE TABLE content_msg_tag (owner_id TEXT, msg_id TEXT, tag_code TEXT)",
            "CREATE TABLE chat_category (jyt_id TEXT, id TEXT, channel_code INTEGER, tag_code TEXT, avatar TEXT,"
                    + " title TEXT, content TEXT, creation_time INTEGER, send_status INTEGER, unread_num INTEGER,"
                    + " unread_state INTEGER, top_time INTEGER)",
            "CREATE TABLE jyt_user (open_api TEXT, app_user_id TEXT, jyt_id TEXT)",
            "CREATE TABLE jyt_group_info (owner_id TEXT, group_id TEXT, group_type INTEGER, group_name TEXT,"
                    + " group_icon TEXT, creator_id TEXT, group_brief TEXT, member_num INTEGER, member_hash TEXT,"
                    + " creation_time TEXT, top_time INTEGER)",
            "CREATE TABLE jyt_group_member (group_id TEXT, user_id TEXT, app_user_id TEXT, name TEXT, pin_yin TEXT,"
                    + " user_icon TEXT, creation_time TEXT)",
            "CREATE TABLE etoh_user (jyt_user_id TEXT, name TEXT, pin_yin TEXT, head_icon TEXT, update_time TEXT)"
    };

    private static Helper helper;

    @Override
    protected SQLiteDatabase getDatabase() {
        // Locked on the class, so two threads opening at the same time build one helper, not two.
        synchronized (MsgBasicDao.class) {
            if (helper == null) {
                helper = new Helper(JytApplication.getContext());
            }
        }
        // The helper caches the opened database, so later calls return the same connection.
        return helper.getWritableDatabase();
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
