/*
 * Mutable box around one WnsCmdLoginRsp reference, null until set.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class WnsCmdLoginRspHolder {
    public WnsCmdLoginRsp value;

    public WnsCmdLoginRspHolder() {
    }

    public WnsCmdLoginRspHolder(WnsCmdLoginRsp value) {
        this.value = value;
    }
}
