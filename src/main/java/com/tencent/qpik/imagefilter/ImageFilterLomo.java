/*
 * Copies the input onto a new bitmap and draws a corner mask over it twice: first at about 30%
 * with default blending, then at 40% with SCREEN. IFLomo then runs on the bitmap that is returned.
 * The output matches the input's size; a null input or a failed allocation or decode returns null.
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
 * <h1>初代lomo</h1><br>
 * 
 * 改变四角亮度的图像反差处理<br>
 * 
 */
public final class ImageFilterLomo extends ImageFilter {

	@Override
	public Bitmap getExampleImage() {
		Resources res = m_context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.filter_button_lomo);
		return bitmap;
	}

	@Override
	public String getFilterName() {
		String actionName = m_context.getResources().getString(R.string.lomo);
		return actionName;
	}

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
		Paint paint = null;
		canvas.drawBitmap(bitmap, 0, 0, paint);

		// The mask is decoded once, used for both draws, and recycled after the second.
		Bitmap bitmap2 = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_corner_mask);
		if (bitmap2 == null) {
			return null;
		}

		Rect srcRect = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
		Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint = new Paint();
		// 0x4c is 76, about 30% opacity. No xfermode is set yet, so this draw uses SRC_OVER.
		paint.setAlpha(0x4c);
		canvas.drawBitmap(bitmap2, srcRect, dstRect, paint);

		// The same Paint is reused, so both the alpha (0x66, 102, 40%) and the blend mode are
		// replaced before the second draw.
		paint.setAlpha(0x66);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		canvas.drawBitmap(bitmap2, srcRect, dstRect, paint);
		bitmap2.recycle();

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		// The native pass runs last, so it sees the image with both mask draws already applied.
		ImageFilterNative.IFLomo(dstBmp);

		return dstBmp;
	}

}
