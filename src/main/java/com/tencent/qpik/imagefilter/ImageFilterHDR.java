/*
 * Returns a mutable ARGB_8888 copy of the input after IFHDR has been run on it, and leaves the
 * caller's bitmap as it was. The preview image and label are loaded through m_context. A null
 * input or a failed copy returns null.
 */
package com.tencent.qpik.imagefilter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

/**
 * <h1>HDR</h1>
 */
public final class ImageFilterHDR extends ImageFilter {
	@Override
	public Bitmap createImage(Bitmap bitmap) {
		Bitmap dstBmp = null;

		if (bitmap == null) {
			return null;
		}

		dstBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (dstBmp == null) {
			return null;
		}

		// The copy goes straight to the native call and is returned, with no canvas step.
		ImageFilterNative.IFHDR(dstBmp);

		return dstBmp;
	}

	@Override
	public Bitmap getExampleImage() {
		Resources res = m_context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.filter_button_hdr);
		return bitmap;
	}

	@Override
	public String getFilterName() {
		String actionName = m_context.getResources().getString(R.string.hdr);
		return actionName;
	}
}
