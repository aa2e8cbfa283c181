/*
 * Builds the movie effect in stages. The source is copied into a new bitmap, tinted with a
 * translucent color, and handed to `ImageFilterNative.IFMovie`. That result is then drawn into
 * `outBitmap`, where a faint light-effect overlay is screened on and a frame drawable is laid over
 * the top. Each intermediate bitmap is recycled once its pixels have been drawn onward. Overlays
 * load through `m_context`, so `setContext` must come first.
 */
package com.tencent.qpik.imagefilter;

import android.content.res.Resources;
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

public class ImageFilterMovie extends ImageFilter {

	@Override
	public Bitmap createImage(Bitmap srcImage) {
		if (srcImage == null) {
			return null;
		}
		
		int width = srcImage.getWidth();
        int height = srcImage.getHeight();
        
        Bitmap dstImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (dstImage == null) {
			return null;
		}
        Canvas canvas = new Canvas(dstImage);
        canvas.drawBitmap(srcImage, 0, 0, null);
        // `drawColor` uses SRC_OVER by default. The alpha byte 0x33 (51 of 255, about 20%) blends
        // the color in while leaving most of the source visible.
        canvas.drawColor(0x336666ff);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
		
		// The native call receives `dstImage`, which holds the tinted copy. `outBitmap` is drawn
		// from it only after this call returns.
		ImageFilterNative.IFMovie(dstImage);
		Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (outBitmap == null) {
			return null;
		}
		Canvas outCanvas =new Canvas(outBitmap);
		outCanvas.drawBitmap(dstImage, 0, 0,null);
		if (dstImage != null && !dstImage.isRecycled()) {
			dstImage.recycle();
		}
		Resources res = m_context.getResources();
		
		Bitmap overlay = BitmapFactory.decodeResource(res, R.drawable.filter_light_effect);
		if (overlay == null) {
			return null;
		}
		Rect rect1 = new Rect(0,0,overlay.getWidth(),overlay.getHeight());
        Rect rect2 = new Rect(0,0,srcImage.getWidth(),srcImage.getHeight());
        Paint mPaint = new Paint();
        // Alpha 16 of 255 (about 6%) makes the light overlay a faint touch. SCREEN can only
        // brighten the pixels beneath it.
        mPaint.setAlpha(16);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        outCanvas.drawBitmap(overlay, rect1, rect2, mPaint);
        overlay.recycle();
        
		overlay = BitmapFactory.decodeResource(res, R.drawable.filter_movie_frame);
		if (overlay == null) {
			return null;
		}
		Rect rect3 = new Rect(0,0,overlay.getWidth(),overlay.getHeight());
        // With a null paint the frame uses normal alpha blending, so its opaque pixels cover the
        // image and transparent ones let it show. Reusing `rect2` stretches the frame to the full
        // image.
        outCanvas.drawBitmap(overlay, rect3, rect2, null);
        
        if (overlay != null && !overlay.isRecycled()) {
        	overlay.recycle();
        }
        outCanvas.save(Canvas.ALL_SAVE_FLAG);
        outCanvas.restore();
        
		return outBitmap;
	}
	
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_movie);
	}

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.movie);
	}

}
