/*
 * Persists account records, server address lists and per-account key blobs in the three tables of
 * the SQLite database that WnsDBHelper creates. Each public method takes the instance lock, opens
 * the database through the helper, runs its query or change, and closes the database before
 * releasing the lock, so calls on one instance are serialised. Writes map objects to columns
 * through the get...ContentValues builders, and reads map cursor rows back through wrapUserInfo,
 * wrapIpInfo and getB2LoginInfo. The delete-then-insert writes run inside a transaction that rolls
 * back and prints the stack trace when any step throws.
 */
package com.tencent.wns.Configuration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.wns.RequestManager.EmptyCryptor;
import com.tencent.wns.WnsType;

import java.util.ArrayList;
import java.util.List;

public class UserDB
{

    /**
     * Owns the open helper; each UserDB builds its own, and the instance lock only serialises
     * calls made through the same UserDB.
     */
    private WnsDBHelper qmfDBHelper = null;
    private static final String TAG = UserDB.class.getName();

    public UserDB(Context context)
    {
        qmfDBHelper = new WnsDBHelper(context);
    }

    private SQLiteDatabase getWritableDatabase()
    {
        return qmfDBHelper.getWritableDatabase();
    }

    private SQLiteDatabase getReadableDatabase()
    {
        return qmfDBHelper.getReadableDatabase();
    }

    /**
     * Keys must match the UserInfo columns in WnsDBHelper, including the column spelled
     * longinTime; _id is left out so SQLite assigns it on insert.
     */
    private ContentValues getUserInfoContentValues(WnsType.UserInfo userInfo)
    {
        ContentValues values = new ContentValues();
        values.put("age", userInfo.getAge());
        values.put("faceId", userInfo.getFaceId());
        values.put("gender", userInfo.getGender());
        values.put("longinTime", userInfo.getLoginTime());
        values.put("nickName", userInfo.getNickName());
        values.put("loginType", userInfo.getloginType());
        values.put("sig", userInfo.getPasswordSig());
        values.put("skey", userInfo.getsKey());
        values.put("account", userInfo.getAcount());
        values.put("uin", userInfo.getUin());
        return values;
    }

    /**
     * The apn field is stored in the mccmnc column, and wrapIpInfo reads it back from there.
     */
    private ContentValues getIpInfoContentValues(IpInfo ipInfo)
    {
        ContentValues values = new ContentValues();
        values.put("ip", ipInfo.ip);
        values.put("port", ipInfo.port);
        values.put("type", ipInfo.type);
        values.put("mccmnc", ipInfo.apn);
        return values;
    }

    /**
     * Writes the same four columns as getIpInfoContentValues, just in a different put order.
     */
    private ContentValues getOptimumInfoContentValues(IpInfo ipInfo)
    {
        ContentValues values = new ContentValues();
        values.put("ip", ipInfo.ip);
        values.put("port", ipInfo.port);
        values.put("mccmnc", ipInfo.apn);
        values.put("type", ipInfo.type);
        return values;
    }

    /**
     * Plain insert with no check for an existing row; the schema has no unique key, so calling it
     * twice for one uin leaves two rows.
     */
    public void saveUserInfo(WnsType.UserInfo userInfo)
    {
        synchronized (this)
        {
            SQLiteDatabase db = getWritableDatabase();
            db.insert("UserInfo", null, getUserInfoContentValues(userInfo));
            db.close();
        }
    }

    /**
     * Upserts each entry by uin: its old rows are deleted before the new one goes in. All entries
     * share one transaction, so an exception on any entry rolls back the whole list because
     * setTransactionSuccessful is never reached; an empty list changes nothing.
     */
    public void replaceUserInfos(List<WnsType.UserInfo> userInfos)
    {
        synchronized (this)
        {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try
            {
                for (WnsType.UserInfo userInfo : userInfos)
                {
                    db.delete("UserInfo", "uin=?", new String[] { userInfo.getUin() });
                    db.insert("UserInfo", null, getUserInfoContentValues(userInfo));
                }
                db.setTransactionSuccessful();
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // endTransaction commits only if setTransactionSuccessful ran, and it has to
                // finish the transaction before the handle is closed.
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Deletes every row with this uin, then inserts the new one; both run in one transaction, so a
     * failed insert leaves the old rows in place.
     */
    public void replaceUserInfo(WnsType.UserInfo userInfo)
    {
        synchronized (this)
        {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try
            {
                db.delete("UserInfo", "uin=?", new String[] { userInfo.getUin() });
                db.insert("UserInfo", null, getUserInfoContentValues(userInfo));
                db.setTransactionSuccessful();
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Matches on the account column, so every UserInfo row stored under that name goes; LoginInfo
     * rows are removed separately through deleteB2Key.
     */
    public void deleteUserInfo(String account)
    {
        synchronized (this)
        {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try
            {

                db.delete("UserInfo", "account=?", new String[] { account });
                db.setTransactionSuccessful();
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                db.endTransaction();
                db.close();
            }
        }
    }

    public void updateLoginType(String account, int loginType)
    {
        synchronized (this)
        {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try
            {
                ContentValues updatedValues = new ContentValues();
                // The int is written as a string; loginType has INTEGER affinity, so SQLite stores
                // a numeric string such as "2" as the integer 2, which wrapUserInfo reads with
                // getInt.
                updatedValues.put("loginType", String.valueOf(loginType));
                db.update("UserInfo", updatedValues, "account=?", new String[] { account });
                db.setTransactionSuccessful();
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Returns the first row the query yields for the account, or null when none matches.
     */
    public WnsType.UserInfo getUserInfo(String account)
    {
        WnsType.UserInfo userInfo = null;
        synchronized (this)
        {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("UserInfo", null, "account=?", new String[] { account }, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToNext())
                {
                    userInfo = wrapUserInfo(cursor);
                }
                cursor.close();
                db.close();
            }
        }
        return userInfo;
    }

    /**
     * Columns are found by name, so table column order does not matter, but the argument order
     * must match the UserInfo constructor: account, uin, loginType, longinTime, age, gender,
     * faceId, nickName, sig, skey.
     */
    private WnsType.UserInfo wrapUserInfo(Cursor cursor)
    {
        return new WnsType.UserInfo(cursor.getString(cursor.getColumnIndex("account")),
                cursor.getString(cursor.getColumnIndex("uin")), cursor.getInt(cursor.getColumnIndex("loginType")),
                cursor.getLong(cursor.getColumnIndex("longinTime")), cursor.getInt(cursor.getColumnIndex("age")),
                cursor.getInt(cursor.getColumnIndex("gender")), cursor.getInt(cursor.getColumnIndex("faceId")),
                cursor.getString(cursor.getColumnIndex("nickName")), cursor.getBlob(cursor.getColumnIndex("sig")),
                cursor.getBlob(cursor.getColumnIndex("skey")));
    }

    /**
     * Rows come back newest longinTime first; with no rows the result is an empty list rather than
     * null.
     */
    public List<WnsType.UserInfo> getUserInfos()
    {
        List<WnsType.UserInfo> userInfos = null;
        synchronized (this)
        {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("UserInfo", null, null, null, null, null, "longinTime DESC");
            if (cursor != null)
            {
                userInfos = new ArrayList<WnsType.UserInfo>();
                while (cursor.moveToNext())
                {
                    WnsType.UserInfo userinfo = wrapUserInfo(cursor);
                    userInfos.add(userinfo);
                }
                cursor.close();
                db.close();
            }
        }
        return userInfos;
    }

    /**
     * Overwrites every mapped column of all rows whose uin matches; unlike replaceUserInfo it
     * inserts nothing when no row matches.
     */
    public void updateUserInfo(WnsType.UserInfo userInfo)
    {
        synchronized (this)
        {
            SQLiteDatabase db = getWritableDatabase();
            db.update("UserInfo", getUserInfoContentValues(userInfo), "uin=?", new String[] { userInfo.getUin() });
            db.close();
        }
    }

    /**
     * The ip column is read as raw bytes, and the arguments go in the order ip, port, type,
     * mccmnc, with mccmnc filling the apn field.
     */
    private IpInfo wrapIpInfo(Cursor cursor)
    {
        IpInfo userInfo = new IpInfo(cursor.getBlob(cursor.getColumnIndex("ip")),
                cursor.getInt(cursor.getColumnIndex("port")), cursor.getInt(cursor.getColumnIndex("type")),
                cursor.getInt(cursor.getColumnIndex("mccmnc")));
        return userInfo;
    }

    public IpInfo getDefaultIpInfo()
    {
        IpInfo ipInfo = null;
        synchronized (this)
        {
            SQLiteDatabase db = getReadableDatabase();
            // Type 0 marks the default address; if several such rows exist, only the first one
            // returned is used.
            Cursor cursor = db.query("IpInfo", null, "type=?", new String[] { Integer.toString(0) }, null, null, null);
            if (cursor != null)
            {
                // getCount is checked before moving, so wrapIpInfo never reads from an empty
                // cursor; both branches close the cursor and the database.
                if (cursor.getCount() > 0)
                {
                    cursor.moveToNext();
                    ipInfo = wrapIpInfo(cursor);
                    cursor.close();
                    db.close();
                } else
                {
                    cursor.close();
                    db.close();
                }
            }
        }
        return ipInfo;
    }

    public void setDefaultIpInfo(IpInfo ipInfo)
    {
        synchronized (this)
        {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try
            {
                // The delete clears rows of type 0, but the inserted row keeps ipInfo.type, so
                // getDefaultIpInfo finds it only when that type is 0.
                db.delete("IpInfo", "type=?", new String[] { "0" });
                db.insert("IpInfo", null, getIpInfoContentValues(ipInfo));
                db.setTransactionSuccessful();
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Replaces the whole list for one type inside one transaction: all rows of that type are
     * removed, then each entry is inserted with its own type field. An empty list simply clears
     * that type.
     */
    public void replaceIP(List<IpInfo> ipInfos, int type)
    {
        synchronized (this)
        {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try
            {
                db.delete("IpInfo", "type=?", new String[] { String.valueOf(type) });
                for (IpInfo ipInfo : ipInfos)
                {
                    db.insert("IpInfo", null, getOptimumInfoContentValues(ipInfo));
                }
                db.setTransactionSuccessful();
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Appends to the caller's list instead of returning a new one, so entries already in ipInfos
     * are kept and the list must not be null; row order is whatever the query returns.
     */
    public void getIPList(List<IpInfo> ipInfos, int type)
    {
        synchronized (this)
        {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db
                    .query("IpInfo", null, "type=?", new String[] { String.valueOf(type) }, null, null, null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    IpInfo ipInfo = wrapIpInfo(cursor);
                    ipInfos.add(ipInfo);
                }
                cursor.close();
                db.close();
            }
        }
    }

    /**
     * Stores the three key blobs for one uin in the account column, deleting first so this path
     * leaves one LoginInfo row per uin. Each blob passes through EmptyCryptor.encrypt before
     * storage, and getB2LoginInfo applies decrypt on read, so both sides must keep using the same
     * cryptor.
     */
    public void updateB2Key(String uin, byte[] B2Key, byte[] GTKB2, byte[] UID)
    {
        EmptyCryptor Cryptor = new EmptyCryptor();
        synchronized (this)
        {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try
            {
            	db.delete("LoginInfo", "account=?", new String[]{uin});
            	db.insert("LoginInfo", null, getLoginInfoContentValues(uin, Cryptor.encrypt(B2Key), Cryptor.encrypt(GTKB2), Cryptor.encrypt(UID)));
                db.setTransactionSuccessful();
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                db.endTransaction();
                db.close();
            }
        }
    }

    public void deleteB2Key(String uin)
    {
        synchronized (this)
        {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try
            {
                db.delete("LoginInfo", "account=?", new String[] { uin});
                db.setTransactionSuccessful();
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Looks up by the account column, which updateB2Key fills with the uin, so the value passed
     * here has to be that uin; returns null when no row exists.
     */
    public B2LoginInfo getB2keybyUin(String account)
    {
        B2LoginInfo B2Info = null;
        synchronized (this)
        {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("LoginInfo", null, "account=?", new String[] { account }, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToNext())
                {
                	B2Info = getB2LoginInfo(cursor);
                }
                cursor.close();
                db.close();
            }
        }
		return B2Info;
        
    }
    
    /**
     * Keys must match the LoginInfo columns created in WnsDBHelper; the uin goes into the account
     * column.
     */
    private ContentValues getLoginInfoContentValues(String uin, byte[]B2Key, byte[]GTKEY_B2, byte[]UID)
    {
        ContentValues values = new ContentValues();
        values.put("account", uin);
        values.put("B2_KEY", B2Key);
        values.put("GTKEY_B2", GTKEY_B2);
        values.put("UID", UID);
        return values;
    }
    /**
     * Applies decrypt to each blob written by updateB2Key and passes them in the order B2_KEY,
     * GTKEY_B2, UID.
     */
    private B2LoginInfo getB2LoginInfo(Cursor cursor)
    {
    	EmptyCryptor Cryptor = new EmptyCryptor();

		return new B2LoginInfo(Cryptor.decrypt( cursor.getBlob(cursor.getColumnIndex("B2_KEY"))),
				Cryptor.decrypt(cursor.getBlob(cursor.getColumnIndex("GTKEY_B2"))),
				Cryptor.decrypt(cursor.getBlob(cursor.getColumnIndex("UID"))));
    }

}
