package com.tencent.qpik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

/**
 * Filter that returns a new ARGB_8888 copy of the source processed by IFBW. The source bitmap is
 * left as it is, and a null source gives null.
 */
public class ImageFilterBW extends ImageFilter {

	//return the created image, else return null
	public Bitmap createImage(Bitmap srcImage) {
		if(srcImage == null) {
			return null;
		}
		// The copy is mutable so native code can write pixels in place. A failed copy returns
		// null.
		Bitmap image = srcImage.copy(Bitmap.Config.ARGB_8888, true);
		if(image == null) {
			return null;
		}
        ImageFilterNative.IFBW(image);
        return image;
	}
	
	//return the example image of the filter if success, else return null
	public Bitmap getExampleImage() {
		Bitmap image = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_bw);
		return image;
	}
	
	//get the name of the filter
	public String getFilterName() {
		return m_context.getResources().getString(R.string.bw);
	}
}
