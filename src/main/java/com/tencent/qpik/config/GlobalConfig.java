/*
 * Wraps one private SharedPreferences file as a static key-value store for app-wide flags, strings
 * and numbers. The typed setters and getters all go through a lazily opened preferences instance,
 * which needs a context set beforehand with setContext. Each write commits synchronously. Named
 * accessors pin fixed keys: the first-run flag, the resource-report flag, the server and last
 * version values, and per-module check times.
 */
package com.tencent.qpik.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class GlobalConfig {
	
	/**
	 * The two constants that start with an underscore fit as module keys for setLastCheckTime;
	 * "_update" gives the stored key "last_check_time_update".
	 */
	public static final String KEY_CHECK_DATA_REPORT = "_data_report";
    public static final String KEY_CHECK_UPDATE = "_update";
    public static final String KEY_DATA_REPORT = "datareport";
	
	private static final String KEY_FIRST_RUN = "first_run";
	private static final String KEY_APP_RESOURCE_REPORT_STATUS = "app_resource_report_status";
	private static final String KEY_SERVER_VERSION_CODE = "servervcode";
	private static final String KEY_SERVER_VERSION_NAME = "servervname";
	private static final String KEY_LAST_VERSION_CODE = "last_version_code";
    //当前需要检查时间的模块key.lastCheckDataReport last_check_time_data_report
    private static final String KEY_LAST_CHECK_TIME = "last_check_time";
    
    private static final String PREFERENCES_NAME = "global_config";
	
	/**
	 * Static and shared by every caller. It must be set through setContext before the first read
	 * or write, or getPreference throws NullPointerException.
	 */
	private static Context context;
	private static SharedPreferences preferences = null;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context appContext) {
		GlobalConfig.context = appContext;
	}

	private GlobalConfig() {
	}
	
	public static void init(Context context) {
	}
	
	/**
	 * Opens the preferences file on first use and caches it, so a later setContext call does not
	 * change which file is used.
	 */
	private static SharedPreferences getPreference() {
		if (preferences == null) {
			preferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		return preferences;
	}
	
	/**
	 * commit writes before returning, so every setter and removeValue block the calling thread
	 * until the value is stored.
	 */
	public static void setKeyValue(String key, String value) {
		Editor editor = getPreference().edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void setKeyValue(String key, boolean value) {
		Editor editor = getPreference().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void setKeyValue(String key, int value) {
		Editor editor = getPreference().edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * A missing key reads as false.
	 */
	public static boolean getValueBoolean(String key) {
		return getPreference().getBoolean(key, false);
	}
	
	public static boolean getValueBoolean(String key, boolean defValue) {
		return getPreference().getBoolean(key, defValue);
	}
	
	public static int getValueInt(String key, int defaultValue) {
		return getPreference().getInt(key, defaultValue);
	}
	
	/**
	 * Returns null when the key has never been stored.
	 */
	public static String getValue(String key) {
		return getValue(key, null);
	}
	
	public static String getValue(String key, String defaultValue) {
		return getPreference().getString(key, defaultValue);
	}
	
	public static void removeValue(String key) {
		Editor editor = getPreference().edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * true 表示是首次运行
	 */
	public static void setFirstRun(boolean isFirstRun) {
		setKeyValue(KEY_FIRST_RUN, isFirstRun);
	}
	
	/**
	 * true 表示是首次运行
	 */
	public static boolean isFirstRun() {
		// Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is
		// stored.
		return getValueBoolean(KEY_FIRST_RUN, true);
	}
	
	public static void setReportData(String reportData) {
	    setKeyValue(KEY_DATA_REPORT, reportData);
	}

	public static String getReportData() {
	    return getValue(KEY_DATA_REPORT);
	}
	
	public static void setAppResourceReported(boolean isReported) {
	    setKeyValue(KEY_APP_RESOURCE_REPORT_STATUS, isReported);
	}
	                     
	public static boolean isAppResourceReported() {
	    // Reads false until setAppResourceReported(true) has been stored.
	    return getValueBoolean(KEY_APP_RESOURCE_REPORT_STATUS);
	}
                     
	public static void setServerVersionCode(int code) {
	    setKeyValue(KEY_SERVER_VERSION_CODE, code);
	}
	  
	public static int getServerVersionCode() {
	    // Both version getters return 0 when nothing has been stored.
	    return getValueInt(KEY_SERVER_VERSION_CODE, 0);
	}
	                      
	public static void setServerVersionName(String name) {
	    setKeyValue(KEY_SERVER_VERSION_NAME, name);
	}
	                      
	public static String getServerVersionName() {
	    return getValue(KEY_SERVER_VERSION_NAME);
	}
	                      
	public static void setLastVersionCode(int code) {
	    setKeyValue(KEY_LAST_VERSION_CODE, code);
	}
	                      
	public static int getLastVersionCode() {
	    return getValueInt(KEY_LAST_VERSION_CODE, 0);
	}
	
    public static void setLastCheckTime(String modelKey, String time) {
        // The module key is appended to the fixed prefix, so each module keeps its own time under
        // a separate entry.
        setKeyValue(KEY_LAST_CHECK_TIME+modelKey, time);
    }
                       
    public static String getLastCheckTime(String modelKey) {
        return getValue(KEY_LAST_CHECK_TIME+modelKey);
    }

}
