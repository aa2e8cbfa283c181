/*
 * Mutable box holding one StatusInfo reference in a public, reassignable field.
 */
package com.tencent.wns.jce.PUSHAPI;

public final class StatusInfoHolder {
    public StatusInfo value;

    public StatusInfoHolder() {
    }

    public StatusInfoHolder(StatusInfo value) {
        this.value = value;
    }
}
