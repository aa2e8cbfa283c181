/*
 * Mutable box carrying one WnsCmdSettingRsp reference, null until set.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class WnsCmdSettingRspHolder {
    public WnsCmdSettingRsp value;

    public WnsCmdSettingRspHolder() {
    }

    public WnsCmdSettingRspHolder(WnsCmdSettingRsp value) {
        this.value = value;
    }
}
