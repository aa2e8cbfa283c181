/*
 * Socket read and write operations, each returning an int and able to throw WnsSocketExecption.
 */
package com.tencent.wns.Network;

import com.tencent.wns.RequestManager.Request;

import java.io.IOException;

public interface ISocketIO {
	public int handleRead() throws IOException, WnsSocketExecption;

	public int handleWrite(Request request) throws IOException,WnsSocketExecption;
}
