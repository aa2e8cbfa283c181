/*
 * Turns a bitmap into a crayon-style image in two native stages, returning a new bitmap and
 * leaving the source unchanged. Stage one draws the source, a screened noise drawable and a brush
 * drawable into tmpImageOne, then runs IFCrayon1 on it. Stage two copies that result into
 * tmpImageTwo, multiplies a texture drawable over it and runs IFCrayon2 before returning it. All
 * three drawables are stretched to the exact photo size.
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

public class ImageFilterCrayon extends ImageFilter {

	//return the created image, else return null
	public Bitmap createImage(Bitmap srcImage) {
		if(srcImage == null) {
			return null;
		}
		int originalWidth = srcImage.getWidth();
		int originalHeight = srcImage.getHeight();
        Bitmap tmpImageOne = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
        if(tmpImageOne == null) {
			return null;
		}
        Canvas canvasOne = new Canvas(tmpImageOne);
	    canvasOne.drawBitmap(srcImage, 0, 0, null);
	    
	    Bitmap maskNoiseImage = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_crayon_noise);
		if(maskNoiseImage == null) {
			return null;
		}
		Rect src = new Rect(0, 0, maskNoiseImage.getWidth(), maskNoiseImage.getHeight());
		Rect dst = new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight());
        Paint paint = new Paint();
        // Alpha 153 of 255 is about 60%, and SCREEN lightens the photo with the noise.
        paint.setAlpha(153);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        canvasOne.drawBitmap(maskNoiseImage, src, dst, paint);
        maskNoiseImage.recycle();
        
        Bitmap maskBrushImage = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_crayon_brush);
		if(maskBrushImage == null) {
			return null;
		}
		// Only src changes for each mask, while dst stays the photo's full frame for all three
		// drawables.
		src = new Rect(0, 0, maskBrushImage.getWidth(), maskBrushImage.getHeight());
        // A null paint draws the brush with normal source-over blending at full opacity, so the
        // brush's opaque pixels cover what lies below.
        canvasOne.drawBitmap(maskBrushImage, src, dst, null);
        maskBrushImage.recycle();
        canvasOne.save(Canvas.ALL_SAVE_FLAG);
        canvasOne.restore();
       
        // The native step sees the photo with both masks already drawn in, so the drawing above
        // must happen first.
        ImageFilterNative.IFCrayon1(tmpImageOne);
        
        Bitmap tmpImageTwo = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
        if(tmpImageTwo == null) {
			return null;
		}
        Canvas canvasTwo = new Canvas(tmpImageTwo);
        canvasTwo.drawBitmap(tmpImageOne, 0, 0, null);
        if(tmpImageOne != null && !tmpImageOne.isRecycled()) {
        	tmpImageOne.recycle();
        }
        Bitmap maskTextureImage = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_crayon_texture);
		if(maskTextureImage == null) {
			return null;
		}
		src = new Rect(0, 0, maskTextureImage.getWidth(), maskTextureImage.getHeight());
        // The same paint is reused, so both its alpha and its mode are set again. Alpha 178 is
        // about 70%, and MULTIPLY can only darken, which lays the texture's shading into the
        // image.
        paint.setAlpha(178);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvasTwo.drawBitmap(maskTextureImage, src, dst, paint);
        if(maskTextureImage != null && !maskTextureImage.isRecycled()) {
        	maskTextureImage.recycle();
        }
        
        canvasTwo.save(Canvas.ALL_SAVE_FLAG);
		canvasTwo.restore();
		
		ImageFilterNative.IFCrayon2(tmpImageTwo);
        return tmpImageTwo;
	}
	
	//return the example image of the filter if success, else return null
	public Bitmap getExampleImage() {
		Bitmap image = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_crayon);
		return image;
	}
	
	//get the name of the filter
	public String getFilterName() {
		return m_context.getResources().getString(R.string.crayon);
	}
}
