/*
 * Builds log reports from the local log files and posts them over HTTP through one shared
 * HttpReportSender. sendTodayLog uploads the tail of today's file on request, and
 * sendPassiveLog(WnsCmdLogUploadReq) uploads a time range in chunks to the server named in a
 * pushed request. Both wrap the text in a one-entry WnsCmdReportLog and pass it to sendLog, which
 * fills the header, encodes it into a LogReportRequest and hands the encoded bytes to the sender.
 * Each entry point first resets the sender's target URL and fallback switch, so each call's
 * settings replace the last call's.
 */
package com.tencent.wns.LogReport;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Debug.FileLogSystemV3;
import com.tencent.wns.RequestManager.ByteConvert;
import com.tencent.wns.RequestManager.LogReportRequest;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_LOG.LogInfo;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.jce.QMF_LOG.WnsCmdReportLog;

import java.util.ArrayList;

public class FileLogSender {
	private static final String TAG = "Statistic.Log.Counter";
	

	HttpReportSender sender = new HttpReportSender();
	
	public void sendTodayLog(String userAccount) {
		try {
			WNSLog.ensureLogsToFile();
			// The short sleep after ensureLogsToFile gives the file time to catch up before it is
			// read back.
			try{Thread.sleep(100);}catch (InterruptedException e) {}
			sender.setServerURL("http://wns.qq.com");
			// Unlike the passive path, a failed post here may be retried on the backup server.
			sender.getServers().setOptionalEnabled(true);
			
			// Caps the upload at 102400 bytes taken from the end of the file.
			int BUFFER_SIZE = 102400;
			FileLogSystemV3 fs = WNSLog.getFileLogService();
			if(fs != null) {
				String targetFilename = fs.fileToday();
				int FILE_SIZE = fs.beginRead(targetFilename);
				if(FILE_SIZE < 1) {
					WNSLog.e(TAG, "CANNOT GET TODAY's LOG ...");
				} else {
					// For a 300000-byte file the read starts at offset 197600 and takes 102400
					// bytes; for a 5000-byte file the buffer shrinks to 5000 and the read starts
					// at 0.
					if(FILE_SIZE < BUFFER_SIZE) BUFFER_SIZE = FILE_SIZE;
					byte[] buffer = new byte[BUFFER_SIZE];
					// read the tail of today's log file
					int hasRead = fs.doRead(targetFilename, buffer, FILE_SIZE - BUFFER_SIZE, BUFFER_SIZE);
					
					boolean resu;
					// A short read is trimmed so unread zero bytes are not sent as log text.
					if(hasRead < BUFFER_SIZE) {
						byte[] smallerBuffer = new byte[hasRead];
						System.arraycopy(buffer, 0, smallerBuffer, 0, hasRead);
						resu = sendActiveLog(smallerBuffer, userAccount);
					} else {
						resu = sendActiveLog(buffer, userAccount);
					}
					// Ends the read opened by beginRead, after the send has finished.
					fs.finishRead(targetFilename);
					
					WNSLog.w(TAG, "SENT LOGDATA of "+ hasRead +"b >>> "+ resu);
				}
			}
		}
		catch (OutOfMemoryError e) {
			// Allocating the buffer or the combined string can run out of memory; the upload is
			// then dropped and the caller carries on.
			e.printStackTrace();
		}
	}
	
	public void sendPassiveLog(final WnsCmdLogUploadReq req) {
		byte[] ip = ByteConvert.intToBytes(req.report_ip);
		// Turns the int IP into dotted form and appends the port, giving a host:port target with
		// no scheme.
		String serverURL = ByteConvert.bytesToIPAddress(ip) +":"+ req.report_port;
		WNSLog.i(TAG, "SERVER want LOGs sent to "+ serverURL);
		sender.setServerURL(serverURL);
		// Only the server-chosen target is used; no backup server is tried.
		sender.getServers().setOptionalEnabled(false);
		
		final int TRANS_SIZE_EACH_TIME = 512 * 1024;
		FileLogSystemV3 fs = WNSLog.getFileLogService();
		if(fs != null) {
			// Multiplying by 1L first makes the arithmetic long, so large second counts do not
			// overflow int.
			long starttime = req.starttime * 1L * 1000L;  // sec -> millis
			long endtime = req.endtime * 1L * 1000L;
			
			// The log is read in chunks of up to 512 KiB, and each chunk's send result is returned
			// to readPollDays.
			fs.readPollDays(starttime, endtime, TRANS_SIZE_EACH_TIME, new FileLogSystemV3.ILogReader() {
				@Override
				public boolean onLogRead(byte[] log) {
					return sendPassiveLog(log);
				}
			});			
		}		
			
	}
	
	boolean sendPassiveLog(byte[] bs) {
		boolean sent = false;
		try {
			WnsCmdReportLog reportLog = new WnsCmdReportLog();
			reportLog.loglist = new ArrayList<LogInfo>();
			
			LogInfo info = new LogInfo();
			info.time = 0;
			// The cached uin is narrowed to int for the entry.
			info.uin = (int)GlobalManager.Instance().getCachedUin();
			info.hint1 = 0;
			info.hint2 = 0;
			info.loglevel = 0;
			// A null chunk is sent as a single space, so log_detail is never null.
			if(bs == null) bs = new byte[]{' '};
			info.log_detail = new String(bs);
			reportLog.loglist.add(info);
			
			sent = sendLog(reportLog, null, false);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return sent;
	}
	
	boolean sendActiveLog(byte[] Log, String userAccount) {		
		boolean sent = false;
		try {
			WnsCmdReportLog reportLog = new WnsCmdReportLog();
			reportLog.loglist = new ArrayList<LogInfo>();

			StringBuilder detailBuilder = new StringBuilder();
			// The account is put in brackets at the top of the text so the upload can be matched
			// to a user.
			detailBuilder.append("["+ userAccount +"]\n\n");
			if(Log != null) detailBuilder.append(new String(Log));
			
			LogInfo info = new LogInfo();
			info.time = 0;
			// The entry carries the fixed uin 999 whatever the account is.
			info.uin = 999;
			info.hint1 = 0;
			info.hint2 = 0;
			info.loglevel = 0;
			info.log_detail = detailBuilder.toString();				
			reportLog.loglist.add(info);
			
			sent = sendLog(reportLog, userAccount, true);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return sent;		
	}

	boolean sendLog(WnsCmdReportLog reportLog, final String userAccount, boolean force) {
		reportLog.qua = GlobalManager.Instance().getQua();
		reportLog.plat = 2;
		reportLog.version =  (short)GlobalManager.Instance().getReleaseVersion();
		// Counts entries, which is always 1 for both callers.
		reportLog.size = reportLog.loglist.size();
		reportLog.UID = GlobalManager.Instance().getUID();
		reportLog.sUID = Util.bytesToASCIIString(reportLog.UID);

		LogReportRequest request = null;
		
		if(force) {
			// With cached uin 0 and account "12345" getUin returns 12345; with account "abc" or
			// null it returns 999.
			final String account = new String((userAccount == null) ? "999" : userAccount);
			request = new LogReportRequest(WupTool.encodeWup(reportLog), true, true) {
				@Override
				protected long getUin() {
					long uin = GlobalManager.Instance().getCachedUin();
					if(uin == 0) {
						uin = 999;
						try{uin = Long.parseLong(account);}catch(Exception e) {}
					}
					return uin;
				}
			};
		} else {
			request = new LogReportRequest(WupTool.encodeWup(reportLog), true, false);
		}

		// A null encoding from executeRequest makes sendLogReport return false.
		return sender.sendLogReport(request.executeRequest());
	}

}
