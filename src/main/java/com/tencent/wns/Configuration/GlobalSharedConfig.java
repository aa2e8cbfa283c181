/*
 * Stores global settings as key-value pairs in one private SharedPreferences file named after this
 * class, using static methods only. save picks the typed putter from the runtime class of the
 * value and commits synchronously. load picks the typed getter from the runtime class of the
 * default, so the default both chooses the type and supplies the fallback. remove and clear commit
 * in the same way, and the login-token and guest-mode helpers are built on save, load and remove.
 * The core methods return false or null when the context or key is null.
 */
package com.tencent.wns.Configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.wns.Tools.Convert;
import com.tencent.wns.Tools.WNSLog;

/**
 * 利用SharedPreferences存储全局配置参数
 */
public class GlobalSharedConfig {

    public final static String TAG = GlobalSharedConfig.class.getName();

    public static boolean isRecovering = false;

    /**
     * A value that is not a String, Boolean, Integer or Long, such as a Float, is stored as its
     * toString text, so load must then be given a String default to read it back. The result is
     * the success flag from commit.
     */
    public static boolean save(Context context, final String key, final Object values)
    {
        if(key == null || context == null) return false;
        boolean result = false;

        // Every method reopens the same file by name, so values written here are visible to all
        // the other methods.
        SharedPreferences sf = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();

        if (values instanceof String)
        {
            editor.putString(key, (String) values);
        }
        else if (values instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) values);
        }
        else if (values instanceof Integer)
        {
            editor.putInt(key, (Integer) values);
        }
        else if (values instanceof Long)
        {
            editor.putLong(key, (Long) values);
        }
        else
        {
            editor.putString(key,values.toString());
        }
        result = editor.commit();
        return result;
    }

    /**
     * Returns null without reading the store when the default is null or is not a String, Boolean,
     * Integer or Long. The stored value must have been written with the same type as the default,
     * because SharedPreferences throws ClassCastException on a type mismatch.
     */
    public static Object load(Context context, final String key, final Object defaultV)
    {
        if(key == null || context == null) return null;
        Object result = null;

        SharedPreferences sf = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (defaultV instanceof String)
        {
            result = sf.getString(key, (String) defaultV);
        }
        else if (defaultV instanceof Boolean)
        {
            result = sf.getBoolean(key, (Boolean)defaultV);
        }
        else if (defaultV instanceof Integer)
        {
            result = sf.getInt(key, (Integer)defaultV);
        }
        else if (defaultV instanceof Long)
        {
            result = sf.getLong(key, (Long)defaultV);
        }
        return result;
    }

    /**
     * 删除键值对存储
     * @param context 上下文对象
     * @param key 键值
     * @return true：删除成功 false：删除失败
     */
    public static boolean remove(Context context, final String key) {
        if (key == null || context == null)
            return false;
        boolean result = false;

        SharedPreferences sf = context.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();

        editor.remove(key);
        result = editor.commit();
        return result;
    }

    /**
     * 清空本地键值对存储
     * @param context 上下文对象
     * @return true：清空成功 false：清空失败
     */
    public static boolean clear(Context context) {
        if (context == null)
            return false;
        boolean result = false;

        SharedPreferences sf = context.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();

        editor.clear();
        result = editor.commit();
        return result;
    }

    /**
     * The three login-token helpers share one fixed key, so a new token replaces the old one and
     * clearUin drops it. loadUin passes a String default so that the token is read with getString.
     */
    public static void saveUin(Context context, final String uin) {
        WNSLog.w(TAG, "---- SAVE LOGIN-TOKEN = <" + uin + "> ----");
        save(context, "", uin);
    }

    public static void clearUin(Context context) {
        WNSLog.w(TAG, "---- CLEAR LOGIN-TOKEN! ----");
        remove(context, "");
    }

    public static String loadUin(Context context) {
        return (String)load(context, "", "");
    }

    /**
     * Guest mode is kept per user under a key derived from the uin, so each account has its own
     * flag. loadGuestMode passes a false default, which also makes load use getBoolean.
     */
    public static void saveGuestMode(Context context, boolean enable, String uin) {
        String key = uinToGuesModeKey(uin);
        save(context, key, enable);
    }

    public static boolean loadGuestMode(Context context, String uin) {
        String key = uinToGuesModeKey(uin);
        return (boolean) load(context, key, false);
    }

    /**
     * The key is a fixed prefix followed by the hex form of the uin's bytes in the platform
     * default charset. A null or empty uin, or a null hex result, maps to one shared fallback key.
     */
    public static String uinToGuesModeKey(String uin) {
        if (uin == null || uin.length() < 1) {
            return "guestmode_OF_null";
        }
        byte[] data = uin.getBytes();
        String resu = Convert.bytes2HexStr(data);
        if (resu == null){
            return "guestmode_OF_null";
        }
        WNSLog.v(TAG, "GUEST KEY > " + resu);
        return "guestmode_OF_" + resu;
    }

}
