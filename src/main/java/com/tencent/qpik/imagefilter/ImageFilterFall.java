/*
 * Produces a warm-toned version of the input by layering a colour wash, a native pass, a lightened
 * drawable overlay and a second native pass onto new ARGB_8888 bitmaps the same size as the input.
 * getExampleImage and getFilterName read a preview drawable and a label string through m_context,
 * so that context must be available before any method runs. createImage never recycles the
 * caller's bitmap, and returns null if the input is null or any allocation or decode fails.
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
import com.tencent.qpik.util.ImageFilterNative;

/**
 * <h1>牛仔</h1><br>
 * 
 * 暖黄渲染<br>
 * 
 */
public class ImageFilterFall extends ImageFilter {

	/**
	 * Decodes a new bitmap from resources on every call instead of reusing a cached one.
	 */
	@Override
	public Bitmap getExampleImage() {
		Resources res = m_context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.filter_button_fall);
		return bitmap;
	}

	@Override
	public String getFilterName() {
		String actionName = m_context.getResources().getString(R.string.fall);
		return actionName;
	}

	@Override
	public Bitmap createImage(Bitmap bitmap) {
		Bitmap dstBmp = null;
		if (bitmap == null) {
			return null;
		}

		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		Bitmap bitmap2 = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		if (bitmap2 == null) {
			return null;
		}

		Canvas canvas = new Canvas(bitmap2);
		Paint paint = null;
		canvas.drawBitmap(bitmap, 0, 0, paint);		

		// LIGHTEN keeps the lighter value of each channel, so this wash only raises pixels that
		// are darker than the colour. The plain drawColor after it uses SRC_OVER and tints every
		// pixel.
		canvas.drawColor(0x664E2E56, PorterDuff.Mode.LIGHTEN);
		canvas.drawColor(0x33553068);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		// The native pass gets the composited bitmap, and the next steps draw from that same
		// object.
		ImageFilterNative.IFFall1(bitmap2);

		Bitmap bitmap1 = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		if (bitmap1 == null) {
			return null;
		}
		canvas = new Canvas(bitmap1);
		paint = null;
		canvas.drawBitmap(bitmap2, 0, 0, paint);

		// bitmap2 is recycled only after its pixels have been drawn into bitmap1, which becomes
		// the returned image.
		if (bitmap2 != null && bitmap2.isRecycled() == false) {
			bitmap2.recycle();
		}

		Resources res = m_context.getResources();
		Bitmap maskBmp = BitmapFactory.decodeResource(res, R.drawable.fall);
		if (maskBmp == null) {
			return null;
		}
		Rect srcRect = new Rect(0, 0, maskBmp.getWidth(), maskBmp.getHeight());
		// The mask is stretched to the input's full size, whatever its own dimensions are.
		Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.LIGHTEN));
		// An alpha of 102 out of 255 draws the overlay at about 40% strength.
		paint.setAlpha(102);
		canvas.drawBitmap(maskBmp, srcRect, dstRect, paint);

		if (maskBmp != null && maskBmp.isRecycled() == false) {
			maskBmp.recycle();
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		dstBmp = bitmap1;
		// The second native pass runs on the bitmap that is returned, so it acts on the final
		// composite.
		ImageFilterNative.IFFall2(dstBmp);

		return dstBmp;
	}
}
