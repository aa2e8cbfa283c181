package com.tencent.qpik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

/**
 * Filter that runs IFDiana on a copy of the source and returns that copy.
 */
public final class ImageFilterDiana extends ImageFilter {
	
	//return the created image, else return null
	public Bitmap createImage(Bitmap srcImage) {
		if(srcImage == null) {
			return null;
		}
		// Mutable ARGB_8888 copy, so the native call writes in place and the source stays
		// unchanged.
		Bitmap image = srcImage.copy(Bitmap.Config.ARGB_8888, true);
		if(image == null) {
			return null;
		}
        ImageFilterNative.IFDiana(image);
        return image;
	}
	
	//return the example image of the filter if success, else return null
	public Bitmap getExampleImage() {
		Bitmap image = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_diana);
		return image;
	}
	
	//get the name of the filter
	public String getFilterName() {
		return m_context.getResources().getString(R.string.diana);
	}
}
