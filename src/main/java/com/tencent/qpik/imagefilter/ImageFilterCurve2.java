package com.tencent.qpik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

/**
 * Filter that runs IFCurve2 on a copy of the source. Its button is huguang and its name string is
 * lake.
 */
public class ImageFilterCurve2 extends ImageFilter {
	
	//return the created image, else return null
	public Bitmap createImage(Bitmap srcImage) {
		if(srcImage == null) {
			return null;
		}
		// Mutable copy so native code can edit pixels in place. Null is returned if copying fails.
		Bitmap image = srcImage.copy(Bitmap.Config.ARGB_8888, true);
		if(image == null) {
			return null;
		}
        ImageFilterNative.IFCurve2(image);
        return image;
	}
	
	//return the example image of the filter if success, else return null
	public Bitmap getExampleImage() {
		Bitmap image = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_huguang);
		return image;
	}
	
	//get the name of the filter
	public String getFilterName() {
		return m_context.getResources().getString(R.string.lake);
	}

}
