/*
 * Handles pushed log-upload requests and user-triggered uploads. handlePush decodes a request,
 * acknowledges it through the session, then either queues it in GlobalManager when it asks for
 * Wi-Fi while the device is off Wi-Fi, or uploads it at once through start. start runs a batch on
 * a background thread, one batch at a time, with working set while it runs. forceUploadLog sends
 * today's log on its own worker thread and does nothing if a worker is still alive.
 */
package com.tencent.wns.LogReport;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.RequestManager.IPush;
import com.tencent.wns.RequestManager.LogUploadPushResponse;
import com.tencent.wns.Session.SessionManager;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

import java.util.ArrayList;
import java.util.List;

public class LogUploadResponse  implements IPush {
	private static final String TAG = "Statistic.Log.Counter";
	

	/**
	 * Priority values from the request; only WHEN_WIFI is checked, so any other value uploads at
	 * once.
	 */
	public final static int RIGHTNOW = 0;
	public final static int WHEN_WIFI = 1;

	private volatile static boolean working = false; 
	
	private static LogUploadResponse LogUploadRsp = null;
	
	public static Thread forceUploadWorker = null;
	public static String forceUserAccount = null;
	

	@Override
	public void handlePush(QmfDownstream downstream) {
		try{

			WnsCmdLogUploadReq logUploadReq = WupTool.decodeWup(WnsCmdLogUploadReq.class, downstream.BusiBuff);			
			if(null == logUploadReq) {
				WNSLog.e(TAG, "WnsCmdLogUploadReq == null");
			}else {
				
				WNSLog.i(TAG, "WnsCmdLogUploadReq time = " + logUploadReq.time + " priority = " + logUploadReq.priority  + " loglevel = " + logUploadReq.loglevel + " starttime = " + logUploadReq.starttime + " endtime = " + logUploadReq.endtime);
				
				LogUploadPushResponse loguploadRsp = new LogUploadPushResponse(GlobalManager.Instance().getSettings().request_timeout, (int)(System.currentTimeMillis()/1000), 0, false);
				SessionManager.Instance().getSession().rspLogCtrl(loguploadRsp);
				
				// A Wi-Fi-only request that arrives off Wi-Fi is stored for later instead of sent.
				if(!AndroidDevice.Instance().isViaWIFI() && (logUploadReq.priority == WHEN_WIFI)) {
					GlobalManager.Instance().addLogUploadReq(logUploadReq);
				}else {
					synchronized (this) {
						List<WnsCmdLogUploadReq> list = new ArrayList<WnsCmdLogUploadReq>();
						list.add(logUploadReq);
						start(list);
							
					}
				}
			}
		}catch(Exception e) {
			WNSLog.e(TAG, "handlePush fail", e);
		}
	}
	
	
	public static LogUploadResponse Instance() {
		if(LogUploadRsp == null) {
			LogUploadRsp = new LogUploadResponse();
		}
		return LogUploadRsp;
	}
	
	
	public static void start(final List<WnsCmdLogUploadReq> logReqlist) {
		new Thread() {
			@Override
			public void run() {
				// Locking on the class makes overlapping batches wait their turn, and each thread
				// sets and clears working.
				synchronized (LogUploadResponse.class) {
				working = true;
				// File logging stays off for the whole batch and is switched back on afterwards.
				WNSLog.enableFileLog(false);
				for(WnsCmdLogUploadReq request : logReqlist){
					// Each request gets a fresh FileLogSender; an exception is printed and the
					// loop goes on to the next one.
					try{
						FileLogSender logReport = new FileLogSender();
						logReport.sendPassiveLog(request);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				WNSLog.enableFileLog(true);
				// Empties the list it was given once every request has been tried.
				logReqlist.clear();
				working = false;
				}
			}
		}.start();
	}
	
	
	public static void forceUploadLog(final String userAccount) {
		if(forceUploadWorker != null && forceUploadWorker.isAlive()) {
			WNSLog.i(TAG, "FORCE UPLOAD-LOG IS WORKING...");
			return;
		}
		
		forceUserAccount = userAccount;
		forceUploadWorker = new Thread() {
			@Override
			public void run() {
				try{
					WNSLog.i(TAG, "UPLOAD today's LOG with FORCE ...");
					FileLogSender logReport = new FileLogSender();
					logReport.sendTodayLog(forceUserAccount);
				}catch (Exception e) {
					e.printStackTrace();
				}	
				// Clearing the field lets the next forceUploadLog call start a new worker.
				forceUploadWorker = null;
			}
		};
		forceUploadWorker.start();
	}
	
	
	public static boolean isWorking() {
		return working;
	}
	
}
