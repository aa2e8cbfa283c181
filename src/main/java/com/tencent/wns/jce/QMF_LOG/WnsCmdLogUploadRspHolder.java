/*
 * Boxes one WnsCmdLogUploadRsp reference in a public field; the empty constructor leaves it null.
 */
package com.tencent.wns.jce.QMF_LOG;

public final class WnsCmdLogUploadRspHolder
{
  public WnsCmdLogUploadRsp value;

  public WnsCmdLogUploadRspHolder()
  {
  }

  public WnsCmdLogUploadRspHolder(WnsCmdLogUploadRsp value)
  {
    this.value = value;
  }
}
