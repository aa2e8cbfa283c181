package com.tencent.wns.Network;

public class SendData {
	/**
	 * 构建发送数据包
	 * @param data  数据
	 * @param uCmdCookie 命令标识
	 * @param sendTimeout 发送超时
	 * @param receiveTimeout 接收超时
	 */
	public SendData(byte[] data, int uCmdCookie, int sendTimeout, int receiveTimeout) {
		mBuf = data;
		cookie = uCmdCookie;
		mSendTimeout = sendTimeout;
		mRecvTimeout = receiveTimeout;
		mSendTimestamp = System.currentTimeMillis();
	}

	public byte[] mBuf;
	public int mSendTimeout;
	public int mRecvTimeout;
	public int cookie;
	public long mSendTimestamp;
}
