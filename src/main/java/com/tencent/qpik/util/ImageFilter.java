package com.tencent.qpik.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Base of every filter in imagefilter/. The caller hands in a context first; the filter reads its
 * masks, thumbnail and name through it.
 */
public abstract class ImageFilter {
	protected Context m_context;

	public void setContext(Context ctx) {
		m_context = ctx;
	}

	//return the created image, else return null; the source stays untouched
	public abstract Bitmap createImage(Bitmap src);

	//return the example image of the filter if success, else return null
	public abstract Bitmap getExampleImage();

	//get the name of the filter
	public abstract String getFilterName();
}
