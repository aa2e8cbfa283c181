/*
 * Draws the source onto a new ARGB_8888 bitmap and lays a texture over it, stretched to full size
 * at about a quarter opacity. It then hands the combined bitmap to the native IFRetro routine, so
 * the native step works on the photo and texture together. A failed allocation or decode returns
 * null.
 */
package com.tencent.qpik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

public final class ImageFilterRetro extends ImageFilter {

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.retro);
	}

	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_retro);
	}

	@Override
	public Bitmap createImage(Bitmap srcImage) {
		if (srcImage == null)
			return null;

		int width = srcImage.getWidth();
		int height = srcImage.getHeight();

		Bitmap dstImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (dstImage == null)
			return null;

		Canvas canvas = new Canvas(dstImage);
		canvas.drawBitmap(srcImage, 0.0f, 0.0f, null);

		Bitmap cornerImage = BitmapFactory.decodeResource(this.m_context.getResources(), R.drawable.filter_retro);
		if (cornerImage == null)
			return null;

		Rect rectSrc = new Rect(0, 0, cornerImage.getWidth(), cornerImage.getHeight());
		Rect rectDst = new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight());

		Paint paint = new Paint();
		// 63 of 255 is roughly 25% opacity, so the photo stays dominant under the texture.
		paint.setAlpha(63);
		canvas.drawBitmap(cornerImage, rectSrc, rectDst, paint);
		cornerImage.recycle();

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		// Runs after the texture has been drawn into dstImage. Calling it before the draw would
		// leave the texture out of what the native routine receives.
		ImageFilterNative.IFRetro(dstImage);

		return dstImage;
	}
}
