/*
 * Produces a brightened, texture-overlaid copy of a bitmap and leaves the source unchanged.
 * createImage runs the native IFBibble routine on a mutable copy of the source. It draws that copy
 * into a new bitmap of the source's size, then paints the filter_bibble drawable over it twice,
 * first in LIGHTEN mode and then in SCREEN mode.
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

public final class ImageFilterBibble extends ImageFilter {	
	//return the created image, else return null
	public Bitmap createImage(Bitmap srcImage) {
		if(srcImage == null) {
			return null;
		}
		int originalWidth = srcImage.getWidth();
		int originalHeight = srcImage.getHeight();
		// A mutable ARGB_8888 copy is needed because the native routine works on its pixels, while
		// the source itself is only read.
		Bitmap processedImage = srcImage.copy(Bitmap.Config.ARGB_8888, true);
		if(processedImage == null) {
			return null;
		}
        
        ImageFilterNative.IFBibble(processedImage);
        
        Bitmap image = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
        if(image == null) {
			return null;
		}
        Canvas canvas = new Canvas(image);
        canvas.drawBitmap(processedImage, 0, 0, null);
        // The processed pixels now live in image, so freeing the copy here lowers peak memory
        // before the mask is decoded.
        if(processedImage != null && !processedImage.isRecycled()) {
        	processedImage.recycle();
        }
        
        Bitmap maskImage = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_bibble);
		if(maskImage == null) {
			return null;
		}
		Rect src = new Rect(0, 0, maskImage.getWidth(), maskImage.getHeight());
		Rect dst = new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight());
        // Scales the mask to cover the photo while keeping its aspect. For example, a 400x300 mask
        // on an 800x800 photo gives tmpWidth 1066 and tmpHeight 600, so dst becomes 1066x800 and
        // the canvas clips whatever falls past the right edge.
        int tmpWidth = (src.right * dst.bottom) / src.bottom;  
        int tmpHeight = (src.bottom * dst.right) / src.right;  
        int selectedWidth = tmpWidth < dst.right ? dst.right : tmpWidth;  
        int selectedHeight = tmpHeight < dst.bottom ? dst.bottom : tmpHeight;
        dst = new Rect(0, 0, selectedWidth, selectedHeight);
        
        Paint paint = new Paint();
        // Alpha 26 of 255 is about 10%, and LIGHTEN keeps the larger value of each channel. The
        // second pass at alpha 76, about 30%, screens the same mask on top, which can only
        // brighten.
        paint.setAlpha(26);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        canvas.drawBitmap(maskImage, src, dst, paint);
        
        paint.setAlpha(76);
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
		Bitmap image = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_bibble);
		return image;
	}
	
	//get the name of the filter
	public String getFilterName() {
		return m_context.getResources().getString(R.string.bibble);
	}
}
