/*
 * Opens the single SQLite file used by DeviceDB and UserInfoDB; it creates no tables itself, since
 * those classes run CREATE TABLE IF NOT EXISTS on construction.
 */
package com.vellenia.imcvt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "imortor3.db";
    private static final int data_version=1;


    @SuppressWarnings("unused")
    private static final String TAG = "DatabaseHelper";

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        // The name and version arguments are not passed on; DB_NAME and data_version are always
        // used.
        super(context, DB_NAME, factory, data_version);
    }

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, data_version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
