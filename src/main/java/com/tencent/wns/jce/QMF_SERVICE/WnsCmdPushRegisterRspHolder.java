/*
 * Mutable box carrying one WnsCmdPushRegisterRsp reference, null when built with no argument.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class WnsCmdPushRegisterRspHolder {
    public WnsCmdPushRegisterRsp value;

    public WnsCmdPushRegisterRspHolder() {
    }

    public WnsCmdPushRegisterRspHolder(WnsCmdPushRegisterRsp value) {
        this.value = value;
    }
}
