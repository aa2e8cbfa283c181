/*
 * Contract for a handler that consumes one decoded downstream packet.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public interface Response
{
	public abstract void handleResponse(QmfDownstream qmfRsp);
}
