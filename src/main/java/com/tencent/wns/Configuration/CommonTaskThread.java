/*
 * A HandlerThread that starts itself the first time its looper is requested, so callers never call
 * start().
 */
package com.tencent.wns.Configuration;

import android.os.HandlerThread;
import android.os.Looper;

public class CommonTaskThread extends HandlerThread {
    private boolean started = false;
	public CommonTaskThread(String name) {
		super(name);
	}
	
	public Looper getCommonTaskLooper()
	{
		 if (!started)
	        {
	            start();
	            started = true;
	        }
		return getLooper();
	}
	
	

}
