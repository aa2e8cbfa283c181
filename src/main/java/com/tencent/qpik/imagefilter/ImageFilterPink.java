/*
 * Returns a mutable ARGB_8888 copy of the source after `ImageFilterNative.IFPink` has processed
 * it, with no further drawing. The caller receives that copy itself. The context is used only for
 * the example image and the name.
 */
package com.tencent.qpik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

public class ImageFilterPink extends ImageFilter {

	@Override
	public Bitmap createImage(Bitmap srcImage) {
		if (srcImage == null) {
			return null;
		}
		Bitmap tmpBitmap = null;
		// Only the copy is passed to native code, so `srcImage` is left as it was.
		tmpBitmap = srcImage.copy(Bitmap.Config.ARGB_8888, true);
		if (tmpBitmap == null) {
			return null;
		}
		ImageFilterNative.IFPink(tmpBitmap);
		return tmpBitmap;
	}
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_hepian);
	}

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.brown);
	}

}
