/*
 * Wraps one WnsCmdHandShakeReq reference, possibly null, in a public field that callers read or
 * replace.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class WnsCmdHandShakeReqHolder {
	public WnsCmdHandShakeReq value;

	public WnsCmdHandShakeReqHolder() {}

	public WnsCmdHandShakeReqHolder(WnsCmdHandShakeReq value) {
		this.value = value;
	}

}
