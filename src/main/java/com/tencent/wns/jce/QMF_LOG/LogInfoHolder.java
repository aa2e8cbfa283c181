package com.tencent.wns.jce.QMF_LOG;

/**
 * Mutable box for passing a LogInfo by reference; value starts null.
 */
public final class LogInfoHolder
{
  public LogInfo value;

  public LogInfoHolder()
  {
  }

  public LogInfoHolder(LogInfo value)
  {
    this.value = value;
  }
}
