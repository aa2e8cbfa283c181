/*
 * Boxes one WnsIpInfo in a public mutable field so a callee can hand an instance back.
 */
package com.tencent.wns.jce.QMF_SERVICE;

public final class WnsIpInfoHolder
{

    public WnsIpInfo value;

    public WnsIpInfoHolder()
    {
    }

    public WnsIpInfoHolder(WnsIpInfo value)
    {
        this.value = value;
    }

}
