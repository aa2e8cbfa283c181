/*
 * Runs one client TCP connection over NIO channels, driven by a background loop thread that start
 * launches. connect resolves the host, opens the channel and registers it with a fresh selector.
 * It connects in blocking mode on one device model and through a selector everywhere else.
 * SendData queues requests, and handleSocketIO sends them one at a time, resuming a partial write
 * on the next writable event. Received bytes flow through handleRead into wupBuffer, while send
 * progress, timeouts and errors go to the callback. curRequest, writeComplete, writeTotal and
 * writeBuffer carry the write state across loop passes, and disconnect resets it.
 */
package com.tencent.wns.Network;

import android.os.Build;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Statistic.WnsCollector;
import com.tencent.wns.Statistic.WnsKeys;
import com.tencent.wns.Statistic.concept.Statistic;
import com.tencent.wns.Tools.Message;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsConst;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TCPConnection implements IConnection 
{
	static
	{
	    // Process-wide properties set when the class loads, so every later socket in the process
	    // prefers the IPv4 stack.
	    System.setProperty("java.net.preferIPv4Stack", "true");
	    System.setProperty("java.net.preferIPv6Addresses", "false");
	}
	
	private static final String TAG = TCPConnection.class.getName();

	/**
	 * Selector the loop uses after a successful connect; it is null before connect and after
	 * disconnect, and handleSocketIO then only runs messages.
	 */
	private Selector selector = null;

	private SocketChannel socketChannel = null;
	
	private IConnectionCallback connectionCallback = null;

	//所有请求发包队列
	private ConcurrentLinkedQueue<SendData> safeQueue = new ConcurrentLinkedQueue<SendData>();
	
	public boolean redirect = false;
	
	/**
	 * Written by stop from any thread and read by the loop thread each iteration, hence volatile.
	 */
	private volatile boolean isRunning = false;
	
	/**
	 * Raw IP bytes resolved from ipAddress; also reported in connect callbacks and statistics.
	 */
	byte[] address = null;
	/**
	 * Host string passed to connect, resolved by DNS into address.
	 */
	String ipAddress = null; 
	int port = 0;

	/**
	 * 判断是否写完成
	 */
	boolean writeComplete = true;
	
	/**
	 * Wrapped buffer of the request being written, kept across passes so a partial write continues
	 * from its current position.
	 */
	ByteBuffer writeBuffer = null;

	private Message mMessage = null;

	/**
	 * 设置为true 时，soket设置为阻塞
	 */
	private boolean isNeedBlocking = false;
	
	/**
	 * Bytes of writeBuffer written so far; the write counts as complete when this equals the array
	 * length.
	 */
	int writeTotal = 0;
	
	//当前需要发送的请求
	private SendData curRequest = null;
	//当前select 到命令等待的时间
	private long sendTime = 0;
	
	/**
	 * Receives every chunk read from the socket; disconnect resets it so a new connection starts
	 * empty.
	 */
	WupBuffer wupBuffer;

	private static final int SLEEP_TIMEOUT = 50;

	/**
	 * Reused for every read and cleared before each one, so one read yields at most 102400 bytes.
	 */
	private ByteBuffer readBuffer =  ByteBuffer.allocate(102400);
	
	public TCPConnection(IConnectionCallback callback) {
		
		mMessage = new Message();
		
		connectionCallback = callback;
		
		wupBuffer = new WupBuffer(this.connectionCallback, 102400);
		
		// 该机型需使用阻塞方式连接
		isNeedBlocking = Build.MODEL.equalsIgnoreCase("CoolPad8013");
		
	}
	
	/**
	 * Only enqueues; the loop thread notices the request on a later select pass.
	 */
	public void pushPacket(SendData sendData)
	{
		safeQueue.add(sendData);
	}

	void OnRecvData(byte[] data) throws IOException, WnsSocketExecption
	{
		if (null != connectionCallback)
		{
			connectionCallback.OnRecv(data);
		}
	}
	
	/**
	 * Writes as much of sendBuff as the channel takes in one call, accumulating writeTotal across
	 * calls. For example, with a 200000-byte buffer and 102400 bytes accepted, writeComplete
	 * becomes false and the next writable event writes from byte 102400. On completion it
	 * re-registers for read only, which drops write interest, then removes the request from the
	 * queue and reports onSendEnd. onSendBegin fires on every call, continuation calls included.
	 */
	int write(ByteBuffer sendBuff, SendData request) throws IOException, WnsSocketExecption {
			if (null == sendBuff || null == socketChannel) {
				return 0;
			}

			int bytesWritten = 0;
			WNSLog.i(TAG, "send request's buffer via TCP : seqNO = "
					+ request.cookie + ", length = " + sendBuff.array().length
					+ ", writeTotal = " + writeTotal + ", ipAddress = " + ipAddress + ", port = " + port);
			if (null != connectionCallback)
			{
				this.connectionCallback.onSendBegin(request.cookie);
			}
			bytesWritten = socketChannel.write(sendBuff);
			writeTotal += bytesWritten;
			//数据全部写完
			if (writeTotal == sendBuff.array().length) {
				writeTotal = 0;
				writeComplete = true;
				socketChannel.register(selector, SelectionKey.OP_READ);
				//去掉已经发送完成的请求
				safeQueue.remove(request);
				if (null != connectionCallback)
				{
					this.connectionCallback.onSendEnd(request.cookie);
				}
			} else {
				if (bytesWritten < 0) {
					writeComplete = true;
					throw new WnsSocketExecption("write fail written = "
							+ bytesWritten, 518);
				}
				//buffer过大如数据没有全部写完，下次继续写
				if (writeTotal < sendBuff.array().length) {
					writeComplete = false;
				}
			}
			WNSLog.i(TAG, "write buffer length = " + bytesWritten);
		return bytesWritten;
	}

	/**
	 * One loop pass. select waits sendTime ms while a request is current; otherwise it passes 0,
	 * which makes Selector.select block until readiness or wakeup, so a newly queued request is
	 * seen only after data arrives or wakeUp is called.
	 */
	public void handleSocketIO() {
		long waitTime = 0;
		try {
			// No ready keys, whether from a timeout or a wakeup: this branch either expires the
			// current request or picks the next one.
			if( null==selector || 0==selector.select(null==curRequest?waitTime:sendTime) )
			{
				mMessage.RunLoopMsgAndTimer();
				//如果超时,移除队列请求
				if(null != curRequest)
				{
					long curtime = System.currentTimeMillis();
					if(curtime - curRequest.mSendTimestamp < curRequest.mSendTimeout )
					{
						// Remaining time until the send deadline; for example, a 10000 ms timeout
						// with 4000 ms elapsed gives a 6000 ms select wait.
						sendTime = curRequest.mSendTimeout - (curtime - curRequest.mSendTimestamp);
					}
					else
					{
						if (null != connectionCallback)
						{
							// Expired: report 514, drop the request and reset the write state so
							// the next pass starts a fresh request.
							this.connectionCallback.OnTimeOut(curRequest.cookie, 514);
						}
						//超时直接从队列中移除
						safeQueue.remove(curRequest);
						curRequest = null;
						writeComplete = true;
						writeTotal = 0;
					}
				}
				else
				{
					// No current request: first purge expired entries with code 527, then arm
					// write interest and take the queue head if no partial write is pending.
					checkQueueTimeout(safeQueue);
					if (!safeQueue.isEmpty()) {
						if (null != socketChannel) {
							socketChannel.register(selector, SelectionKey.OP_WRITE | SelectionKey.OP_READ);
						}
						if (writeComplete) {
							curRequest = safeQueue.peek();
							sendTime = getWriteTimeout(curRequest);
						} else {
							return;
						}
					}
				}
				return;
			}
			Set<SelectionKey> keys = selector.selectedKeys();
			for (SelectionKey key : keys) {
				if (key.isValid()) {
					// Reads are handled before writes for the same key.
					if (key.isReadable()) {
						WNSLog.d(TAG, "socket is Readable");
						handleRead();// 处理read消息
					}

					if (key.isWritable()) {
						WNSLog.d(TAG, "socket is Writable");
						handleWrite(curRequest);
						// After a complete write, clearing curRequest lets the block below pick
						// the next request in this same pass; otherwise the remaining send time
						// becomes the select timeout.
						if(writeComplete){//写完成了，那么马上取下一个请求等待发送
							curRequest = null;
							sendTime = 0;
						}
						else{
							//本次没有写完成，需要继续等待写,
							waitTime = getWriteTimeout(curRequest);
							sendTime = waitTime;
						}
						
					}
				}
			}
			
			keys.clear();
			
			//确保发送队列中的数据都处理了
			if (!safeQueue.isEmpty()) {
				if (null == curRequest) {
					if (null != socketChannel) {
						socketChannel.register(selector, SelectionKey.OP_WRITE | SelectionKey.OP_READ);
					}
					if (writeComplete)// 等待新指令的操作
					{
						curRequest = safeQueue.peek();
						waitTime = getWriteTimeout(curRequest);
						sendTime = waitTime;
					}
				}
			}
		} catch (WnsSocketExecption e) {
			// Every failure ends in disconnect plus onError. WnsSocketExecption carries its own
			// code (517 read, 518 write), and other exceptions report 516. OutOfMemoryError is
			// only logged, and the connection stays open.
			onErrorWnsSocket(e, e.errCode);
		} catch (SocketTimeoutException e) {
			onErrorSocketIO(e);
		} catch (SocketException e) {
			onErrorSocketIO(e);
		} catch (ClosedChannelException e) {
			onErrorSocketIO(e);
		} catch (IOException e) {
			onErrorSocketIO(e);
		} catch (NullPointerException e) {
			onErrorSocketIO(e);
		} catch (Exception e) {
			onErrorSocketIO(e);
		} catch (OutOfMemoryError e) {
			WNSLog.e(TAG, "onErrorSocketIO", e);
		}
	}

	/**
	 * Milliseconds left before sq's send deadline; for example, a 5000 ms timeout with 1200 ms
	 * elapsed returns 3800. A null sq gives 0. Once the deadline has passed, it purges expired
	 * queue entries and returns 0.
	 */
	private long getWriteTimeout(SendData sq) throws ClosedChannelException {
		long writeTimeout = 0;
		long currTime = System.currentTimeMillis();
		if (null != sq) {
			if (currTime - sq.mSendTimestamp < sq.mSendTimeout) {
			
				writeTimeout = sq.mSendTimeout - (currTime - sq.mSendTimestamp);
			
			} else {
				checkQueueTimeout(safeQueue);
			}	
		}

		return writeTimeout;
	}

	/**
	 * disconnect runs first, so the callback receives OnDisconnect before onError.
	 */
	void onErrorWnsSocket(Exception e, int errCode) {
		WNSLog.e(TAG, "onErrorSocket", e);
		disconnect();
		if( null != connectionCallback )
		{
			connectionCallback.onError(errCode);
		}
		
	}
	void onErrorSocketConnect(Exception e, int errCode) {
		WNSLog.e(TAG, "onErrorSocketConnect", e);
		e.printStackTrace();
		disconnect();
		if( null != connectionCallback )
		{
			// Reports the failed connect with the caller's code.
			connectionCallback.OnConnect(false, errCode, Util.IPToString(address));
		}
	}
	void onErrorSocketIO(Exception e) {
		WNSLog.e(TAG, "onErrorSocketIO", e);
		disconnect();
		if( null != connectionCallback )
		{
			connectionCallback.onError(516);
		}
	}

	/**
	 * Resolves the host, records a DNS statistic, then connects within timeOut ms, returning true
	 * only after OnConnect(true). When DNS fails, the statistic uses 537 for an overrun and 521
	 * otherwise. For example, a 3000 ms DNSTimeout with a 3500 ms lookup gives 537, yet the
	 * callback always receives 521. An exception in the DNS phase returns false with no callback.
	 */
	private boolean connectToServer(String serverAddress,int servPort, long timeOut)
	{
		try{
			ipAddress = serverAddress;
			port = servPort;
			
			
			long beginTime = System.currentTimeMillis();
			address = 
				InetAddressAnalyzeThread.getAddressByDomain(ipAddress, GlobalManager.Instance().getSettings().DNSTimeout);
			
			long time = System.currentTimeMillis() - beginTime;
			AndroidDevice.DNSInfo dnsInfo = AndroidDevice.DNSInfo.refreshDNSInfo(null);
			WNSLog.i(TAG, "DNS analyze Time = " + time + "ms");
			// Fails when nothing resolved or the lookup took longer than DNSTimeout.
			if (null == address || GlobalManager.Instance().getSettings().DNSTimeout - time < 0) {
				int nResult = 521;
				if (GlobalManager.Instance().getSettings().DNSTimeout < time) {
					nResult = 537;
				}
				statistic(false, beginTime, null, null != dnsInfo ? dnsInfo.toString():null, nResult);
				if( null != connectionCallback )
				{
					connectionCallback.OnConnect(false, 521, Util.IPToString(address));
				}
				return false;
			} else {
				statistic(true, beginTime, Util.IPToString(address), null != dnsInfo ? dnsInfo.toString():null, 0);
			}
			
		}catch(Exception e){
			WNSLog.e(TAG, "connectToServer fail", e);
			return false;
		}

		try {
			WNSLog.i(TAG, "connect socket(TCP) = " + ipAddress + " port = " + servPort);
			// Used only for the connect phase and closed before the working selector is opened.
			Selector tmpSelector = Selector.open();
			
			socketChannel = SocketChannel.open();
			
			socketChannel.socket().setSendBufferSize(102400);
			socketChannel.socket().setReceiveBufferSize(102400);
			
			
				if(isNeedBlocking)
				{
					// Socket.connect with a timeout blocks here and throws on expiry. The channel
					// is switched back to non-blocking afterwards because selector registration
					// requires non-blocking mode.
					socketChannel.configureBlocking( true );
					int SO_SND_TIMEOUT = (int)timeOut;
					socketChannel.socket().connect(new InetSocketAddress(InetAddress
							       .getByAddress(address), port), SO_SND_TIMEOUT);
					
					if(!socketChannel.isConnected()){
						
						//connect timeout
						if (null != connectionCallback) {
								this.connectionCallback.OnConnect(false, 534,
										Util.IPToString(address));
						}
						tmpSelector.close();
						socketChannel.close();
						socketChannel = null;
						return false;
					}
					
					socketChannel.configureBlocking( false );
					
				}
				else
				{
					socketChannel.configureBlocking(false);
					// OP_CONNECT is registered before connect so the select below can see
					// completion within timeOut ms; if no key is ready, the attempt fails with
					// 513.
					socketChannel.register( tmpSelector, SelectionKey.OP_CONNECT);
					
					socketChannel.connect( new InetSocketAddress( InetAddress.getByAddress(address), port ));
					
					if(null != tmpSelector && tmpSelector.select(timeOut) > 0)
					{
						Set<SelectionKey> keys = tmpSelector.selectedKeys();
						for( SelectionKey key : keys )
						{
							if( key.isConnectable() )
							{
									if (null!=socketChannel && socketChannel.isConnectionPending()) {
										socketChannel.finishConnect();
									} else {
											if (null != connectionCallback) {
												this.connectionCallback.OnConnect(false, 534,
														Util.IPToString(address));
											}
										tmpSelector.close();
										socketChannel.close();
										socketChannel = null;
										return false;
									}
							}
						}
						if (null != keys)
							keys.clear();
					} else {
						if( null != connectionCallback )
						{
							connectionCallback.OnConnect(false, 513, Util.IPToString(address));
						}
						tmpSelector.close();
						socketChannel.close();
						socketChannel = null;
						return false;
					}
				}
				
				tmpSelector.close();
				
				// When requests are already queued, the head becomes current and the select wait
				// is set to its full mSendTimeout, not the remaining time.
				selector = Selector.open();
				if (!safeQueue.isEmpty()) {
					socketChannel.register(selector, SelectionKey.OP_WRITE | SelectionKey.OP_READ);
					curRequest = safeQueue.peek();
					sendTime = curRequest.mSendTimeout;
				} else {
					curRequest = null;
					socketChannel.register(selector, SelectionKey.OP_READ);
				}
				
				WNSLog.i(TAG, "connect success");
				if( null != connectionCallback )
				{
					connectionCallback.OnConnect( true, 0, Util.IPToString(address) );
				}
				return true;

		} catch (ConnectException e) {
			onErrorSocketConnect(e, 534);
		} catch (IOException e) {
			onErrorSocketConnect(e, 535);
		} catch (Exception e) {
			onErrorSocketConnect(e, 534);
		}
		
		return false;
	}


	/**
	 * Drains the channel until read returns 0, appending each chunk to wupBuffer. A return of -1
	 * means the peer closed, which raises code 517 and leads to disconnect.
	 */
	private void handleRead() throws IOException, WnsSocketExecption {
		if (null != socketChannel) {
			while (true) {
				readBuffer.clear();
				int bytesRead = socketChannel.read(readBuffer);
				if (bytesRead < 0) {
					WNSLog.w(TAG, "handleRead read package length = " + bytesRead
							);
					throw new WnsSocketExecption("read TCP Header fail ", 
							517);
				}
				if (bytesRead == 0) {
					
					break;
				}
				wupBuffer.append(readBuffer.array(), bytesRead);
			}
		}
	}

	/**
	 * A null sq means nothing to send, so write interest is dropped. When writeComplete is true, a
	 * new request starts by wrapping its buffer; otherwise the saved writeBuffer continues. A
	 * request with a null buffer is removed as if sent.
	 */
	int handleWrite(SendData sq) throws IOException, WnsSocketExecption {
		int bytesWritten = 0;
		if (null == sq) {
			socketChannel.register(selector, SelectionKey.OP_READ);
		} else if (writeComplete) {
			byte[] sendBuf = sq.mBuf;
			if (null == sendBuf) {
				WNSLog.i(TAG, "sendBuf = null");
				writeComplete = true;
				socketChannel.register(selector, SelectionKey.OP_READ);
				//去掉已经发送完成的请求
				safeQueue.remove(sq);
				return bytesWritten;
			}
			writeBuffer = ByteBuffer.wrap(sendBuf);
			bytesWritten = write(writeBuffer, sq);
		} else {
			bytesWritten = write(writeBuffer, sq);

		}
		return bytesWritten;
	}

	@Override
	public boolean connect(String serverIP, int serverPort, String proxyIP, int proxyPort, int timeOut) {
		return connectToServer(serverIP, serverPort, timeOut);
	}

	/**
	 * Waking the selector lets a blocked select return so the loop sees the cleared flag, exits
	 * and disconnects. Always returns false.
	 */
	@Override
	public boolean stop() {
		isRunning = false;
		if (null != selector)
			selector.wakeup();
		return false;
	}

	@Override
	public void wakeUp()
	{
		if (null != selector)
			selector.wakeup();
	}
	
	@Override
	public boolean SendData(byte buf[], int cookie, int sendTimeout, int recvTimeout) {
		SendData senddata = new SendData(buf, cookie, sendTimeout, recvTimeout);
		pushPacket(senddata);	
		return true;
	}

	@Override
	public void setCallback(IConnectionCallback callback)
	{
		this.connectionCallback = callback;
	}

	/**
	 * Resets the write state, closes the selector and channel, and calls OnDisconnect even if
	 * closing threw.
	 */
	@Override
	public boolean disconnect() {
		WNSLog.e(TAG, "disconnect the socket ip = " + ipAddress + " port = " + port);
		try {
			
			if(null != wupBuffer) {
				wupBuffer.reset();
			}
			
			writeComplete = true;
			writeTotal = 0;
			writeBuffer = null;
			
			if(null != selector)
			{
				selector.close();
				selector = null;
			}
			if(null != socketChannel)
			{
				socketChannel.socket().close();
				socketChannel.close();
				socketChannel = null;
			}
			
		} catch (Exception e) {
			WNSLog.e(TAG, "disconnect", e);
		}
		
		if( null != connectionCallback )
		{
			connectionCallback.OnDisconnect();
		}
		
		return true;
	}

	@Override
	public synchronized boolean start() {
		
		if( isRunning == false )
		{
			// Set before the loop thread starts, so a second call does not start another loop.
			isRunning = true;
			Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					long id = Thread.currentThread().getId();
					
					if( null != connectionCallback )
					{
						connectionCallback.onStart(id);
					}
					
					while(isRunning)
					{
						/*
						 * 若socketChannel为空，进行消息循环，无消息时延时50ms；否则进入正常处理逻辑
						 */
						if(null == socketChannel){
							// Sleeps SLEEP_TIMEOUT ms only when RunLoopMsgAndTimer returns false,
							// so the loop does not spin while there is no channel.
							if(!mMessage.RunLoopMsgAndTimer()) {
								try {
									Thread.sleep(SLEEP_TIMEOUT);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							continue;
						} else {
							mMessage.RunLoopMsgAndTimer();
							handleSocketIO();
						}
						
					}
					
					// Reached after stop; closes the connection on the loop thread itself.
					disconnect();
				}
			};
			
			thread.start();
		}
		return true;
	}

	@Override
	public boolean isRunning() {
		return isRunning;
	}		
	
	
	/**
	 * Collects the expired requests first and then removes them, reporting 527 for each one. The
	 * comparison is strict, so a request exactly at its deadline stays.
	 */
	private void checkQueueTimeout(ConcurrentLinkedQueue<SendData> queue)
	{
		ConcurrentLinkedQueue<SendData> timeOutReqList = new ConcurrentLinkedQueue<SendData>();
		//去掉超时的 请求 数组
		for (SendData s : queue) {
			if (System.currentTimeMillis() - s.mSendTimestamp > s.mSendTimeout) {
				WNSLog.e(TAG, "Send data write time out ");
				timeOutReqList.add(s);
			}
		}
		for (SendData s : timeOutReqList) {
			queue.remove(s);
			if (null != connectionCallback) {
				this.connectionCallback.OnTimeOut(s.cookie, 
						527);
			}
		}
		timeOutReqList.clear();
	}

	@Override
	public void removeSendData(int cookie)
	{
		// Removes only the first request with a matching cookie.
		for(SendData data : safeQueue)
		{
			if(data.cookie == cookie)
			{
				WNSLog.i(TAG, "removeSendData seqNO = " + data.cookie);
				safeQueue.remove(data);
				break;
			}
		}
	}
	
	@Override
	public void removeAllSendData()
	{
		safeQueue.clear();
	}

	/**
	 * True once the cookie is no longer queued: fully written, timed out, removed or never queued.
	 */
	@Override
	public boolean isSendDone(int cookie)
	{
		boolean isSendDone = true;
		for(SendData data : safeQueue)
		{
			if(data.cookie == cookie)
			{
				isSendDone = false;
				WNSLog.i(TAG, "isSendDone find seqNO = " + data.cookie + ",so keep it");
				break;
			}
		}
		return isSendDone;
	}

	@Override
	public String getServerIP()
	{
		return (socketChannel == null)?null:ipAddress;
	}
	
	@Override
	public int getServerPort()
	{
		return (socketChannel == null)?0:port;
	}

	@Override
	public int getConnectionType()
	{
		return WnsConst.TCP_PROTOCOL;
	}
	
	@Override
	public boolean PostMessage(int uMsg, Object lParam, int wParam, Message.MsgProc msgProc) {  
		return mMessage.PostMessage(uMsg, lParam, wParam, msgProc);
	}
	
	/**
	 * Records the outcome of the DNS lookup, with result 0 on success and errorCode otherwise.
	 * TimeCost is measured up to this call, so it includes work done after the lookup.
	 */
	private void statistic(boolean success, long beginTime, String ip, String localDNS, int errorCode) {
		Statistic statisticData = WnsCollector.Instance().createWnsStatistic();
		statisticData.setValue(WnsKeys.CommandId, "wns.internal.dnsresolve");
        statisticData.setValue(WnsKeys.Qua, GlobalManager.Instance().getQua());
        statisticData.setValue(WnsKeys.APN, AndroidDevice.Instance().getAPN());
        statisticData.setValue(WnsKeys.ToUIN, GlobalManager.Instance().getCachedUin());
        statisticData.setValue(WnsKeys.Timestamp, System.currentTimeMillis()/1000);
        statisticData.setValue(WnsKeys.ServerIP, Util.IPToString(address));
        statisticData.setValue(WnsKeys.Port, port);
        statisticData.setValue(WnsKeys.AppId, GlobalManager.Instance().getAppId());
        statisticData.setValue(WnsKeys.ReleaseVersion, GlobalManager.Instance().getVersionString());
        statisticData.setValue(WnsKeys.Build, GlobalManager.Instance().getBuildNumber());
        statisticData.setValue(WnsKeys.Detail, "domain = " + ipAddress +",ip = " + ip+ ",localDNS = " + localDNS);
        statisticData.setValue(WnsKeys.TimeCost, System.currentTimeMillis() -beginTime);
        statisticData.setValue(WnsKeys.ResultCode_i,
                success ? 0 : errorCode);
		
        WnsCollector.Instance().collect(statisticData);
	}
}
