/*
 * Routes WNS requests and their responses over one connection channel. handleRequest sends a
 * request at once, or parks it in cacheRequest while the session is not yet available. Sent
 * requests that need an answer are kept in requestMap under their sequence number, which is also
 * the cookie the channel reports back with. OnRecv decodes incoming bytes, and handleResponse
 * matches each packet by sequence number, falling back to pushMap handlers keyed by service
 * command. SendCacheData flushes the cache once the session is up, while checkRequestsTimeout,
 * remainRequest and forceAllTimeout expire, requeue or fail whatever is waiting in either store.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Configuration.ServerListResponse;
import com.tencent.wns.LogReport.LogReportControl;
import com.tencent.wns.LogReport.LogUploadResponse;
import com.tencent.wns.Network.IConnection;
import com.tencent.wns.Network.Parser;
import com.tencent.wns.PushLogic.PushLogic;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsListener;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RequestManager
{
	private static final String TAG = RequestManager.class.getName();
	
	/** 请求队列map. key:uSeq*/
	private ConcurrentHashMap<Integer, Request> requestMap = new ConcurrentHashMap<Integer, Request>(); 
	
	/** 推送队列map. key:ServiceCmd*/
	private ConcurrentHashMap<String, IPush> pushMap = new ConcurrentHashMap<String, IPush>();
	
	/** 缓存队列*/
	private ConcurrentLinkedQueue<Request> cacheRequest = new ConcurrentLinkedQueue<Request>();

	// -----------------------------------------------------------
	// members
	// -----------------------------------------------------------

	/** 连接通道接口*/
	private IConnection mConnChn = null;

	/** session是否有效*/
	private boolean mSessionAvailable = false;
	
	/** 回包解析器. */
	private Parser parser = new Parser();
	
	/** 报到上报回调接口*/
	private OnRequestCompleteListener mListener = null;
	
	// -----------------------------------------------------------
	// methods
	// -----------------------------------------------------------

	public RequestManager()
	{
		// Service commands registered here are dispatched by handleResponse when a downstream
		// packet matches no pending request.
		pushMap.put("wns.push", PushLogic.Instance());	
		pushMap.put("wns.logupload", LogUploadResponse.Instance());
		pushMap.put("wns.logcontrol", LogReportControl.Instance());
		pushMap.put("wns.serverlist", ServerListResponse.Instance());
	}
	
	/**
	 * 设置连接通道接口
	 */
	public void setConnectionChannel(IConnection connChn)
	{
		mConnChn = connChn;
	}

	/**
	 * 添加对请求的回调通知接口.
	 */
	public void addLogReport(OnRequestCompleteListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * 把请求放入发送队列并发送请求包. 但是，在ONLINE之前的请求会放进缓存队列cacheRequest中
	 */
	public void handleRequest(Request request)
	{	
		if (request != null)				
		{
			WNSLog.i(TAG, "handleRequest(in request mgr): mSessionAvailable = " + mSessionAvailable + ", request = " + request.command + ", seqNO = " + request.getSeqNo());
			
			// session在online之前的请求包缓存在一个cache队列中
			if (!mSessionAvailable
					&& !request.getCommand().endsWith("wns.handshake")
					&& !request.getCommand().endsWith("wns.login")
					&& !request.getCommand().endsWith("wns.setting"))
			{
				WNSLog.w(TAG, "session ia not available, cache Request");
			
				// Stretches a short timeout up to the configured request_timeout: with a timeout
				// of 20000 and a setting of 60000, addTimeOut(40000) is called.
				if (request.getReqeustTimeOut() < GlobalManager.Instance()
						.getSettings().request_timeout)
				{
					request.addTimeOut(GlobalManager.Instance().getSettings().request_timeout - request.getReqeustTimeOut());
				}

				cacheRequest.add(request);
			}
			else
			{
				// session已经ONLINE, 放入发送队列并发送
				byte[] sendBuf = request.executeRequest();

				// add DataRequest for response
				if ((mConnChn != null) && (sendBuf != null))
				{
					// record AP to request.
					request.setServerIP(mConnChn.getServerIP());
					request.setServerPort(mConnChn.getServerPort());
					request.setPushQueueTime(System.currentTimeMillis());
					request.setProtocol(mConnChn.getConnectionType());

					// The sequence number doubles as the channel cookie that notifyReadTimeout,
					// addReadTimeout, onSendBegin and onSendEnd later look up in requestMap.
					mConnChn.SendData(sendBuf, request.getSeqNo(), request.sendTimeout,
							request.recvTimeout);

					// Requests without needResponse are not registered, so no response or timeout
					// is ever matched to them.
					if (request.needResponse)
					{
						requestMap.put(request.getSeqNo(), request);
					}

				}
			}
		}
	}
	
	/**
	 * 新的QmfDownstream的处理逻辑.
	 */
	public void handleResponse(QmfDownstream qmfRsp)
	{
		// Uses the current time as the decode start when the caller has no earlier timestamp.
		handleResponse(qmfRsp, System.currentTimeMillis());
	}
	
	/**
	 * 新的QmfDownstream的处理逻辑.
	 * @param qmfRsp 应答包
	 * @param decodeBeginTime 数据包decode开始时间
	 */
	public void handleResponse(QmfDownstream qmfRsp, long decodeBeginTime)
	{
		if(qmfRsp != null)
		{
			WNSLog.i(TAG, "handleResponse : " + qmfRsp.ServiceCmd + ", seqNO = " + qmfRsp.getSeq() + " WnsCode = " + (int) qmfRsp.WnsCode);
		}
		else
		{
			WNSLog.w(TAG, "handleResponse : null QmfDownstream.");
			return;
		}
		
		// find request from requestMap
		Request request = requestMap.remove(qmfRsp.Seq);
		if (request == null)
		{
			// A packet whose sequence number matches nothing is treated as a push; if its
			// ServiceCmd has no handler either, it is ignored.
			IPush response = pushMap.get(qmfRsp.ServiceCmd);

			if (response != null)
			{
				WNSLog.w(TAG, "is push message coming");
				response.handlePush(qmfRsp);
			}

			return;
		}

		request.setRecvBeginTime(decodeBeginTime);
		request.setRecvTime(System.currentTimeMillis());
 		request.setRecvEndTime(System.currentTimeMillis());

		mConnChn.removeSendData(request.getSeqNo());		
		// WnsCode 3000 goes to the global WnsListener and drops the connection instead of
		// completing the request, which is already out of requestMap.
		if (qmfRsp.WnsCode == 3000)
		{
			WnsListener listener = GlobalManager.Instance().getWnsListener();			
			if(listener != null)
			{
				listener.onError(3000);
			}
			mConnChn.disconnect();
		}
		else
		{
			request.setRecvEndTime(System.currentTimeMillis());
			
			// The report listener sees the response before the request's own completion handler
			// runs.
			if(null != mListener)
			{
				mListener.onRequestComplete(request,qmfRsp);
			}
			
			request.requestComplete(qmfRsp);
		}
        
	}

	/**
	 * The cookie is the sequence number; the request is failed with 515 only if it is still
	 * waiting for a response.
	 */
	public void notifyReadTimeout(int cookie)
	{
		Request request = requestMap.remove(cookie);
		if (request != null)
		{
			request.requestFailed(515);
		}
	}
	
	/**
	 * Extends the deadline of a waiting request; unknown cookies are ignored.
	 */
	public void addReadTimeout(int cookie, int addTime)
	{
		Request request = requestMap.get(cookie);
		if (request != null)
		{
			request.addTimeOut(addTime);
		}
	}
	
	/**
	 * 把缓存队列中的包发出去
	 */
	public void SendCacheData()
	{		
		WNSLog.i(TAG, "cacheRequest size = " + cacheRequest.size());
		
		// Set before the loop so that handleRequest sends each cached request instead of caching
		// it again.
		mSessionAvailable = true;
		
		for (Request r : cacheRequest)
		{
			// Remaining time is the timeout minus the time since creation, topped up to half of
			// request_timeout. With a setting of 60000 the floor is 30000, so a 40000 timeout
			// after 25000 ms leaves 15000 and calls addTimeOut(15000).
			int leftTime = r.getReqeustTimeOut() - (int)(System.currentTimeMillis()-r.getInitTime());
			int guaranteeTime = GlobalManager.Instance().getSettings().request_timeout/2;
			if(leftTime < guaranteeTime)
				r.addTimeOut(guaranteeTime-leftTime);
			
			handleRequest(r);
		}
		cacheRequest.clear();
		
	}

	/**
	 * 处理收到的数据包.
	 * @param pcBuf 数据包
	 * @return 是否成功
	 */
	public boolean OnRecv(byte[] pcBuf)
	{
		// Returns true only when a non-null packet was decoded and dispatched; an IOException from
		// the parser yields false.
		boolean ret = false;
		// 解码.
		parser.setDatas(pcBuf); 
		try
		{			
			long decodeBegin = System.currentTimeMillis();
			QmfDownstream rsp = (QmfDownstream)parser.parse();
			
			if(rsp != null)
			{
                // 处理回包.
                handleResponse(rsp,decodeBegin);
                ret = true;
			}			
		}
		catch (IOException e)
		{
			WNSLog.d(TAG, "OnRecv IOException");
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Counts only requests awaiting a response; cached requests are not included.
	 */
	public int getWeight()
	{
		return requestMap.size();
	}
	
	public void checkRequestsTimeout()
	{
		// Timed-out requests are collected first and acted on afterwards, so callbacks run outside
		// the walk over each store.
		ConcurrentLinkedQueue<Request> timeoutRequest = new ConcurrentLinkedQueue<Request>();
		//check request in cacheRequest
		for(Request request : cacheRequest)
		{
			if(request.isRequestTimeout())
				timeoutRequest.add(request);
		}
		
		for(Request request : timeoutRequest)
		{
			WNSLog.e(TAG, "cacheRequest wait time out command = " + request.getCommand() + " seqNo = " + request.getSeqNo());
			cacheRequest.remove(request);
			
			if(null != mListener)
			{	
				// Cached requests expire with 514, while sent requests below expire with 515.
				mListener.onRequestComplete(request,514);
			}
				
			if(request != null)
			{
				request.notifyError(514);
			}
		}
		timeoutRequest.clear();		
		
		// check request in requestMap
		Iterator<Integer> it = requestMap.keySet().iterator();
		while(it.hasNext())
		{
			Integer seqNo = (Integer) it.next();
			Request request = requestMap.get(seqNo);
			if(request != null)
			{
				// The two-argument remove succeeds only if the entry is still this same request,
				// so one already claimed by handleResponse or notifyReadTimeout is not failed
				// again.
				if(request.isRequestTimeout() && requestMap.remove(seqNo, request))
				{
					timeoutRequest.add(request);
				}
			}
				
		}
		
		for(Request request : timeoutRequest)
		{
			WNSLog.e(TAG, "Request read time out command = " + request.getCommand() + " seqNo = " + request.getSeqNo());
						
			if(null != mListener)
			{	
				mListener.onRequestComplete(request,515);
			}
			
			if(request != null)
			{	
				request.notifyError(515);
			}
		}
		timeoutRequest.clear();

	}
	
	/**
	 * Fails every cached and every waiting request with 516, after telling the channel to drop all
	 * queued sends.
	 */
	private void forceAllTimeout()
	{
		//如果是掉线的情况，取消全部的发送
		if(mConnChn != null)
		{
			mConnChn.removeAllSendData();
		}
		
		ConcurrentLinkedQueue<Request> timeoutRequest = new ConcurrentLinkedQueue<Request>();
		
		for (Request request : cacheRequest)
		{
			timeoutRequest.add(request);
		}
		for (Request request : timeoutRequest)
		{
			cacheRequest.remove(request);
	
			// 超时回调上层业务
			if(request != null)
			{
				request.requestFailed(516);
			}
			
			WNSLog.e(TAG, "forceAllTimeout cacheRequest request = "+(request!=null?request.getCommand():null));
		}
		
		timeoutRequest.clear();
		
		WNSLog.e(TAG, "forceAllTimeout requestMap.size = " + requestMap.size() + ", cacheRequest.size = " + cacheRequest.size());
		
		// check request in requestMap
		Iterator<Integer> it = requestMap.keySet().iterator();
		while (it.hasNext())
		{
			Integer seqNo = (Integer) it.next();
			Request request = requestMap.remove(seqNo);
			timeoutRequest.add(request);
		}
		
		for(Request request : timeoutRequest)
		{
			if (request != null)
			{
				WNSLog.e(TAG, "forceAllTimeout requestMap request = "+request.getCommand());
				request.requestFailed(516);
			}
		}
		
		timeoutRequest.clear();
	}
	
	/**
	 * 设置session是否有效
	 * @param suc
	 */
	public void setSessionAvailable(boolean suc, boolean isNeedClear)
	{
		// When isNeedClear is true, all pending work is failed through forceAllTimeout; otherwise
		// only the flag changes.
		mSessionAvailable = suc;
		if(isNeedClear)
			forceAllTimeout();
	}

	public boolean isEmpty()
	{
		return requestMap.isEmpty()&&cacheRequest.isEmpty();
	}
	
	/**
	 * Returns the live map itself, so callers share its contents with this manager.
	 */
	public ConcurrentHashMap<Integer, Request> getRequestMap()
	{
		return requestMap;
	}
	
	/**
	 * 网络断网或者重连时，对所有等待响应的包的处理
	 * 如果包已经发送出去了，认为超时
	 * 如果还没有发送出去，放回请求队列中
	 */
	public void remainRequest()
	{
		// Splits waiting requests by whether the channel finished sending them: unsent ones return
		// to cacheRequest to go out on the next SendCacheData, and sent ones fail with 532.
		Iterator<Integer> it = requestMap.keySet().iterator();
		while (it.hasNext())
		{
			Integer seqNo = (Integer) it.next();
			Request request = requestMap.remove(seqNo);
			if (request != null)
			{
				if (!mConnChn.isSendDone(seqNo))
				{
					WNSLog.e(TAG, "remainRequest remain  request = " + request.getCommand() + ",seqNo = "
							+ request.getSeqNo());
					cacheRequest.add(request);
				}
				else
				{
					WNSLog.e(TAG, "remainRequest timeout  request = " + request.getCommand() + ",seqNo = "
							+ request.getSeqNo());
					request.requestFailed(532);
				}
			}
		}
		
		// Queued sends are dropped only after the split, because unsent requests now live in the
		// cache.
		if(mConnChn != null)
		{
			mConnChn.removeAllSendData();
		}
	}

	/**
	 * Records the send start time; returns true only for sequence numbers present in requestMap,
	 * so requests sent without needResponse yield false.
	 */
	public boolean onSendBegin(int dwCookie)
	{
		boolean ret = false;
		if (requestMap.containsKey(dwCookie))
		{
			Request request = requestMap.get(dwCookie);
			if(request != null)
			{
				request.setSendBeginTime(System.currentTimeMillis());
			}
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Uses the same lookup as onSendBegin but records the send end time.
	 */
	public boolean onSendEnd(int dwCookie)
	{
		boolean ret = false;
		if (requestMap.containsKey(dwCookie))
		{
			Request request = requestMap.get(dwCookie);
			if(request != null)
			{
				request.setSendEndTime(System.currentTimeMillis());
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Removes the first waiting request whose command is exactly wns.handshake, with no failure
	 * callback; it matches with equals, whereas handleRequest uses endsWith.
	 */
	public void removeHandshakeRequest()
	{
		Iterator<Integer> it = requestMap.keySet().iterator();
		while (it.hasNext())
		{
			Integer seqNo = (Integer) it.next();
			Request request = requestMap.get(seqNo);
			if (request != null)
			{
				if ("wns.handshake".equals(request.getCommand()))
				{
					requestMap.remove(seqNo);
					break;
				}
			}
		}
	}
	
}
