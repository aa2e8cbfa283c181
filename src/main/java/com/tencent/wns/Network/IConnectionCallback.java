/*
 * Events a connection reports to its owner: start, connect result with code and IP, sends by
 * sequence, received packets, errors, timeouts, disconnect.
 */
package com.tencent.wns.Network;

public interface IConnectionCallback {
	public boolean OnDisconnect();

	public boolean OnConnect(boolean isSuccess, int errorCode, String ip);

	public boolean OnRecv(byte[] buf);

	public boolean OnTimeOut(int timeout, int cookie);

	public boolean onError(int errcode);

	public boolean onStart(long threadId);
	
	public boolean onSendBegin(int seq);

	public boolean onSendEnd(int seq);
}
