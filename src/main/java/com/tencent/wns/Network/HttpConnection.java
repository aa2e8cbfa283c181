/*
 * Sends each queued payload as an HTTP POST over a new socket, directly or through a proxy, and
 * turns each reply into one packet for the callback. SendData appends to a shared concurrent queue
 * and starts up to five SocketThread workers that poll it. Each worker resolves the host,
 * connects, writes the packed request, reads one reply in handleRead, closes the socket and
 * repeats until the queue is empty. handleRead checks the HTTP prefix and matches Content-Length
 * against a length field found after a WNS marker in the first 220 bytes. connect only probes
 * reachability and reports through OnConnect, while start runs a separate loop for posted messages
 * and timers.
 */
package com.tencent.wns.Network;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.RequestManager.ByteConvert;
import com.tencent.wns.Statistic.WnsCollector;
import com.tencent.wns.Statistic.WnsKeys;
import com.tencent.wns.Statistic.concept.Statistic;
import com.tencent.wns.Tools.Message;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsConst;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HttpConnection implements IConnection {
	private static final String TAG = HttpConnection.class.getName();
	private IConnectionCallback connectionCallback = null;
	/**
	 * Volatile because start and stop write it from caller threads while the loop thread started
	 * by start reads it on each pass.
	 */
	private volatile boolean isRunning = false;

	/**
	 * Caps the worker count and sizes mSocketThreads; SendData never fills more than this many
	 * slots.
	 */
	private static final int THREAD_MAX_COUNT = 5;

	/**
	 * Milliseconds the message loop sleeps when it had nothing to run and no send is queued.
	 */
	private static final int SLEEP_TIMEOUT = 50;
	/**
	 * Shared FIFO of pending requests: SendData adds, workers poll, and a worker whose DNS lookup
	 * or connect fails puts its request back at the tail.
	 */
	private ConcurrentLinkedQueue<SendData> safeQueue = new ConcurrentLinkedQueue<SendData>();

	/**
	 * These are set only by connect and read by the workers for every request.
	 */
	String mServerIP = null;
	int mServerPort = 0;
	String mProxyIP = null;
	int mProxyPort = 0;
	int timeOut;
	private SocketThread[] mSocketThreads = null;
	/**
	 * True when connect got a non-null proxyIP; it selects the proxy route in connect and in the
	 * workers, and the proxy headers in httpPack.
	 */
	private boolean mIsProxy = false;
	/**
	 * Length of the WNS marker; handleRead subtracts it from the position just past the marker to
	 * find where the body starts.
	 */
	private int WNS_HEAD_LENGTH = 4;

	private class SocketThread extends Thread {

		/**
		 * Set under the outer lock just before run returns on an empty queue, so SendData can
		 * treat the slot as free.
		 */
		volatile boolean finished = false;

		/**
		 * Builds the request head followed by the payload; address is only logged. With a proxy,
		 * Host names the proxy and x-online-host carries server:port. A 100-byte payload gets the
		 * header Content-Length:100.
		 */
		private ByteBuffer httpPack(byte[] wupBuffer, String address) {
			WNSLog.d(TAG, "httpPack address = " + address);

			StringBuilder build = new StringBuilder();
			build.append("POST /upload HTTP/1.1\r\nUser-Agent: Mozilla/4.0\r\nConnection:keep-alive\r\nHost:");
			if (mIsProxy) {
				build.append(mProxyIP);
				build.append("\r\nx-online-host:");
				build.append(mServerIP);
				build.append(":");
				build.append(mServerPort);
			} else {
				build.append(mServerIP);
			}

			build.append("\r\nContent-Length:");
			build.append(wupBuffer.length);
			build.append("\r\n\r\n");
			byte[] bHead = build.toString().getBytes();
			ByteBuffer buf = ByteBuffer.allocate(bHead.length + wupBuffer.length);
			buf.put(bHead);
			buf.put(wupBuffer);
			buf.flip();
			return buf;
		}

		boolean isHttpHead(byte[] head) {
			// Compares the first four bytes with HTTP ignoring case, so a reply starting http/1.1
			// passes as well as HTTP/1.1.
			String temp = new String(head).substring(0, 4);
			String UpperCase = temp.toUpperCase();
			if (head == null || (UpperCase.charAt(0) != 'H') || (UpperCase.charAt(1) != 'T')
					|| (UpperCase.charAt(2) != 'T') || (UpperCase.charAt(3) != 'P'))
				return false;
			return true;
		}

		/**
		 * Reads exactly one reply from the stream and hands its body, which begins at the WNS
		 * marker, to OnRecv. On success it returns bodySize; every check that fails throws a
		 * WnsSocketExecption carrying 517 or 526.
		 */
		private int handleRead(InputStream in) throws IOException, WnsSocketExecption {
			final int HEADERBUFFER_LEN = 220;
			byte[] headBuf = new byte[HEADERBUFFER_LEN];
			int has_len = 0;

			while (true) {
				// Reads at least eight bytes first, enough for isHttpHead to test the four-byte
				// prefix.
				int ret = in.read(headBuf, has_len, TCP_PACKAGE_HEADER_LENGTH - has_len);
				has_len += ret;
				if (ret < 0) {
					WNSLog.w(TAG, "handleRead read package length = " + ret);
					throw new WnsSocketExecption("read TCP Header fail ", 517);
				}

				if (has_len >= TCP_PACKAGE_HEADER_LENGTH) {
					break;
				}
			}

			if (!isHttpHead(headBuf)) {
				WNSLog.w(TAG, "no http header");
				throw new WnsSocketExecption("no http header", 526);
			}

			// Search pattern built from the first four bytes of WnsConst.WNS; findFormByte matches
			// it ignoring letter case.
			byte bSerach[] = { WnsConst.WNS[0], WnsConst.WNS[1], WnsConst.WNS[2], WnsConst.WNS[3] };

			// Then read until the window holds the WNS marker and its four-byte length field, or
			// all 220 bytes. Headers and the start of the body are parsed from this window, and a
			// stream that ends earlier throws 517.
			while (true) {
				int ret = in.read(headBuf, has_len, HEADERBUFFER_LEN - has_len);
				has_len += ret;
				if (ret < 0) {
					WNSLog.w(TAG, "handleRead read package length = " + ret);
					throw new WnsSocketExecption("read TCP Header fail ", 517);
				}

				int markerEnd = findFormByte(headBuf, bSerach);
				if (has_len >= HEADERBUFFER_LEN || (markerEnd > 0 && has_len >= markerEnd + 4)) {
					break;
				}
			}

			byte[] content = new byte["Content-Length:".length()];

			copy(content, 0, "Content-Length:".getBytes(), 0, "Content-Length:".length());

			// Yields the index just past the colon, where readContentLength starts parsing; the
			// match ignores case, so content-length: also works.
			int contentLengthPos = findFormByte(headBuf, content);

			if (contentLengthPos < 0) {
				WNSLog.i(TAG, "HTTP CONTENT : " + Util.bytesToASCIIString(headBuf, has_len > 512 ? 512
						: has_len));
				throw new WnsSocketExecption("read HTTP body fail", 517);
			}

			int contentLength = readContentLength(headBuf, contentLengthPos);

			int bodySize = 0;

			// Start of the marker. If no marker is found this is -1 - 4 = -5, and the check below
			// throws 517.
			int index = findFormByte(headBuf, bSerach) - WNS_HEAD_LENGTH;

			// Keeps the marker and the four bytes after it inside the 220-byte window before
			// readHead reads them.
			if (index > -1 && HEADERBUFFER_LEN >= index + WNS_HEAD_LENGTH + 4) {
				bodySize = readHead(headBuf, index);
			} else {
				throw new WnsSocketExecption("HTTP Header error", 517);
			}

			// The field after the marker counts the body from the marker's start, so it must equal
			// Content-Length; for example Content-Length:300 needs the field to hold 300,
			// otherwise 526.
			if (contentLength != bodySize) {
				throw new WnsSocketExecption("read HTTP body fail", 526);
			}

			// A zero body, or one larger than max_packet_size, is rejected with 517.
			if (bodySize > 0 && GlobalManager.Instance().getSettings().max_packet_size >= bodySize) {
				byte[] buffer = new byte[bodySize];
				// These are the body bytes already in the window. In a full window a marker at 150
				// leaves 70 such bytes, so a body shorter than 70 means stray data after it and is
				// rejected.
				has_len -= index;
				if (has_len > bodySize) {
					throw new WnsSocketExecption("read HTTP body fail", 517);
				}
				// Copies from the marker's start, so the buffer passed to OnRecv begins with the
				// marker itself.
				System.arraycopy(headBuf, index, buffer, 0, has_len);
				while (true)
				{
					// If the window already held the whole body, this asks for zero bytes and the
					// loop ends at once. A stream that ends early throws 517 without calling
					// OnRecv.
					int read = in.read(buffer, has_len, bodySize - has_len);
					if (read < 0) {
						throw new WnsSocketExecption("read HTTP body fail", 517);
					}

					has_len += read;

					// OnRecv sees the buffer only once all bodySize bytes have arrived.
					if (bodySize == has_len) {
						if (null != connectionCallback)
							connectionCallback.OnRecv(buffer);
						break;
					}
				}
			} else {
				throw new WnsSocketExecption("read HTTP body fail", 517);
			}
			WNSLog.i(TAG, "handleRead exit read = " + has_len);
			return has_len;
		}

		/**
		 * 
		 * 从包头的第5字节起四个字节表示后面包体的长度
		 * 
		 * @param recvData
		 *            包头指针
		 * @param offset
		 * @return 包体的长度
		 * @throws WnsSocketExecption
		 */
		public int readHead(byte[] recvData, int offset) throws WnsSocketExecption {

			WNSLog.d(TAG, "readHead recvData");
			int bodySize = 0;
			// handleRead always passes its 220-byte window, so this early return of 0 matters only
			// for shorter arrays.
			if (recvData.length < 220)
				return bodySize;

			int position = offset;
			// The length is the four bytes right after the marker, decoded by
			// ByteConvert.bytesToInt.
			bodySize = ByteConvert.bytesToInt(recvData, (WNS_HEAD_LENGTH + position));

			if (bodySize == 0x0
					|| bodySize > GlobalManager.Instance().getSettings().max_packet_size) {
				throw new WnsSocketExecption("readHead bodySize too long", 517);
			}
			return bodySize;
		}

		/**
		 * Treats two bytes as equal when they match or are letters 32 apart, as 'w' (119) and 'W'
		 * (87) are.
		 */
		boolean isEqualByte(byte b1, byte b2) {
			if (b1 == b2
					|| (Character.isLetter((char) b1) && Character.isLetter((char) b2) && Math.abs(b1 - b2) == 32)) {
				return true;
			}
			return false;
		}

		/**
		 * Returns the index just past the first match, or -1. A four-byte pattern at indexes 10 to
		 * 13 gives 14. It scans the whole array, including any part not yet filled by a read.
		 */
		private int findFormByte(byte[] bOrg, byte[] bSerach) {
			WNSLog.d(TAG, "findFormByte recvData");
			for (int i = bSerach.length - 1; i < bOrg.length; i++) {
				boolean result = true;
				for (int count = 0, bSerachSize = bSerach.length; count < bSerachSize; count++) {
					if (!isEqualByte(bOrg[i - bSerachSize + count + 1], bSerach[count])) {
						result = false;
					}
				}
				if (result) {
					return i + 1;
				}
			}
			return -1;
		}

		/**
		 * Swallows the close failure so the error path can still report the original error.
		 */
		private void closeSocket(Socket sk) {
			try {
				sk.close();
			} catch (IOException e) {
				WNSLog.e(TAG, "closeSocket", e);
			}
		}

		/**
		 * Serves queued requests one at a time until the queue is empty or a connect or I/O error
		 * ends the worker. Only SendData starts a new worker.
		 */
		@Override
		public void run() {

			while (true) {
				SendData curRequest = safeQueue.poll();

				if (curRequest == null) {
					// SendData holds the same lock while it adds and checks slots. So either this
					// check sees the new request, or SendData sees finished set and starts a new
					// thread.
					synchronized (HttpConnection.this) {
						if (safeQueue.isEmpty()) {
							finished = true;
							return;
						}
					}
					// A request arrived between the poll and the lock, so it loops to take it.
					continue;
				}

				// A new socket for every request; it is closed after the reply even though the
				// header asks for keep-alive.
				Socket sk = new Socket();
				try {
					long beginTime = System.currentTimeMillis();
					if (mIsProxy) {
						byte[] address = InetAddressAnalyzeThread.getAddressByDomain(mProxyIP, GlobalManager.Instance()
								.getSettings().DNSTimeout);
						long time = System.currentTimeMillis() - beginTime;

						// Time spent on DNS is taken from the budget. For example, with a budget
						// of 10000 ms and a 1500 ms lookup, the connect timeout below is 8500 ms.
						if (address == null || GlobalManager.Instance().getSettings().DNSTimeout - time < 0) {
							// The request goes back to the tail and this worker ends with 521; it
							// waits there until a later SendData starts a worker.
							safeQueue.add(curRequest);
							if (connectionCallback != null) {
								connectionCallback.onError(521);
							}
							sk.close();
							return;
						}
						WNSLog.i(TAG, "SendData open socket(HTTP) : mProxyIP = " + mProxyIP + " mProxyPort =" + mProxyPort);
						sk.connect(new InetSocketAddress(InetAddress.getByAddress(address), mProxyPort), (int) (timeOut - time));
					} else {
						// Without a proxy the lookup waits up to timeOut, and that same value is
						// the budget checked below.
						byte[] address = InetAddressAnalyzeThread.getAddressByDomain(mServerIP, timeOut);
						long time = System.currentTimeMillis() - beginTime;
						if (address == null || timeOut - time < 0) {
							safeQueue.add(curRequest);
							if (connectionCallback != null) {
								connectionCallback.onError(521);
							}
							sk.close();
							return;
						}
						WNSLog.i(TAG, "SendData open socket(HTTP) : mServerIP = " + mServerIP + " mServerPort =" + mServerPort);
						sk.connect(new InetSocketAddress(InetAddress.getByAddress(address), mServerPort), (int) (timeOut - time));
					}

					if (!sk.isConnected()) {
						safeQueue.add(curRequest);
						if (connectionCallback != null) {
							connectionCallback.onError(516);
						}
						return;
					}

				} catch (IllegalArgumentException e) {
					safeQueue.add(curRequest);
					onErrorSocketIO(e, 516);
					return;
				} catch (UnknownHostException e) {
					safeQueue.add(curRequest);
					onErrorSocketIO(e, 516);
					return;
				} catch (IOException e) {
					safeQueue.add(curRequest);
					onErrorSocketIO(e, 516);
					return;
				}

				try {
					// recv_timeout bounds each blocking read in handleRead; an expired read raises
					// SocketTimeoutException, an IOException, which ends the worker with 516.
					sk.setSoTimeout(GlobalManager.Instance().getSettings().recv_timeout);
					sk.setSendBufferSize(SOCKET_SEND_BUFFER);// 设置发送缓冲区
					sk.setReceiveBufferSize(SOCKET_RECV_BUFFER);// 设置接收缓冲区

					OutputStream out = sk.getOutputStream();
					InputStream in = sk.getInputStream();
					byte[] sendBuf = curRequest.mBuf;

					// A request without a buffer is dropped with no callbacks, and the worker
					// moves on.
					if (null == sendBuf) {
						WNSLog.w(TAG, "sendBuf == null");
						sk.close();
						continue;
					}

					// array() returns the whole backing array, which here is exactly the head plus
					// payload because httpPack allocates that exact size.
					byte[] buf = httpPack(sendBuf, mServerIP).array();
					System.currentTimeMillis();
					if (null != connectionCallback) {
						connectionCallback.onSendBegin(curRequest.cookie);
					}
					WNSLog.i(TAG, "send request's buffer via HTTP : seqNO = " + curRequest.cookie + ", length = " + buf.length);
					out.write(buf, 0, buf.length);
					out.flush();
					if (null != connectionCallback) {
						connectionCallback.onSendEnd(curRequest.cookie);
					}
					// Blocks until one full reply is read; OnRecv runs inside, on this worker
					// thread.
					handleRead(in);
					sk.close();
					WNSLog.i(TAG, "SendData close socket (HTTP)");
				} catch (WnsSocketExecption e) {
					closeSocket(sk);
					onErrorSocketIO(e, e.errCode);
				} catch (SocketException e) {
					closeSocket(sk);
					onErrorSocketIO(e, 516);
					return;
				} catch (IOException e) {
					closeSocket(sk);
					onErrorSocketIO(e, 516);
					return;
				} catch (IndexOutOfBoundsException e) {
					closeSocket(sk);
					onErrorSocketIO(e, 516);
					return;
				} catch (OutOfMemoryError e) {
					closeSocket(sk);
					WNSLog.e(TAG, "onErrorSocketIO", e);
					continue;
				}
			}
		}
	}

	/**
	 * Parses the header value from offset up to the carriage return, skipping spaces: bytes "
	 * 128\r" give 128. It throws 517 when no CR is found before the array ends or the text is not
	 * a number.
	 */
	public int readContentLength(byte[] recvData, int offset) throws WnsSocketExecption {
		StringBuilder sb = new StringBuilder();

		int i = 0;
		while (offset + i < recvData.length && 0x0d != recvData[offset + i]) {
			if (0x20 != recvData[offset + i]) {
				sb.append((char) recvData[offset + i]);
			}
			i++;
		}
		if (offset + i >= recvData.length) {
			throw new WnsSocketExecption("read HTTP body fail", 517);
		}
		try {
			return Integer.valueOf(sb.toString());
		} catch (NumberFormatException e) {
			throw new WnsSocketExecption("read HTTP body fail", 517);
		}
	}

	private void copy(byte[] dest, int destOffset, byte[] src, int srcOffset, int thelength) {
		int i = 0;
		while (i < thelength) {
			dest[destOffset++] = src[srcOffset + i];
			i++;
		}
	}

	/**
	 * 在字节数组中查找字符串（忽略大小写）
	 * 
	 * @param needle
	 * @param haystack
	 * @return 找到的起始下标，未找到返回-1
	 */
	public static int findAinBIngoreCaseSensitive(String needle, byte haystack[]) {
		// Returns the start index of the first match ignoring letter case, or -1. An empty needle
		// also gives -1, since resu is only set inside the inner loop; a needle longer than the
		// haystack gives -1 because the outer loop never runs.
		char[] needleChars = needle.toCharArray();
		int avalibleLength = haystack.length - needleChars.length;
		int resu = -1;
		for (int i = 0; i <= avalibleLength; i++) {
			int j = 0;
			for (j = 0; j < needleChars.length; j++) {
				char hayChar = (char) haystack[i + j];
				char needleChar = needleChars[j];
				if (hayChar == needleChar)
					;
				else if (Character.isLetter(hayChar) && Character.isLetter(needleChar)
						&& Math.abs(hayChar - needleChar) == 32)
					;
				else {
					resu = -1;
					break;
				}
				// Set after each matching character; any mismatch resets it to -1 and moves to the
				// next start.
				resu = i;
			}
			if (resu != -1) {
				break;
			}
		}
		return resu;
	}

	/**
	 * Slots in the thread array stay null until SendData fills them.
	 */
	public HttpConnection(IConnectionCallback callback) {
		mMessage = new Message();
		connectionCallback = callback;
		mSocketThreads = new SocketThread[THREAD_MAX_COUNT];
	}

	/**
	 * Returns true whether or not it started the loop.
	 */
	public synchronized boolean start() {
		if (isRunning == false) {
			// isRunning is set before the loop thread starts, so a second call does not start
			// another loop.
			isRunning = true;
			new Thread() {
				public void run() {
					if (null != connectionCallback) {
						connectionCallback.onStart(Thread.currentThread().getId());
					}

					while (isRunning) {
						// The loop sleeps only when the send queue is also empty; otherwise it
						// polls messages again at once.
						if (!mMessage.RunLoopMsgAndTimer()) {
							// 消息队列空，并且定时器未到时间
							if (safeQueue.isEmpty()) {
								try {
									Thread.sleep(SLEEP_TIMEOUT);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
							}
						}

					}
				}
			}.start();
		}

		return true;
	}

	/**
	 * Only clears the flag: the message loop ends after its current pass, while workers and queued
	 * requests are not touched. It always returns false.
	 */
	public boolean stop() {
		isRunning = false;

		return false;
	}

	/**
	 * Last address resolved by connect; statistic and onErrorSocketConnect turn it into text.
	 */
	private byte[] address = null;

	/**
	 * Stores the target for later sends and makes one test connection whose result goes to
	 * OnConnect. It returns false only when DNS fails or overruns its time; a failed socket
	 * connect still returns true.
	 */
	public boolean connect(String serverIP, int serverPort, String proxyIP, int proxyPort, int timeOut) {
		mServerIP = serverIP;
		mServerPort = serverPort;
		mProxyIP = proxyIP;
		mProxyPort = proxyPort;
		this.timeOut = timeOut;

		if (mProxyIP == null)
			mIsProxy = false;
		else
			mIsProxy = true;

		// A probe socket, closed before connect returns.
		Socket sk = new Socket();
		try {
			address = null;
			long beginTime = System.currentTimeMillis();
			
			// Its text goes into the detail of the DNS statistic record.
			AndroidDevice.DNSInfo dnsInfo = AndroidDevice.DNSInfo.refreshDNSInfo(null);
			
			if (mIsProxy) {
				address = InetAddressAnalyzeThread.getAddressByDomain(mProxyIP, GlobalManager.Instance().getSettings().DNSTimeout);
				long time = System.currentTimeMillis() - beginTime;
				WNSLog.i(TAG, "DNS analyze Time = " + time + "ms");

				// The proxy path writes no statistic record.
				if (address == null || GlobalManager.Instance().getSettings().DNSTimeout - time < 0) {
					if (GlobalManager.Instance().getSettings().DNSTimeout < time)
						;
					if (connectionCallback != null) {
						connectionCallback.OnConnect(false, 521, Util.IPToString(address));
					}
					sk.close();
					return false;
				}
				WNSLog.i(TAG, "Connect open socket(HTTP) : mProxyIP = " + mProxyIP + " mProxyPort =" + mProxyPort);

				sk.connect(new InetSocketAddress(InetAddress.getByAddress(address), mProxyPort), timeOut);
			} else {
				address = InetAddressAnalyzeThread.getAddressByDomain(mServerIP, timeOut);

				long time = System.currentTimeMillis() - beginTime;
				WNSLog.i(TAG, "DNS analyze Time = " + time + "ms");

				if (address == null || GlobalManager.Instance().getSettings().DNSTimeout - time < 0) {
					// The record gets 537 when the lookup took longer than DNSTimeout and 521
					// otherwise; OnConnect is given 521 in both cases.
					int errCode = GlobalManager.Instance().getSettings().DNSTimeout < time ? 537
							: 521;
					statistic(false, beginTime, null, dnsInfo != null ? dnsInfo.toString() : null, errCode);
					
					if (connectionCallback != null) {
						connectionCallback.OnConnect(false, 521, Util.IPToString(address));
					}
					sk.close();
					return false;
				}
				
				statistic(true, beginTime, Util.IPToString(address), dnsInfo != null ? dnsInfo.toString() : null, 0);
				
				WNSLog.i(TAG, "Connect open socket(HTTP) : mServerIP = " + mServerIP + " mServerPort =" + mServerPort);

				sk.connect(new InetSocketAddress(InetAddress.getByAddress(address), mServerPort), timeOut);
			}
			if (!sk.isConnected()) {
				connectionCallback.OnConnect(false, 513, Util.IPToString(address));

			} else {
				connectionCallback.OnConnect(true, 0, Util.IPToString(address));

			}
		} catch (IllegalArgumentException e) {
			// Exceptions map to OnConnect codes: 536 for a bad argument, 521 for an unknown host,
			// 535 for other I/O errors.
			onErrorSocketConnect(e, 536);
		} catch (UnknownHostException e) {
			onErrorSocketConnect(e, 521);
		} catch (IOException e) {
			onErrorSocketConnect(e, 535);
		}

		try {
			sk.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * No-op returning false; each request already closes its own socket.
	 */
	public boolean disconnect() {

		return false;
	}

	/**
	 * Queues the request, then fills the first min(size, 5) slots that are empty, dead or finished
	 * with new workers. With three requests queued, only slots 0 to 2 are checked.
	 */
	public synchronized boolean SendData(byte[] buf, int cookie, int timeOut, int seqNo) {
		safeQueue.add(new SendData(buf, cookie, timeOut, seqNo));
		WNSLog.i(TAG, "pushPacket");
		int count = safeQueue.size() > THREAD_MAX_COUNT ? THREAD_MAX_COUNT : safeQueue.size();
		for (int i = 0; i < count; i++) {
			if (mSocketThreads[i] == null || !mSocketThreads[i].isAlive() || mSocketThreads[i].finished) {
				SocketThread socketThread = new SocketThread();
				mSocketThreads[i] = socketThread;
				mSocketThreads[i].start();
			}
		}
		return true;
	}

	public boolean isRunning() {

		return this.isRunning == true;
	}

	/**
	 * Removes only the first queued entry with this cookie; a request a worker has already taken
	 * is not affected.
	 */
	public void removeSendData(int cookie) {
		Iterator<SendData> it = safeQueue.iterator();

		SendData data = null;
		while (it.hasNext()) {
			data = it.next();
			if (data.cookie == cookie) {
				safeQueue.remove(data);
				break;
			}
		}

	}

	/**
	 * Only pending requests are cleared; requests already being sent continue.
	 */
	public void removeAllSendData() {
		safeQueue.clear();
	}

	/**
	 * True when no queued entry has this cookie, so a request a worker has taken counts as done
	 * even while it is still being sent.
	 */
	public boolean isSendDone(int cookie) {
		boolean isSendDone = true;
		Iterator<SendData> it = safeQueue.iterator();
		SendData data = null;
		while (it.hasNext()) {
			data = it.next();
			if (data.cookie == cookie) {
				WNSLog.i(TAG, "isSendDone find seqNO = " + data.cookie + ",so keep it");
				isSendDone = false;
				break;
			}
		}
		return isSendDone;
	}

	public void setCallback(IConnectionCallback callback) {
		this.connectionCallback = callback;
	}

	public void wakeUp() {

	}

	/**
	 * Records one DNS resolve result. ServerIP comes from the address field, while the ip argument
	 * only goes into the detail text.
	 */
	private void statistic(boolean success, long beginTime, String ip, String localDNS, int errCode) {
		Statistic statisticData = WnsCollector.Instance().createWnsStatistic();
		statisticData.setValue(WnsKeys.CommandId, "wns.internal.dnsresolve");
		String qua = GlobalManager.Instance().getQua();
		statisticData.setValue(WnsKeys.Qua, qua);
		statisticData.setValue(WnsKeys.APN, AndroidDevice.Instance().getAPN());
		statisticData.setValue(WnsKeys.ToUIN, GlobalManager.Instance().getCachedUin());
		statisticData.setValue(WnsKeys.Timestamp, System.currentTimeMillis() / 1000);
		statisticData.setValue(WnsKeys.ServerIP, Util.IPToString(address));
		statisticData.setValue(WnsKeys.Port, mServerPort);
		statisticData.setValue(WnsKeys.AppId, GlobalManager.Instance().getAppId());
		statisticData.setValue(WnsKeys.ReleaseVersion, GlobalManager.Instance().getVersionString());
		statisticData.setValue(WnsKeys.Build, GlobalManager.Instance().getBuildNumber());
		statisticData.setValue(WnsKeys.Detail, "domain = " + mServerIP + ",ip = " + ip + ",localDNS = "
				+ localDNS);
		statisticData.setValue(WnsKeys.TimeCost, System.currentTimeMillis() - beginTime);
		// The error code is recorded only for a failure; success always records 0.
		statisticData.setValue(WnsKeys.ResultCode_i, success ? 0 : errCode);
		WnsCollector.Instance().collect(statisticData);
	}

	void onErrorSocketIO(Exception e, int errCode) {
		WNSLog.e(TAG, "HTTP Connection: onErrorSocketIO: ", e);
		if (connectionCallback != null) {
			connectionCallback.onError(errCode);

		}
	}

	/**
	 * Reports a connect failure, with the last resolved address as text.
	 */
	void onErrorSocketConnect(Exception e, int errorCode) {
		WNSLog.e(TAG, "HTTP Connection: onErrorSocket: ", e);

		e.printStackTrace();

		if (connectionCallback != null) {
			connectionCallback.OnConnect(false, errorCode, Util.IPToString(address));

		}
	}

	public String getServerIP() {
		return mServerIP;
	}

	public int getServerPort() {
		return mServerPort;
	}

	public int getConnectionType() {
		return WnsConst.HTTP_PROTOCOL;
	}

	private Message mMessage = null;

	/**
	 * Messages are handled on the loop thread that start creates, so none are processed before
	 * start is called.
	 */
	public boolean PostMessage(int uMsg, Object lParam, int wParam, Message.MsgProc cb) {
		return mMessage.PostMessage(uMsg, lParam, wParam, cb);
	}

}
