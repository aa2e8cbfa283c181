/*
 * Callback taking an error code and the queue of requests concerned.
 */
package com.tencent.wns.Network;

import com.tencent.wns.RequestManager.Request;

import java.util.concurrent.ConcurrentLinkedQueue;

public interface ISendDataListener {
	public void onSendDataFail(int errcode, ConcurrentLinkedQueue<Request> list);
}
