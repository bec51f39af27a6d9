/*
 * Opens viewipcam.db and creates the server table and the login-history table the first time the
 * file is made. Both table statements come from the buffer classes, so a column change belongs
 * there.
 */
package com.syvitia.viewipcam.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvitia.viewipcam.buffer.LoginHistoryInfo;
import com.syvitia.viewipcam.buffer.ServerInfo;

/**
 * The database of ServerStore and LoginHistoryStore: the server list and the login history.
 */
public class DBHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME = "viewipcam.db";
    private static final int DB_VERSION = 1;
    
    public DBHelper(Context context)
    {
        // SQLiteOpenHelper compares DB_VERSION with the version stored in the file to decide
        // between onCreate and onUpgrade.
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // onCreate runs only when the file does not exist yet, so both tables appear together in
        // one step.
        db.execSQL(ServerInfo.CREATE_TABLE.toString());
        db.execSQL(LoginHistoryInfo.CREATE_TABLE_SQL.toString());
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
