/*
 * Callback for sendData: success delivers the QmfDownstream reply, failure an error.
 */
package com.tencent.wns;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public interface OnDataSendListener {
	
	void onDataSendSuccess(QmfDownstream result);	
	void onDataSendFailed(int error);
}
