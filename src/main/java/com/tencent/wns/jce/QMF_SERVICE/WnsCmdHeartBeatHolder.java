/*
 * Wraps one WnsCmdHeartBeat reference, possibly null, in a public field that callers read or
 * replace.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class WnsCmdHeartBeatHolder {
	public WnsCmdHeartBeat value;

	public WnsCmdHeartBeatHolder() {
	}

	public WnsCmdHeartBeatHolder(WnsCmdHeartBeat value) {
		this.value = value;
	}
}
