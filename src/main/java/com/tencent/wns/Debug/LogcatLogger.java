/*
 * Sends each entry to android.util.Log at the matching priority and passes the throwable only when
 * one is given; the time argument is not used.
 */
package com.tencent.wns.Debug;

import android.util.Log;

public class LogcatLogger extends ILogger {

    @Override
    public void output(long time, int level, String tag, String msg, Throwable tr) {
        // Only the five single-bit levels match a case; a combined value such as 3 (VERBOSE|DEBUG)
        // reaches no case and is dropped.
        switch(level) {
            case VERBOSE: {
                if (tr == null) {
                    Log.v(tag, msg);
                } else {
                    Log.v(tag, msg, tr);
                }
                break;
            }
            case DEBUG: {
                if (tr == null) {
                    Log.d(tag, msg);
                } else {
                    Log.d(tag, msg, tr);
                }
                break;
            }
            case INFO: {
                if (tr == null) {
                    Log.i(tag, msg);
                } else {
                    Log.i(tag, msg, tr);
                }
                break;
            }
            case WARN: {
                if (tr == null) {
                    Log.w(tag, msg);
                } else {
                    Log.w(tag, msg, tr);
                }
                break;
            }
            case ERROR: {
                if (tr == null) {
                    Log.e(tag, msg);
                } else {
                    Log.e(tag, msg, tr);
                }
                break;
            }
        }
    }
    
}
