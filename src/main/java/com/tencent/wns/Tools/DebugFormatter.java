/*
 * Formats debug-level log text prefixed with "D". Each line carries a timestamp, the current
 * thread id, and the cached UIN and app id from GlobalManager.
 */
package com.tencent.wns.Tools;

import com.tencent.wns.Configuration.GlobalManager;

public class DebugFormatter extends Formatter {
	@Override
	public String format(String message) {
		return "D " + format.format(System.currentTimeMillis()) + 
				   " Thread id = " + Thread.currentThread().getId() + 
				   " UIN = " + GlobalManager.Instance().getCachedUin() +
				   " APPID = " + GlobalManager.Instance().getAppId() + 
				   " " + message + "\n";
	}

	@Override
	public String format(Throwable tr) {
		// Writes a header line with the throwable's message, then one line per stack frame with
		// the full prefix repeated. An empty trace gives only the header.
		StackTraceElement[] trace = tr.getStackTrace();

		StringBuilder sb = new StringBuilder();
		String msg = "D " + format.format(System.currentTimeMillis()) + 
					     " Thread id = " + Thread.currentThread().getId() +  
					     " UIN = " + GlobalManager.Instance().getCachedUin() +
					     " APPID = " + GlobalManager.Instance().getAppId() + 
					     " Fatal Exception : " + tr.getMessage() + "\n";
		sb.append(msg);
		for (StackTraceElement e : trace) {
			msg = "D " + format.format(System.currentTimeMillis()) + 
				  " Thread id = " + Thread.currentThread().getId() + 
				  " UIN = " + GlobalManager.Instance().getCachedUin() +
				  " APPID = " + GlobalManager.Instance().getAppId() + 
				  " " + e.toString() + "\n";
			sb.append(msg);
		}

		return sb.toString();
	}

}
