/*
 * Mutable box holding one STMsg reference in a public, reassignable field.
 */
package com.tencent.wns.jce.PUSHAPI;

public final class STMsgHolder {
    public STMsg value;

    public STMsgHolder() {
    }

    public STMsgHolder(STMsg value) {
        this.value = value;
    }
}
