/*
 * Contract for a server transport: start and stop, connect, queued sends keyed by cookie, queue
 * removal and queries. The constants give the eight-byte minimum header read, an HTTP header size
 * and 100 KB socket send and receive buffers.
 */
package com.tencent.wns.Network;

import com.tencent.wns.Tools.Message;

public interface IConnection {
	public final int TCP_PACKAGE_HEADER_LENGTH = 8;
	public final int HTTP_PACKAGE_HEADER_LENGTH = 212;

	public final int SOCKET_SEND_BUFFER = 1024 * 100; // 100K
	public final int SOCKET_RECV_BUFFER = 1024 * 100; // 100K

	public boolean start();

	public boolean stop();

	public boolean connect(String serverIP, int serverPort, String proxyIP, int proxyPort, int timeOut);

	public boolean disconnect();

	public boolean SendData(byte[] buf, int cookie, int timeOut, int seqNO);

	public void removeAllSendData();

	public void removeSendData(int cookie);

	public boolean isRunning();

	public void setCallback(IConnectionCallback callback);

	public boolean isSendDone(int cookie);

	public void wakeUp();

	public int getConnectionType();

	public String getServerIP();

	public int getServerPort();

	public boolean PostMessage(int id, Object data, int delay, Message.MsgProc cb);

}
