/*
 * Replaces the MediaStore provider in tests with an in-memory SQLite table named images, whose
 * columns match the ones add() fills. install() registers it under MediaStore's authority. After
 * that, add() inserts rows through the content resolver. Query, update and delete hand their
 * selections straight to SQLite, so the app can find and remove pictures by file path.
 */
package com.velvotro.landing.account;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * The device's picture index (MediaStore images) the way the app uses it: rows by file path, queried
 * and deleted by selection. Robolectric's own media provider deletes only by row id.
 */
public class DeviceAlbum extends ContentProvider {
    /**
     * Created in onCreate with no file, so the index lives only as long as this provider instance.
     */
    private SQLiteDatabase db;

    /** Installs the index in place of Robolectric's. */
    static void install() {
        Robolectric.setupContentProvider(DeviceAlbum.class, MediaStore.AUTHORITY);
    }

    /** A picture file placed in the album, as the media scanner would index it. */
    static void add(File picture) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picture.getPath());
        // The bucket id is the parent path's hash, so pictures in one folder share a bucket; the
        // table stores it as TEXT.
        row.put(MediaStore.Images.Media.BUCKET_ID, picture.getParent().hashCode());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, picture.getParentFile().getName());
        // The date columns hold seconds, so the milliseconds from lastModified are divided by
        // 1000.
        row.put(MediaStore.Images.Media.DATE_ADDED, picture.lastModified() / 1000);
        row.put(MediaStore.Images.Media.DATE_MODIFIED, picture.lastModified() / 1000);
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Thumbnail queries get an empty cursor with the requested columns, so no thumbnail is
        // ever found.
        if (uri.getPath().contains("thumbnails")) {
            return new MatrixCursor(projection);
        }
        return db.query("images", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every URI writes to the same table, and the new row id is appended to the given URI.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("images", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports image/jpeg, whatever file the row points to.
        return "image/jpeg";
    }
}
