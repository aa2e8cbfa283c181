/*
 * Lets an implementing object release its resources through dispose.
 */
package com.tencent.qpik.view.flexibleimageview;

public interface IDisposable
{
	void dispose();
}
