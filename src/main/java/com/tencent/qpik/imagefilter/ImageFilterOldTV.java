/*
 * Builds the old TV look. `ImageFilterNative.IFOldTV` runs on a mutable copy of the source, and
 * the copy is drawn into a new bitmap. A translucent tint is added, then two drawables are laid on
 * top with normal blending: first the TV overlay, then the mask. The mask is drawn last, so it
 * sits above everything else. The temporary copy is recycled right after it is drawn, and the
 * source itself is only read.
 */
package com.tencent.qpik.imagefilter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

public class ImageFilterOldTV extends ImageFilter {

	@Override
	public Bitmap createImage(Bitmap srcImage) {
		if (srcImage == null) {
			return null;
		}
		
		int width = srcImage.getWidth();
        int height = srcImage.getHeight();
        
        Bitmap tmpBitmap=srcImage.copy(Bitmap.Config.ARGB_8888, true);
        if (tmpBitmap == null) {
			return null;
		}
		// The native routine gets the copy, never `srcImage`. Its result is read back from
		// `tmpBitmap` on the next draw.
		ImageFilterNative.IFOldTV(tmpBitmap);
        Bitmap dstImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (dstImage == null) {
			return null;
		}
        Canvas canvas = new Canvas(dstImage);
        canvas.drawBitmap(tmpBitmap, 0, 0, null);
        // The default SRC_OVER blends the color in. The alpha byte 0x3f (63 of 255, about 25%)
        // tints the image without hiding it.
        canvas.drawColor(0x3fab9c80);
        
		if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
			tmpBitmap.recycle();
		}
		Resources res = m_context.getResources();
		
		Bitmap overlay = BitmapFactory.decodeResource(res, R.drawable.filter_tv_overlay);
		if (overlay == null) {
			return null;
		}
		Rect rect1 = new Rect(0,0,overlay.getWidth(),overlay.getHeight());
        Rect rect2 = new Rect(0,0,srcImage.getWidth(),srcImage.getHeight());
        // A null paint means plain alpha blending. `rect2` is reused for the mask below, so both
        // layers cover the full image.
        canvas.drawBitmap(overlay, rect1, rect2, null);
        overlay.recycle();
        
		overlay = BitmapFactory.decodeResource(res, R.drawable.filter_oldtv_mask);
		if (overlay == null) {
			return null;
		}
		Rect rect3 = new Rect(0,0,overlay.getWidth(),overlay.getHeight());
        canvas.drawBitmap(overlay, rect3, rect2, null);
        
        if (overlay != null && !overlay.isRecycled()) {
        	overlay.recycle();
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
		return dstImage;
	}
	
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_oldtv);
	}

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.oldtv);
	}
	
}
