/*
 * Returns a mutable ARGB_8888 copy of the source after the native IFTiltShift routine has been run
 * on it. The caller's bitmap is not handed to the native code, and null input or a failed copy
 * yields null.
 */
package com.tencent.qpik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

public class ImageFilterTiltShift extends ImageFilter {

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.tiltshift);
	}

	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_tiltshift);
	}

	@Override
	public Bitmap createImage(Bitmap srcImage) {

		if (srcImage == null)
			return null;

		Bitmap dstImage = srcImage.copy(Bitmap.Config.ARGB_8888, true);
		if (dstImage == null)
			return null;

		ImageFilterNative.IFTiltShift(dstImage);

		return dstImage;
	}
}
