/*
 * Creates and versions the SQLite database file that UserDB reads and writes, holding the
 * UserInfo, IpInfo and LoginInfo tables. SQLiteOpenHelper calls onCreate on the first open and
 * onUpgrade when the stored version is below VERSION. The upgrade drops every table and recreates
 * them, so stored rows are lost.
 */
package com.tencent.wns.Configuration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WnsDBHelper extends SQLiteOpenHelper
{

    /**
     * 
     * 数据库文件名
     */
    public static final String DBNAME = "WnsDBHelper";
    /**
     * Raising this number makes existing databases go through onUpgrade, which wipes all stored
     * data.
     */
    private static final int VERSION = 6;

    public WnsDBHelper(Context context)
    {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            // Each table is created only if absent, so running this on a fresh file or after
            // deleteAllTable gives the same three tables.
            db.beginTransaction();
            db.execSQL("CREATE TABLE IF NOT EXISTS UserInfo(_id INTEGER PRIMARY KEY autoincrement,account TEXT,uin TEXT,loginType INTEGER,age INTEGER,faceId INTEGER,gender INTEGER,sig BLOB,skey BLOB,longinTime INTEGER,nickName TEXT );");
            db.execSQL("CREATE TABLE IF NOT EXISTS IpInfo(_id INTEGER PRIMARY KEY autoincrement,ip BLOB,port INTEGER,type INTEGER,mccmnc INTEGER );");
            db.execSQL("CREATE TABLE IF NOT EXISTS LoginInfo(_id INTEGER PRIMARY KEY autoincrement,account TEXT, UID BLOB, B2_KEY BLOB, GTKEY_B2 BLOB );");
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The constructor passes VERSION to the superclass, so this check holds on every upgrade
        // call and the old schema is replaced rather than migrated.
        if (newVersion == VERSION)
        {
            deleteAllTable(db);
            onCreate(db);
        }
    }

    private void deleteAllTable(SQLiteDatabase db)
    {
        try
        {
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS UserInfo");
            db.execSQL("DROP TABLE IF EXISTS IpInfo");
            // UidInfo is dropped although onCreate does not create it, so such a table is removed
            // too if it is present.
            db.execSQL("DROP TABLE IF EXISTS UidInfo");
            db.execSQL("DROP TABLE IF EXISTS LoginInfo");
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
        }

    }

}
