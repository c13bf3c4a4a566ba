package com.dornebex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local record of accounts that logged in on this device.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 1. Raising it runs onUpgrade, which drops the table and every stored account.
        super(context, "sh_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table user(name text, pwd text, time text, realname text, restime text, logincount integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists user");
        onCreate(db);
    }

    /**
     * Runs the statement as given, on the writable database.
     */
    public void excuteSql(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
