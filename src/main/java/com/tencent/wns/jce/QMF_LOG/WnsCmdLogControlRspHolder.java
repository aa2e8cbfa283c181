/*
 * Boxes one WnsCmdLogControlRsp reference in a public field; the empty constructor leaves it null.
 */
package com.tencent.wns.jce.QMF_LOG;

public final class WnsCmdLogControlRspHolder
{
  public WnsCmdLogControlRsp value;

  public WnsCmdLogControlRspHolder()
  {
  }

  public WnsCmdLogControlRspHolder(WnsCmdLogControlRsp value)
  {
    this.value = value;
  }
}
