/*
 * Mutable box carrying one WnsCmdServerListRsp reference; the no-argument constructor leaves it
 * null.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class WnsCmdServerListRspHolder {
    public WnsCmdServerListRsp value;

    public WnsCmdServerListRspHolder() {
    }

    public WnsCmdServerListRspHolder(WnsCmdServerListRsp value) {
        this.value = value;
    }
}
