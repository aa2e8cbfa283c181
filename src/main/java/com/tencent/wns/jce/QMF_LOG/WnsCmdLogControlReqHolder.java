/*
 * Boxes one WnsCmdLogControlReq reference in a public field; the empty constructor leaves it null.
 */
package com.tencent.wns.jce.QMF_LOG;

public final class WnsCmdLogControlReqHolder
{
  public WnsCmdLogControlReq value;

  public WnsCmdLogControlReqHolder()
  {
  }

  public WnsCmdLogControlReqHolder(WnsCmdLogControlReq value)
  {
    this.value = value;
  }
}
