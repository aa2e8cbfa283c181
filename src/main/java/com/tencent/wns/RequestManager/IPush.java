/*
 * Contract for consuming a downstream packet that carries push data; PushLogic implements it.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public interface IPush {
	public void handlePush(QmfDownstream push);
}
