/*
 * Defines and creates the single NOTIFICATIONS table, with an auto-incrementing "_id" key, a
 * required subject and an optional description. SQLiteOpenHelper calls onCreate on first open and
 * onUpgrade when DB_VERSION rises.
 */
package com.quamelio.audiorecorder.others;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database of notifications that NotificationSaver lists.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "NOTIFICATIONS";
    public static final String _ID = "_id";
    public static final String SUBJECT = "subject";
    public static final String DESC = "description";

    private static final String DB_NAME = "NOTIFICATIONS.DB";
    /**
     * Raising this value makes the next open run onUpgrade, which deletes every saved
     * notification.
     */
    private static final int DB_VERSION = 1;

    /**
     * The key column is named "_id", the name Android's cursor adapters require. SUBJECT is NOT
     * NULL, so inserting a row without one fails, while DESC may be null.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + _ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SUBJECT + " TEXT NOT NULL, " + DESC + " TEXT);";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and recreates it empty rather than migrating rows, so an upgrade
        // discards all stored notifications.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
