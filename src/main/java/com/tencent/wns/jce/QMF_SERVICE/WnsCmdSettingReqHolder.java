/*
 * Mutable box carrying one WnsCmdSettingReq reference, null when built without an argument.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class WnsCmdSettingReqHolder {
    public WnsCmdSettingReq value;

    public WnsCmdSettingReqHolder() {
    }

    public WnsCmdSettingReqHolder(WnsCmdSettingReq value) {
        this.value = value;
    }
}
