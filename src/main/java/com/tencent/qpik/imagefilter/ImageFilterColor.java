/*
 * Applies a native color pass to a copy of a bitmap and lightens the result with a colored
 * overlay. createImage draws the IFColor-processed mutable copy into a new bitmap of the source's
 * size. It then stretches the filter_colorful drawable over the whole frame. The thumbnail and the
 * name come from m_context resources.
 */
package com.tencent.qpik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

public class ImageFilterColor extends ImageFilter {
	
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
        Bitmap processedImage = srcImage.copy(Bitmap.Config.ARGB_8888, true);
        if(processedImage == null) {
			return null;
		}
        
        ImageFilterNative.IFColor(processedImage);
        canvas.drawBitmap(processedImage, 0, 0, null);
        if(processedImage != null && !processedImage.isRecycled()) {
        	processedImage.recycle();
        }
        
        Bitmap maskImage = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_colorful);
		if(maskImage == null) {
			return null;
		}
		// Unlike the cover fit used by the other overlay filters, dst here is the exact photo
		// size, so the mask is stretched and its aspect ratio may change.
		Rect src = new Rect(0, 0, maskImage.getWidth(), maskImage.getHeight());
		Rect dst = new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight());
        Paint paint = new Paint();
        // Alpha 120 of 255 is about 47%, and LIGHTEN keeps each channel's larger value, so this
        // pass never darkens the photo.
        paint.setAlpha(120);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        canvas.drawBitmap(maskImage, src, dst, paint);
        if(maskImage != null && !maskImage.isRecycled()) {
        	maskImage.recycle();
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		return image;
	}
	
	//return the example image of the filter if success, else return null
	public Bitmap getExampleImage() {
		Bitmap image = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_colorful);
		return image;
	}
	
	//get the name of the filter
	public String getFilterName() {
		return m_context.getResources().getString(R.string.colorful);
	}
}
