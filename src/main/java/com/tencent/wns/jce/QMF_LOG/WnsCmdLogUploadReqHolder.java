/*
 * Boxes one WnsCmdLogUploadReq reference in a public field; the empty constructor leaves it null.
 */
package com.tencent.wns.jce.QMF_LOG;

public final class WnsCmdLogUploadReqHolder
{
  public WnsCmdLogUploadReq value;

  public WnsCmdLogUploadReqHolder()
  {
  }

  public WnsCmdLogUploadReqHolder(WnsCmdLogUploadReq value)
  {
    this.value = value;
  }
}
