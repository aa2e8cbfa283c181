/*
 * Blends a bitmap with a second layer made by native code. createImage draws the source into
 * image, then hands image and an empty bitmap of the same size to IFDream. Whatever IFDream leaves
 * in that second bitmap is then screened back over image, and image is returned.
 */
package com.tencent.qpik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

public class ImageFilterDream extends ImageFilter {

	//return the created image, else return null
	public Bitmap createImage(Bitmap srcImage) {
		if(srcImage == null) {
			return null;
		}
		int originalWidth = srcImage.getWidth();
		int originalHeight = srcImage.getHeight();
	 	Bitmap image = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
        if(image == null) {
			return null;
		}
        Canvas canvas = new Canvas(image);
        canvas.drawBitmap(srcImage, 0, 0, null);
        
        // This bitmap starts fully transparent, so if the native call writes nothing to it, the
        // screen pass leaves image unchanged.
        Bitmap processedImage = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
        if(processedImage == null) {
			return null;
		}
        ImageFilterNative.IFDream(image, processedImage);
        
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // SCREEN at full paint alpha only brightens, so the result is never darker than image as
        // IFDream left it.
        canvas.drawBitmap(processedImage, 0, 0, paint);
        if(processedImage != null && !processedImage.isRecycled()) {
        	processedImage.recycle();
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return image;
	}
	
	//return the example image of the filter if success, else return null
	public Bitmap getExampleImage() {
		Bitmap image = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_dream);
		return image;
	}
	
	//get the name of the filter
	public String getFilterName() {
		return m_context.getResources().getString(R.string.dream);
	}
}
