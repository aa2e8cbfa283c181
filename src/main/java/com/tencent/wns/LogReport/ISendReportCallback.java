package com.tencent.wns.LogReport;

/**
 * Takes encoded report bytes and returns whether they were delivered.
 */
public interface ISendReportCallback {
	public boolean sendLogReport(byte[] logData);
}
