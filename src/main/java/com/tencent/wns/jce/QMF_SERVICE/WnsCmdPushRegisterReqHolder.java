/*
 * Mutable box carrying one WnsCmdPushRegisterReq reference; the no-argument constructor leaves it
 * null.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class WnsCmdPushRegisterReqHolder {
    public WnsCmdPushRegisterReq value;

    public WnsCmdPushRegisterReqHolder() {
    }

    public WnsCmdPushRegisterReqHolder(WnsCmdPushRegisterReq value) {
        this.value = value;
    }
}
