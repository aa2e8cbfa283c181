/*
 * Lays two drawables over a copy of the input, with no native step. The first is drawn
 * semi-transparent with default blending, the second at full opacity with SCREEN, and both are
 * stretched to the input's size. The result is a new ARGB_8888 bitmap, or null on a null input or
 * a failed allocation or decode.
 */
package com.tencent.qpik.imagefilter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;

/**
 * <h1>玻璃</h1>
 */
public final class ImageFilterGlass extends ImageFilter {
	@Override
	public Bitmap createImage(Bitmap bitmap) {
		Bitmap dstBmp = null;

		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		dstBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		if (dstBmp == null) {
			return null;
		}
		Canvas canvas = new Canvas(dstBmp);
		// A null paint copies the input as is, into a bitmap the caller's image is never written
		// to.
		canvas.drawBitmap(bitmap, 0, 0, null);

		Paint paint = null;
		Bitmap maskBmp = null;
		Resources res = m_context.getResources();

		maskBmp = BitmapFactory.decodeResource(res, R.drawable.habi_mask00);
		if (maskBmp == null) {
			return null;
		}		
		Rect srcRect = new Rect(0, 0, maskBmp.getWidth(), maskBmp.getHeight());
		Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint = new Paint();
		// 0x4C is 76, so the first mask is drawn at about 30% strength.
		paint.setAlpha(0x4C);
		canvas.drawBitmap(maskBmp, srcRect, dstRect, paint);
		// The first mask is recycled before the second is decoded, so only one mask is held in
		// memory at a time.
		maskBmp.recycle();

		maskBmp = BitmapFactory.decodeResource(res, R.drawable.habi_mask01);
		if (maskBmp == null) {
			return null;
		}	
		// srcRect is recomputed in case the second mask's size differs. dstRect still covers the
		// whole input.
		srcRect = new Rect(0, 0, maskBmp.getWidth(), maskBmp.getHeight());
		// The same Paint is reused, so the alpha has to go back to 0xFF here. Otherwise the second
		// overlay would also be drawn at 30%.
		paint.setAlpha(0xFF);
		paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SCREEN));
		canvas.drawBitmap(maskBmp, srcRect, dstRect, paint);

		if (maskBmp != null && maskBmp.isRecycled() == false) {
			maskBmp.recycle();
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return dstBmp;
	}

	@Override
	public Bitmap getExampleImage() {
		Resources res = m_context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.filter_button_glass);
		return bitmap;
	}

	@Override
	public String getFilterName() {
		String actionName = m_context.getResources().getString(R.string.glass);
		return actionName;
	}
}
