/*
 * Formats warning output as lines prefixed "W", followed by the current time from the inherited
 * format field, the thread id, the cached UIN and the app id from GlobalManager.
 */
package com.tencent.wns.Tools;

import com.tencent.wns.Configuration.GlobalManager;

public class WarningFormatter extends Formatter
{
    @Override
    public String format(String msg)
    {
        return "W " + format.format(System.currentTimeMillis()) + " Thread id = " + Thread.currentThread().getId()+" UIN = "+GlobalManager.Instance().getCachedUin()+" APPID = "+GlobalManager.Instance().getAppId()+" "+msg+"\n";
    }
    
    @Override
    public String format(Throwable e)
    {
        // A header line carries the exception message, then one line per stack frame; each line
        // rereads the time and GlobalManager, so stamps may differ within one trace.
        StackTraceElement elements[] = e.getStackTrace();
        
        StringBuilder buff = new StringBuilder();
        String line = "W " + format.format(System.currentTimeMillis()) + " Thread id = " + Thread.currentThread().getId()+" UIN = "+GlobalManager.Instance().getCachedUin()+" APPID = "+GlobalManager.Instance().getAppId()+" Fatal Exception : " + e.getMessage() + "\n";
        buff.append(line);
        
        for (StackTraceElement s : elements)
        {
            line = "W " + format.format(System.currentTimeMillis()) + " Thread id = " + Thread.currentThread().getId()+" UIN = "+GlobalManager.Instance().getCachedUin()+" APPID = "+GlobalManager.Instance().getAppId()+" " + s.toString() + "\n";
            buff.append(line);
        }
        
        return buff.toString();
    }

}
