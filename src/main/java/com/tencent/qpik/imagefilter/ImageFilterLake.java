/*
 * Returns a mutable ARGB_8888 copy of the input after the native IFCurve2 pass has been run on it.
 * The caller's bitmap is not touched. A null input or a failed copy returns null. The preview
 * drawable and label come from resources through m_context.
 */
package com.tencent.qpik.imagefilter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

/**
 * <h1>湖光</h1><br>
 * 
 * 挽回渲染<br>
 * 
 */
public class ImageFilterLake extends ImageFilter {

	@Override
	public Bitmap getExampleImage() {
		Resources res = m_context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.filter_button_huguang);
		return bitmap;
	}

	@Override
	public String getFilterName() {
		String actionName = m_context.getResources().getString(R.string.lake);
		return actionName;
	}

	@Override
	public Bitmap createImage(Bitmap bitmap) {
		Bitmap dstBmp = null;
		if (bitmap == null) {
			return null;
		}

		dstBmp = bitmap.copy(Config.ARGB_8888, true);
		if (dstBmp == null) {
			return null;
		}
		// The copy passed here is the same object this method returns.
		ImageFilterNative.IFCurve2(dstBmp);

		return dstBmp;
	}
}
