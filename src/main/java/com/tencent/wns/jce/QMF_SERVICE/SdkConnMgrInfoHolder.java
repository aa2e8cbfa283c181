/*
 * Wraps one SdkConnMgrInfo reference, possibly null, in a public field that callers read or
 * replace.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class SdkConnMgrInfoHolder {
	public SdkConnMgrInfo value;

	public SdkConnMgrInfoHolder() {
	}

	public SdkConnMgrInfoHolder(SdkConnMgrInfo value) {
		this.value = value;
	}
}
