// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's database, opened through {@link #init}. The schema comes from the app's assets:
 * db/NAME.sql runs when the database is created, db/NAME.V.sql when it is upgraded to version V.
 * Statements end with ";" at the end of a line; lines starting with "--" are comments.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper instance;

    private final Context context;
    private final String name;

    private DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.name = name;
    }

    public static synchronized void init(int version, String name, Context context) {
        instance = new DBHelper(context.getApplicationContext(), name, version);
    }

    static synchronized DBHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DBHelper.init has not been called");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!runScript(db, "db/" + name + ".sql")) {
            throw new IllegalStateException("missing asset db/" + name + ".sql");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int v = oldVersion + 1; v <= newVersion; v++) {
            runScript(db, "db/" + name + "." + v + ".sql");
        }
    }

    /** Runs the asset's statements; false when the asset does not exist. */
    private boolean runScript(SQLiteDatabase db, String asset) {
        String text;
        try {
            InputStream in = context.getAssets().open(asset);
            try {
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                text = scanner.hasNext() ? scanner.next() : "";
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read asset " + asset, e);
        }
        text = text.replaceAll("(?m)^\\s*--.*$", "");
        for (String statement : text.split(";\\s*(\\r?\\n|$)")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
        return true;
    }
}
