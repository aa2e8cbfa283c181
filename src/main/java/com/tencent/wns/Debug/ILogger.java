/*
 * Defines the base logger and a shared registry. Levels are bit flags, and each logger keeps a
 * careLevel mask. The static v/d/i/w/e calls reach __output, which sends the entry to every
 * registered logger whose mask holds all the bits of the level. Loggers join or leave through
 * enable, disable or setEnabled, and the static setLogLevel, addLogLevel and removeLogLevel change
 * the mask of every registered logger. format builds the text line that the file loggers queue.
 */
package com.tencent.wns.Debug;

import java.text.SimpleDateFormat;
import java.util.Vector;

public abstract class ILogger {
    
    public final static int ALL = 0x1f;
    public final static int VERBOSE = 1; // 0000 0001
    public final static int DEBUG   = 2; // 0000 0010
    public final static int INFO    = 4; // 0000 0100
    public final static int WARN    = 8; // 0000 1000
    public final static int ERROR   = 16; // 0001 0000
    
    /**
     * ABOVE_VERBOSE is 30, and each following constant XORs away one more bit: ABOVE_DEBUG 28,
     * ABOVE_INFO 24, ABOVE_WARN 16. Each mask admits only the levels strictly above the one it
     * names.
     */
    public final static int ABOVE_VERBOSE = ERROR|WARN|INFO|DEBUG;
    public final static int ABOVE_DEBUG   = ABOVE_VERBOSE ^ DEBUG;
    public final static int ABOVE_INFO    = ABOVE_DEBUG ^ INFO;
    public final static int ABOVE_WARN    = ABOVE_INFO ^ WARN;
    
    /**
     * format indexes this array with the level itself, so only these five values get a letter.
     */
    public static String[] LEVEL_PREFIX = new String[ALL];  // 数组长度31
    static {
        LEVEL_PREFIX[VERBOSE] = "V";  // v[1]
        LEVEL_PREFIX[DEBUG] = "D";  // d[2]
        LEVEL_PREFIX[INFO] = "I";   // i[4]
        LEVEL_PREFIX[WARN] = "W";   // w[8]
        LEVEL_PREFIX[ERROR] = "E";  // e[16]
    }
    /**
     * SimpleDateFormat is not thread-safe, so format uses this shared instance under a lock on it.
     */
    public static SimpleDateFormat TimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static Vector<ILogger> loggers = new Vector<ILogger>();
    
    /**
     * A new logger passes only ERROR entries until its mask is changed.
     */
    protected int careLevel = ERROR;
    
    public ILogger() {
    }
    
    public void setLevel(int level) {
        careLevel = level;
    }
    
    public int getLevel() {
        return careLevel;
    }
    
    public void addLevel(int level) {
        careLevel |= level;
    }
    
    public void removeLevel(int level) {
        careLevel &= (ALL ^ level);  // e.g. 0001 1111 ^ 0000 1100 = 0001 0011
    }
    
    /**
     * A level with several bits passes only when every bit is in the mask: with careLevel 28, INFO
     * (4) passes but 6 (INFO|DEBUG) fails, since 28 & 6 is 4.
     */
    public boolean isCare(int level) {
        return (careLevel & level) == level; // e.g. 0101 0100 & 0001 1000 = 0001 0000
    }
    
    public abstract void output(long time, int level, String tag, String msg, Throwable tr);
    
    /**
     * Answers for this logger's own registration in the shared list.
     */
    public boolean isEnabled(ILogger logger) {
        return isLoggerEnabled(this);
    }
    
    public void setEnabled(boolean enable) {
        if (enable) {
            enable(this);
        } else {
            disable(this);
        }
    }
    
    // 启动Logger
    public static void enable(ILogger logger) {
        // The contains check keeps enable from adding a logger a second time.
        if (!loggers.contains(logger)) {
            loggers.add(logger);
        }
    }
    
    // 关闭Logger
    public static void disable(ILogger logger) {
        loggers.remove(logger);
    }
    
    public static boolean isLoggerEnabled(ILogger logger) {
        return loggers != null ? loggers.contains(logger) : false;
    }
    
    // 设置全局LogLevel
    public static void setLogLevel(int level) {
        ILogger logger;
        // Only registered loggers change; a logger enabled later keeps its own mask.
        for (int i = 0; i < loggers.size(); i++) {
            logger = loggers.get(i);
            logger.setLevel(level);
        }
    }
    
    public static void addLogLevel(int level) {
        ILogger logger;
        for (int i = 0; i < loggers.size(); i++) {
            logger = loggers.get(i);
            logger.addLevel(level);
        }
    }
    
    public static void removeLogLevel(int level) {
        ILogger logger;
        for (int i = 0; i < loggers.size(); i++) {
            logger = loggers.get(i);
            logger.removeLevel(level);
        }
    }
    
    public static void __output(int level, String tag, String msg) {
        __output(level, tag, msg, null);
    }
    
    public static void __output(int level, String tag, String msg, Throwable tr) {
        // Entries with a null tag or message are dropped before any logger sees them.
        if (tag != null && msg != null) {
            ILogger logger;
            // Dispatch runs over a copy, so enabling or disabling loggers meanwhile does not
            // disturb this loop; each logger's call reads the clock separately.
            ILogger[] snapshot = loggers.toArray(new ILogger[0]);
            for (int i = 0; i < snapshot.length; i++) {
                logger = snapshot[i];
                if (logger.isCare(level)) {
                    logger.output(System.currentTimeMillis(), level, tag, msg, tr);
                }
            }
        }
    }
    
    public static String format(long time, int level, String tag, String msg) {
        return format(time, level, tag, msg, null);
    }
    
    public static String format(long time, int level, String tag, String msg, Throwable tr) {
        String timeStr;
        synchronized (TimeFormat) {
            timeStr = TimeFormat.format(time);
        }
        // Lines look like 'W <time> [Net] timeout' followed by a newline: letter, time, bracketed
        // tag, message.
        String msgLog = LEVEL_PREFIX[level] + " " + timeStr + " [" + tag + "] " + msg + "\n";
        // With a throwable, an '* Exception > ' line with its message follows, then one line per
        // stack frame, then a blank line that ends the block.
        if (tr != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(msgLog);
            builder.append("* Exception > " + tr.getMessage() + '\n');
            StackTraceElement[] traces = tr.getStackTrace();
            if (traces != null) {
                for (StackTraceElement trace: traces) {
                    builder.append(trace.toString() + '\n');
                }
            }
            builder.append('\n');
            msgLog = builder.toString();
        }
        return msgLog;
    }
    
    /******************************************
     
     Logger 常用控制Sugar
     * 
     ******************************************/
    public static void v(String tag, String msg, Throwable tr) {
        __output(VERBOSE, tag, msg, tr);
    }
    
    public static void d(String tag, String msg, Throwable tr) {
        __output(DEBUG, tag, msg, tr);
    }
    
    public static void i(String tag, String msg, Throwable tr) {
        __output(INFO, tag, msg, tr);
    }
    
    public static void w(String tag, String msg, Throwable tr) {
        __output(WARN, tag, msg, tr);
    }
    
    public static void e(String tag, String msg, Throwable tr) {
        __output(ERROR, tag, msg, tr);
    }
    
    public static void v(String tag, String msg) {
        __output(VERBOSE, tag, msg);
    }
    
    public static void d(String tag, String msg) {
        __output(DEBUG, tag, msg);
    }
    
    public static void i(String tag, String msg) {
        __output(INFO, tag, msg);
    }
    
    public static void w(String tag, String msg) {
        __output(WARN, tag, msg);
    }
    
    public static void e(String tag, String msg) {
        __output(ERROR, tag, msg);
    }
}
