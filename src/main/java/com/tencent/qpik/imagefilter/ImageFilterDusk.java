/*
 * Darkens a bitmap toward a fixed color, runs a native pass and screens a dust texture over it,
 * returning a new bitmap. createImage draws the source into tmpImage, applies the color with
 * DARKEN and runs IFDusk on tmpImage. It then copies tmpImage into image, frees tmpImage, and
 * stretches the filter_dust drawable over the whole frame in SCREEN mode.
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

public class ImageFilterDusk extends ImageFilter {
	
	//return the created image, else return null
	public Bitmap createImage(Bitmap srcImage) {
		if(srcImage == null) {
			return null;
		}
		int originalWidth = srcImage.getWidth();
		int originalHeight = srcImage.getHeight();
		
        Bitmap tmpImage = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
        if(tmpImage == null) {
			return null;
		}
        Canvas tmpCanvas = new Canvas(tmpImage);
        tmpCanvas.drawBitmap(srcImage, 0, 0, null);
        // The fill uses DARKEN, which favors the darker of the color and the pixel in each
        // channel. The color's alpha byte of 0x7F makes the effect partial.
        tmpCanvas.drawColor(0x7FFBDDC2, PorterDuff.Mode.DARKEN);
        tmpCanvas.save(Canvas.ALL_SAVE_FLAG);
        tmpCanvas.restore();
        // IFDusk receives tmpImage after the color pass, and tmpImage is what gets drawn next, so
        // these steps must stay in this order.
        ImageFilterNative.IFDusk(tmpImage);
        
        Bitmap image = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
        if(image == null) {
			return null;
		}
        Canvas canvas = new Canvas(image);
        canvas.drawBitmap(tmpImage, 0, 0, null);
        if(tmpImage != null && !tmpImage.isRecycled()) {
        	tmpImage.recycle();
        }
        
        Bitmap maskImage = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_dust);
		if(maskImage == null) {
			return null;
		}
		Rect src = new Rect(0, 0, maskImage.getWidth(), maskImage.getHeight());
		// dst is the exact photo size, so the dust texture is stretched rather than cover-fitted,
		// and SCREEN at full paint alpha can only brighten.
		Rect dst = new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight());
        Paint paint = new Paint();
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
		Bitmap image = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_dusk);
		return image;
	}
	
	//get the name of the filter
	public String getFilterName() {
		return m_context.getResources().getString(R.string.dusk);
	}
}
