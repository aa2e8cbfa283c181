/*
 * Wraps one WnsCmdLoginReq reference, possibly null, in a public field that callers read or
 * replace.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class WnsCmdLoginReqHolder {
	public WnsCmdLoginReq value;

	public WnsCmdLoginReqHolder() {
	}

	public WnsCmdLoginReqHolder(WnsCmdLoginReq value) {
		this.value = value;
	}
}
