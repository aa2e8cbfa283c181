/*
 * Wraps one WnsCmdLoginOff reference, possibly null, in a public field that callers read or
 * replace.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class WnsCmdLoginOffHolder {
	public WnsCmdLoginOff value;

	public WnsCmdLoginOffHolder() {
	}

	public WnsCmdLoginOffHolder(WnsCmdLoginOff value) {
		this.value = value;
	}

}
