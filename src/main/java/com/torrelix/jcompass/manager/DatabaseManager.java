package com.torrelix.jcompass.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the tables that the factories read and write, each keyed by _id.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "jcompass.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, subtitle TEXT, "
                + "latitude REAL, longitude REAL, altitude REAL, accuracy REAL, datetime INTEGER, type TEXT, "
                + "description TEXT, is_mobile INTEGER, speed REAL, provider_type TEXT, sort_order INTEGER, protocol TEXT)");
        db.execSQL("CREATE TABLE message_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact TEXT, direction INTEGER, "
                + "message TEXT, processed INTEGER, approved INTEGER, datetime INTEGER, type TEXT)");
        db.execSQL("CREATE TABLE permission (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact TEXT, name TEXT, "
                + "expire INTEGER, status INTEGER)");
        db.execSQL("CREATE TABLE gsm_celltower (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, lac INTEGER, "
                + "latitude REAL, longitude REAL, datetime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
