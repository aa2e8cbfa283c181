/*
 * Checked exception that carries a numeric error code alongside its message.
 */
package com.tencent.wns.Network;

/**
 * select 异常处理实体
 *
 */
public class WnsSocketExecption extends Exception{
	public int errCode = 0;
	public WnsSocketExecption(String info,int errCode){
		super(info);
		this.errCode = errCode;
	}
}
