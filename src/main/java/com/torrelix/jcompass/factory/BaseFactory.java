/*
 * Base class for the table-specific factories. The constructor opens a writable database through
 * DatabaseManager, and subclasses run their queries on the shared database field until close()
 * releases the manager.
 */
package com.torrelix.jcompass.factory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrelix.jcompass.manager.DatabaseManager;

public class BaseFactory {

    protected Context appContext;
    protected DatabaseManager dbManager;
    protected SQLiteDatabase database;

    public BaseFactory(Context context) {
        appContext = context;
        open();
    }

    public void open() {
        dbManager = new DatabaseManager(appContext);
        database = dbManager.getWritableDatabase();
    }

    public void close() {
        dbManager.close();
    }


    /**
     * Returns the first column of the first row as a long, or 0 when the query returns no rows, so
     * a stored value of 0 cannot be told apart from no row.
     */
    public long queryScalarLong(String sql, String[] args) {
        Cursor cursor = database.rawQuery(sql, args);
        long value = 0;
        final int count = cursor.getCount();
        cursor.moveToFirst();
        if (count > 0) {
            value = cursor.getLong(0);
        }
        cursor.close();

        return value;
    }
}
