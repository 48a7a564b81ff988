/*
 * Stores and reads partner sources in the DM_SOURCE table, mapping Partner fields to SOURCE_ID,
 * ACTIVE and SOURCE_NAME. One shared instance takes its read and write handles from DatabaseHelper
 * once, at construction. saveSources upserts a batch in a single transaction and leaves ACTIVE
 * unchanged on existing rows, while updateSource rewrites all three columns. Each method catches
 * exceptions, prints them and returns what it had built.
 */
package com.norrevik.controllerorder.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrevik.controllerorder.model.Partner;
import com.norrevik.controllerorder.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class SourceDao {
    private static String TAG = SourceDao.class.getName();
    private static SourceDao instance;
    private DatabaseHelper helper;
    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;

    /**
     * The handles are fetched once here and reused by every method.
     */
    private SourceDao(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
        this.readDb = this.helper.getReadableDb();
        this.writeDb = this.helper.getWritableDb();
    }

    /**
     * Full row mapping, used for inserts in saveSources and by updateSource.
     */
    public static ContentValues toContentValues(Partner source) {
        ContentValues values = new ContentValues();
        values.put("SOURCE_ID", source.getId());
        values.put("ACTIVE", source.getActive());
        values.put("SOURCE_NAME", source.getDisplayName());
        return values;
    }

    public static SourceDao getInstance(Context context) {
        if (instance == null) {
            instance = new SourceDao(context);
        }
        return instance;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Leaves ACTIVE out so an update keeps the stored value.
     */
    public static ContentValues toContentValuesNoActive(Partner source) {
        ContentValues values = new ContentValues();
        values.put("SOURCE_ID", source.getId());
        values.put("SOURCE_NAME", source.getDisplayName());
        return values;
    }

    /**
     * SOURCE_NAME is read into the partner name, while the writers take getDisplayName.
     */
    private Partner cursorToSource(Cursor cursor) {
        Partner source = new Partner();
        source.setId(cursor.getString(cursor.getColumnIndex("SOURCE_ID")));
        source.setActive(cursor.getInt(cursor.getColumnIndex("ACTIVE")));
        source.setPartnerName(cursor.getString(cursor.getColumnIndex("SOURCE_NAME")));
        return source;
    }

    /**
     * Returns the matching Partner, or null when no row matches or the read handle is missing.
     * SOURCE_ID is the primary key, so the loop sees at most one row. On an exception it prints
     * the trace and returns whatever was read before the failure.
     */
    public Partner findSourceById(String id) {
        Cursor cursor = null;
        Partner source = null;
        try {
            if (this.readDb == null) {
                return null;
            }

            String sqlSearchById = "SELECT * FROM DM_SOURCE WHERE SOURCE_ID = ?";
            cursor = this.readDb.rawQuery(sqlSearchById, new String[]{id});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        source = cursorToSource(cursor);
                    } while (cursor.moveToNext());
                }
            }
            closeCursor(cursor);
            return source;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        // the last row read before the failure, if any
        return source;
    }


    /**
     * All sources ordered by name. The list is empty when the table is empty, the handle is
     * missing, or the query fails before any row is added.
     */
    public ArrayList<Partner> getAllSources() {
        ArrayList<Partner> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (this.readDb == null) {
                return list;
            }
            cursor = this.readDb.rawQuery("SELECT * FROM DM_SOURCE ORDER BY SOURCE_NAME ASC", null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToSource(cursor));
                    } while (cursor.moveToNext());
                }
            }
            closeCursor(cursor);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }


    /**
     * For each partner, a lookup by SOURCE_ID chooses between updating id and name and inserting
     * all three columns. All writes share one transaction: an exception skips
     * setTransactionSuccessful, so endTransaction rolls back the whole batch. A null list does
     * nothing.
     */
    public void saveSources(ArrayList<Partner> list) {
        if (list == null) {
            return;
        }
        try {
            this.writeDb.beginTransaction();
            try {
                Iterator<Partner> it = list.iterator();
                while (it.hasNext()) {
                    Partner item = it.next();
                    Cursor cursor = this.readDb.rawQuery("SELECT * FROM DM_SOURCE WHERE SOURCE_ID = ?", new String[]{item.getId()});
                    ContentValues values;
                    if (cursor != null && cursor.moveToFirst()) {
                        values = toContentValuesNoActive(item);
                        String where = "SOURCE_ID = ?";
                        int updatedRows = this.writeDb.update("DM_SOURCE", values, where, new String[]{item.getId()});
                        Logger.info(TAG, "values: " + values + " where: " + where + " log: " + updatedRows);
                    } else {
                        values = toContentValues(item);
                        this.writeDb.insert("DM_SOURCE", null, values);
                        Logger.info(TAG, "values: new " + values);
                    }
                    // Closed on each pass so a long list does not leave cursors open.
                    if (cursor != null) cursor.close();
                }
                this.writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.writeDb.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as getAllSources but only rows whose ACTIVE is 1.
     */
    public ArrayList<Partner> getActiveSources() {
        ArrayList<Partner> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (this.readDb == null) {
                return list;
            }
            cursor = this.readDb.rawQuery("SELECT * FROM DM_SOURCE WHERE ACTIVE=1 ORDER BY SOURCE_NAME ASC", null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToSource(cursor));
                    } while (cursor.moveToNext());
                }
            }
            closeCursor(cursor);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }


    /**
     * Overwrites all three columns of the matching row, ACTIVE included. No row changes when the
     * id is absent, and errors are printed rather than thrown.
     */
    public void updateSource(Partner source) {
        try {
            ContentValues values = toContentValues(source);
            String where = "SOURCE_ID = ?";
            this.writeDb.update("DM_SOURCE", values, where, new String[]{"" + source.getId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
