/*
 * Callback that receives a request together with the downstream packet it produced, for log
 * reporting.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public interface ILogReport {
	public void onLogReport(Request request, QmfDownstream downstream);
}
