/*
 * Wraps one WnsCmdHandShakeRsp reference, possibly null, in a public field that callers read or
 * replace.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class WnsCmdHandShakeRspHolder {
	public WnsCmdHandShakeRsp value;

	public WnsCmdHandShakeRspHolder() {}

	public WnsCmdHandShakeRspHolder(WnsCmdHandShakeRsp value) {
		this.value = value;
	}

}
