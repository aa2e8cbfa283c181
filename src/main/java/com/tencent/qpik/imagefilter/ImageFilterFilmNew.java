/*
 * Brightens the input. A native pass runs on a mutable copy, the result is drawn onto a new
 * bitmap, the original is drawn over it with LIGHTEN, and two colour washes are applied. A second
 * native pass then works on the bitmap that is returned. A null input or a failed copy or
 * allocation returns null.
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

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

/**
 * <h1>磨砂</h1><br>
 * 
 * 提亮+暖黄渲染<br>
 * 
 */
public class ImageFilterFilmNew extends ImageFilter {

	@Override
	public Bitmap getExampleImage() {
		Resources res = m_context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.filter_button_filmnew);
		return bitmap;
	}

	@Override
	public String getFilterName() {
		String actionName = m_context.getResources().getString(R.string.memory2);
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

		// The copy gives the native call a mutable ARGB_8888 buffer and leaves the caller's bitmap
		// unchanged for the LIGHTEN draw below.
		Bitmap bitmap2 = bitmap.copy(Config.ARGB_8888, true);
		if (bitmap2 == null) {
			return null;
		}
		ImageFilterNative.IFFilmNew1(bitmap2);

		dstBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		if (dstBmp == null) {
			return null;
		}

		Canvas canvas = new Canvas(dstBmp);
		Paint paint = null;
		canvas.drawBitmap(bitmap2, 0, 0, paint);
		if (bitmap2 != null && bitmap2.isRecycled() == false) {
			bitmap2.recycle();
		}

		paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.LIGHTEN));
		// Where both pixels are opaque, LIGHTEN keeps the brighter of the filtered and original
		// value in each channel, so no channel ends up darker than in the original.
		canvas.drawBitmap(bitmap, 0, 0, paint);

		// The alpha is 0x73 (115), about 45%.
		canvas.drawColor(0x73CCCCCC, PorterDuff.Mode.LIGHTEN);
		// The default SRC_OVER at alpha 0x3F (63, about 25%) blends this colour into every pixel.
		canvas.drawColor(0x3F000033);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		ImageFilterNative.IFFilmNew2(dstBmp);

		return dstBmp;
	}
}
