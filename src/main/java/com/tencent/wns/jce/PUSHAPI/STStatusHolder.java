/*
 * Mutable box holding one STStatus reference in a public, reassignable field.
 */
package com.tencent.wns.jce.PUSHAPI;

public final class STStatusHolder {
    public STStatus value;

    public STStatusHolder() {
    }

    public STStatusHolder(STStatus value) {
        this.value = value;
    }
}
