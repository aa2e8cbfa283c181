/*
 * Callback that receives a finished Request with its result as an Object.
 */
package com.tencent.wns.RequestManager;

public interface OnRequestCompleteListener 
{
	public void onRequestComplete(Request req, Object result);
}
