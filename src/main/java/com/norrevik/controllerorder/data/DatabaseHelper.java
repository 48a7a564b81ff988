/*
 * Opens the SQLite database co.db at schema version 1, creating one table, DM_SOURCE. One static
 * helper and cached read and write handles are shared across the process.
 */
package com.norrevik.controllerorder.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getName();
    private static DatabaseHelper instance;
    private static SQLiteDatabase readDb;
    private static SQLiteDatabase writeDb;

    public DatabaseHelper(Context context) {
        super(context, "co.db", null, 1);
    }

    /**
     * Builds the helper from the first caller's context; later contexts are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        Log.i(TAG, "INIT  DATABASE " + instance);
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_SOURCE (SOURCE_ID TEXT PRIMARY KEY  ,ACTIVE INTEGER ,SOURCE_NAME TEXT) ");
    }

    /**
     * Reuses the cached handle unless it is absent or closed. It reads the static instance, so
     * getInstance must have run first; the same holds for getReadableDb.
     */
    public SQLiteDatabase getWritableDb() {
        if (writeDb == null || !writeDb.isOpen()) {
            writeDb = instance.getWritableDatabase();
        }
        return writeDb;
    }

    public SQLiteDatabase getReadableDb() {
        if (readDb == null || !readDb.isOpen()) {
            readDb = instance.getReadableDatabase();
        }
        return readDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "Create All table database " + db);
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade oldVersion = " + oldVersion + " newVersion = " + newVersion);
    }
}
