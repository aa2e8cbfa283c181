/*
 * Resolves a host name on a background thread so that the caller can put a time limit on the
 * lookup. getAddressByDomain starts the thread, then polls its completion flag every 10 ms until
 * the flag is set or the counted wait passes timeOut. It then returns whatever address the thread
 * has stored by then. The flag is set on success and on any exception, so "complete" does not mean
 * resolved, and the result is null after a failure or a timeout.
 */
package com.tencent.wns.Network;

import com.tencent.wns.Tools.Convert;
import com.tencent.wns.Tools.WNSLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class InetAddressAnalyzeThread extends Thread {
	public static final String TAG = "InetAddressAnalyzeThread";
	String mHostName = null;
	byte[] mAddress = null;
	Object mLock = null;
	
	/**
	 * Both successful and failed lookups set this to true, so it only tells the poller to stop
	 * waiting.
	 */
	public volatile boolean success = false;

	public InetAddressAnalyzeThread(String hostName,Object lock) {
		mHostName = hostName;
		mLock = lock;
	}

	public void run() {
		try {
			InetAddress inetAddress = InetAddress.getByName(mHostName);
			mAddress = inetAddress.getAddress();
			if(mAddress != null) {
				WNSLog.i(TAG,"InetAddress.getByName("+mHostName+") address : "+Convert.IPToString(mAddress));
				setAnalyzeComplete(true);
			}
		} 
		catch (UnknownHostException e) {
			WNSLog.e(TAG,"Inet Address Analyze fail exception : ",e);
			e.printStackTrace();
			// A failed lookup still marks the thread complete, so the poller stops at once and
			// mAddress stays null.
			setAnalyzeComplete(true);
		}
		catch (Exception e) {
			WNSLog.e(TAG,"Inet Address Analyze fail exception : ",e);
			e.printStackTrace();
			setAnalyzeComplete(true);
		}
	}
	
	public void setAnalyzeComplete(boolean succ)
	{
		synchronized(this)
		{
			this.success = succ;
		}
	}

	public boolean isAnalyzeComplete()
	{
		synchronized(this)
		{
			return this.success;
		}
	}
	
	public byte[] getHostAddress()
	{
		return this.mAddress;
	}
	
	static public byte[] getAddressByDomain(String hostName,long timeOut)
	{
		Object lock = new Object();
		long totalTimeout = 0;
		InetAddressAnalyzeThread inetAddressAnalyze = new InetAddressAnalyzeThread(hostName,lock);
		inetAddressAnalyze.start();
		
		// 每10毫秒轮询一次，直到解析完成或超时
		while(true) {
			try {
				Thread.sleep(10L);
				// Only sleep intervals are counted, not real elapsed time; with timeOut 100 the
				// loop breaks after the 11th sleep, when the count reaches 110.
				totalTimeout += 10L;
				
				if(totalTimeout > timeOut)
					break;
				
				boolean analyzeComplete = inetAddressAnalyze.isAnalyzeComplete();
		
				if(analyzeComplete) {		
					break;
				}
			} catch (InterruptedException e) {
				WNSLog.e(TAG,"Interrupted Exception ",e);
				// Restores the interrupt status, which was cleared when sleep threw, so the caller
				// can still see it.
				Thread.currentThread().interrupt();
				break;
			}
		}
		// Returns null if the resolving thread has not stored an address yet.
		return inetAddressAnalyze.getHostAddress();
	}
}
