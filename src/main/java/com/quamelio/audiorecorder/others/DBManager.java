/*
 * Wraps DatabaseHelper. open() obtains the writable database, and fetch() then queries every
 * notification row from it. open must run before fetch, since database stays null until then.
 */
package com.quamelio.audiorecorder.others;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the notifications database and reads the saved notifications.
 */
public class DBManager {
    private final Context context;
    private SQLiteDatabase database;

    public DBManager(Context c) {
        context = c;
    }

    public DBManager open() {
        database = new DatabaseHelper(context).getWritableDatabase();
        return this;
    }

    /**
     * Returns all rows with no filter or ordering, so row order is whatever SQLite yields. The
     * caller owns the returned Cursor and must close it.
     */
    public Cursor fetch() {
        String[] columns = new String[] { DatabaseHelper._ID, DatabaseHelper.SUBJECT, DatabaseHelper.DESC };
        return database.query(DatabaseHelper.TABLE_NAME, columns, null, null, null, null, null);
    }
}
