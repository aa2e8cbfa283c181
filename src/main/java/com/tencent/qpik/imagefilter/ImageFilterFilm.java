/*
 * Builds a film-style image from the input. A mutable ARGB_8888 copy goes through a native pass
 * and is drawn onto a new bitmap, then two drawable overlays are stretched over it: the first with
 * default blending, the second with SCREEN. A failed copy, allocation or first decode returns
 * null.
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
 * <h1>胶片</h1>
 */
public final class ImageFilterFilm extends ImageFilter {
	@Override
	public Bitmap createImage(Bitmap bitmap) {
		Bitmap dstBmp = null;

		if (bitmap == null) {
			return null;
		}
		// The size is read before the parameter is reassigned below, and dstBmp and dstRect use
		// it.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// The parameter now points to a copy, so the native pass and the later recycle act on that
		// copy and leave the caller's bitmap alone.
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (bitmap == null) {
			return null;
		}
		ImageFilterNative.IFFilm(bitmap);

		dstBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		if (dstBmp == null) {
			return null;
		}
		Canvas canvas = new Canvas(dstBmp);
		canvas.drawBitmap(bitmap, 0, 0, null);

		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
		}

		Paint paint = null;
		Bitmap maskBmp = null;
		Resources res = m_context.getResources();

		maskBmp = BitmapFactory.decodeResource(res, R.drawable.filter_jiaopian_bg);
		if (maskBmp == null) {
			return null;
		}
		Rect srcRect = new Rect(0, 0, maskBmp.getWidth(), maskBmp.getHeight());
		Rect dstRect = new Rect(0, 0, width, height);
		// A null paint draws with SRC_OVER at full opacity, so the overlay covers the filtered
		// photo wherever the overlay is opaque.
		canvas.drawBitmap(maskBmp, srcRect, dstRect, null);
		maskBmp.recycle();

		// srcRect still holds the first overlay's bounds, so this drawable is sampled through that
		// same rectangle.
		maskBmp = BitmapFactory.decodeResource(res, R.drawable.filter_jiaopian_black);
		paint = new Paint();
		// SCREEN gives 1-(1-a)(1-b) for each channel, so black overlay pixels leave the image
		// unchanged and lighter ones brighten it.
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
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.filter_button_film);
		return bitmap;
	}

	@Override
	public String getFilterName() {
		String actionName = m_context.getResources().getString(R.string.film);
		return actionName;
	}
}
