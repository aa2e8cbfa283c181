/*
 * Mutable box carrying one WnsCmdSpeed4TestReq reference; the no-argument constructor leaves it
 * null.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class WnsCmdSpeed4TestReqHolder {
    public WnsCmdSpeed4TestReq value;

    public WnsCmdSpeed4TestReqHolder() {
    }

    public WnsCmdSpeed4TestReqHolder(WnsCmdSpeed4TestReq value) {
        this.value = value;
    }
}
