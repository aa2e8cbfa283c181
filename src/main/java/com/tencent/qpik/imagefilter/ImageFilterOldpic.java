/*
 * Makes an old-photo look. The source is drawn almost fully desaturated into a new bitmap. One
 * mask drawable is then multiplied over it and a second is screened on top, each stretched to the
 * full size. A single Paint carries the color filter for the first draw and the blend modes for
 * the later ones, so its settings are changed between draws. Masks load through `m_context`, which
 * `setContext` must have set.
 */
package com.tencent.qpik.imagefilter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;

/**
 *旧照片
 *
 */
public final class ImageFilterOldpic extends ImageFilter {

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
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 would give grayscale and 1 would leave colors unchanged. At 0.1 only a
        // tenth of the color strength remains.
        cm.setSaturation(0.1f);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(srcImage, 0, 0, paint);
        
        
        Resources res = m_context.getResources();
        Bitmap overlay = BitmapFactory.decodeResource(res, R.drawable.old_mask01);
		if (overlay == null) {
			return null;
		}
		Rect rect1 = new Rect(0,0,overlay.getWidth(),overlay.getHeight());
        Rect rect2 = new Rect(0,0,srcImage.getWidth(),srcImage.getHeight());
        paint.setAlpha(240);
        // The color filter is cleared before the masks are drawn. If it stayed set, the masks
        // would also be desaturated.
        paint.setColorFilter(null);
        // MULTIPLY darkens the image where the mask is dark and leaves it unchanged where the mask
        // is white. Alpha 240 of 255 applies this at about 94%.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(overlay, rect1, rect2, paint);
        overlay.recycle();

        overlay = BitmapFactory.decodeResource(res, R.drawable.old_mask02);
		if (overlay == null) {
			return null;
		}
		Rect rect3 = new Rect(0,0,overlay.getWidth(),overlay.getHeight());
		paint.setAlpha(255);
        // Alpha is reset to full for this layer. SCREEN brightens the image where the mask is
        // light and leaves it unchanged under black.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        canvas.drawBitmap(overlay, rect3, rect2, paint);
        
        if (overlay != null && !overlay.isRecycled()) {
        	overlay.recycle();
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
		
		return dstImage;
	}
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_oldpic);
	}

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.oldpic);
	}
}
