/*
 * Gives access to a Bitmap held by an implementing object.
 */
package com.tencent.qpik.view.flexibleimageview;

import android.graphics.Bitmap;

public interface IBitmapDrawable
{
	public Bitmap getBitmap();
}
