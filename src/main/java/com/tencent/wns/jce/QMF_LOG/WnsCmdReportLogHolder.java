/*
 * Boxes one WnsCmdReportLog reference in a public field; the empty constructor leaves it null.
 */
package com.tencent.wns.jce.QMF_LOG;

public final class WnsCmdReportLogHolder
{
  public WnsCmdReportLog value;

  public WnsCmdReportLogHolder()
  {
  }

  public WnsCmdReportLogHolder(WnsCmdReportLog value)
  {
    this.value = value;
  }
}
