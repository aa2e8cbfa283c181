/*
 * Copies the source into a new ARGB_8888 bitmap and screens a single mask drawable over it,
 * stretched to the full image size. A new bitmap is returned and the source is only read. The
 * mask, name and thumbnail all load through `m_context`, so `setContext` must be called first.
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

public class ImageFilterNuowei extends ImageFilter {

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
        // `dstImage` has the source's size, so drawing at the origin without scaling fills it
        // exactly.
        canvas.drawBitmap(srcImage, 0, 0, null);
		Bitmap overlay = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.abysm_mask00);
		if (overlay == null) {
			return null;
		}
		Rect rect1 = new Rect(0,0,overlay.getWidth(),overlay.getHeight());
        Rect rect2 = new Rect(0,0,srcImage.getWidth(),srcImage.getHeight());
        Paint paint = new Paint();
        // Alpha 178 of 255 (about 70%) with SCREEN brightens the image. Black areas of the mask
        // leave it unchanged.
        paint.setAlpha(178);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        canvas.drawBitmap(overlay, rect1, rect2, paint);
        if (overlay != null && !overlay.isRecycled()) {
        	overlay.recycle();
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
		
		return dstImage;
	}
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_nuowei);
	}

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.nuowei);
	}

}
