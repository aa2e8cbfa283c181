/*
 * Gives a bitmap a native color treatment plus a screened texture, returning a new bitmap and
 * leaving the source as is. createImage allocates the output first and draws the
 * IFCoffee-processed mutable copy into it. It then screens the filter_coffee drawable over the
 * result at full strength, sized to cover the photo. getExampleImage and getFilterName read the
 * thumbnail and the name from m_context resources.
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

public class ImageFilterCoffee extends ImageFilter {
	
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
        // The native routine needs a writable ARGB_8888 copy, while the source is only read and is
        // never recycled here.
        Bitmap processedImage = srcImage.copy(Bitmap.Config.ARGB_8888, true);
        if(processedImage == null) {
			return null;
		}
        
        ImageFilterNative.IFCoffee(processedImage);
        canvas.drawBitmap(processedImage, 0, 0, null);
        if(processedImage != null && !processedImage.isRecycled()) {
        	processedImage.recycle();
        }
         
        Bitmap maskImage = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_coffee);
		if(maskImage == null) {
			return null;
		}
		Rect src = new Rect(0, 0, maskImage.getWidth(), maskImage.getHeight());
		Rect dst = new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight());
        // This is a cover fit. For a 300x400 mask on a 600x600 photo, tmpWidth is 450 and
        // tmpHeight is 800, so dst becomes 600x800; the mask keeps its shape and its lower part is
        // clipped.
        int tmpWidth = (src.right * dst.bottom) / src.bottom;  
        int tmpHeight = (src.bottom * dst.right) / src.right;  
        int selectedWidth = tmpWidth < dst.right ? dst.right : tmpWidth;  
        int selectedHeight = tmpHeight < dst.bottom ? dst.bottom : tmpHeight;
        dst = new Rect(0, 0, selectedWidth, selectedHeight);
        
        Paint paint = new Paint();
        // A fresh Paint has alpha 255, so SCREEN applies the mask at full strength, and screening
        // can only brighten.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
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
		Bitmap image = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_coffee);
		return image;
	}
	
	//get the name of the filter
	public String getFilterName() {
		return m_context.getResources().getString(R.string.coffee);
	}
}
