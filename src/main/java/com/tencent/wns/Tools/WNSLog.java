/*
 * Static logging front end that routes calls through ILogger to two sinks, a logcat logger and a
 * file logger. init builds both once, reading the file logger's size and period limits from
 * SharedPreferences via getLogFileConfig. It must run before getFileLogService or enableFileLog,
 * which dereference LOGGER_FILE without a null check. The level overloads forward to ILogger; the
 * other methods adjust the sinks afterwards.
 */
package com.tencent.wns.Tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.wns.Debug.FileLogSystemV3;
import com.tencent.wns.Debug.FileLoggerV2;
import com.tencent.wns.Debug.ILogger;
import com.tencent.wns.Debug.LogcatLogger;

public abstract class WNSLog extends ILogger {
    /**
     * Volatile so the unsynchronized first check in init sees an initialization completed by
     * another thread.
     */
    public static volatile boolean initialized = false;
    public static Context context;
    public static LogcatLogger LOGGER_LOGCAT;
    public static FileLoggerV2 LOGGER_FILE;
    
    // * SharedPreferences keys of the log file config
    public static final String TAG_CONFIG = "wns.config.log";
    public static final String TAG_PARAM_MAXFILESIZE = "file.size.max";
    public static final String TAG_PARAM_MAXFILEPERIOD = "file.period.max";

    public static void init(Context c, int nAppid, int filelevel) {
        // Double-checked locking: the outer check skips the lock after startup, and the inner
        // check stops a thread that waited on the lock from building the loggers again.
        if (!initialized) {
            synchronized (WNSLog.class) {
                if (!initialized) {
                    // Must be set before getLogFileConfig below, which falls back to 6 and 7 while
                    // context is null.
                    context = c;
                    LOGGER_LOGCAT = new LogcatLogger();
                    int max_size, file_period;
                    // Saved values are read only here, so setLogFileConfig affects a later init,
                    // not the running file logger.
                    int[] configs = getLogFileConfig();
                    max_size = (configs == null) ? 6 : configs[0];
                    file_period = (configs == null) ? 7 : configs[1];
                    
                    String strProductID = "default";
                    // An appid of 1 or less passes "default" as the product id.
                    if (nAppid > 1) {
                        strProductID = String.valueOf(nAppid);
                    }
                    LOGGER_FILE = new FileLoggerV2(c, strProductID, max_size, file_period);
                    ILogger.enable(LOGGER_LOGCAT);
                    ILogger.enable(LOGGER_FILE);
                    // * logcat output level is fixed
                    LOGGER_LOGCAT.setLevel(31);
                    LOGGER_FILE.setLevel(filelevel);
                    LOGGER_FILE.start();
                    // Set last, so threads passing the volatile check find both loggers built and
                    // enabled.
                    initialized = true;
                }
            }
        }
    }

    public static void v(final String sTag, final String sMsg, final Throwable e) {
        ILogger.v(sTag, sMsg, e);
    }

    public static void d(final String sTag, final String sMsg, final Throwable e) {
        ILogger.d(sTag, sMsg, e);
    }

    public static void i(final String sTag, final String sMsg, final Throwable e) {
        ILogger.i(sTag, sMsg, e);
    }

    public static void w(final String sTag, final String sMsg, final Throwable e) {
        ILogger.w(sTag, sMsg, e);
    }

    public static void e(final String sTag, final String sMsg, final Throwable e) {
        ILogger.e(sTag, sMsg, e);
    }

    public static void v(final String sTag, final String sMsg) {
        ILogger.v(sTag, sMsg);
    }

    public static void d(final String sTag, final String sMsg) {
        ILogger.d(sTag, sMsg);
    }

    public static void i(final String sTag, final String sMsg) {
        ILogger.i(sTag, sMsg);
    }

    public static void w(final String sTag, final String sMsg) {
        ILogger.w(sTag, sMsg);
    }

    public static void e(final String sTag, final String sMsg) {
        ILogger.e(sTag, sMsg);
    }

    public static FileLogSystemV3 getFileLogService() {
        // Throws NullPointerException before init, while LOGGER_FILE is still null.
        return LOGGER_FILE.getFileLogSystem();
    }

    public static void setLogFileConfig(int maxSize, int maxPeriod) {
        if (context != null) {
            // Stored privately under TAG_CONFIG; commit writes synchronously and its result is not
            // checked. Nothing is saved before init, since context is null.
            SharedPreferences configs = context.getSharedPreferences(TAG_CONFIG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = configs.edit();
            editor.putInt(TAG_PARAM_MAXFILESIZE, maxSize);
            editor.putInt(TAG_PARAM_MAXFILEPERIOD, maxPeriod);
            editor.commit();
        }
    }

    public static int[] getLogFileConfig() {
        int[] ret = new int[] { 6, 7 };

        if (context != null) {
            SharedPreferences configs = context.getSharedPreferences(TAG_CONFIG, Context.MODE_PRIVATE);
            ret[0] = configs.getInt(TAG_PARAM_MAXFILESIZE, 6);
            ret[1] = configs.getInt(TAG_PARAM_MAXFILEPERIOD, 7);
        }

        return ret;
    }

    public static void ensureLogsToFile() {
        // Like setFileLogLevel, this does nothing before init.
        if (LOGGER_FILE != null) {
            LOGGER_FILE.flush();
        }
    }

    /**
     * update the level of the file-logger
     */
    public static void setFileLogLevel(int level) {
        if (LOGGER_FILE != null) {
            LOGGER_FILE.setLevel(level);
        }
    }

    /**
     * 
     * @param enable
     */
    public static void enableFileLog(boolean enable) {
        if (enable) {
            ILogger.enable(LOGGER_FILE);
        } else {
            // Flushing first writes out buffered lines before the file logger is detached.
            LOGGER_FILE.flush();
            ILogger.disable(LOGGER_FILE);
        }
    }

    public static void enableLogCat(boolean enable) {
        if (enable) {
            ILogger.enable(LOGGER_LOGCAT);
        } else {
            ILogger.disable(LOGGER_LOGCAT);
        }
    }
}
