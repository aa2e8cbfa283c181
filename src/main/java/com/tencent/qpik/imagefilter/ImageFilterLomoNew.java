/*
 * IFLomoNew runs on a mutable ARGB_8888 copy of the input, and the copy is drawn onto a new bitmap
 * and recycled. A drawable is then multiplied over the result, stretched to the input's size. A
 * null input or a failed copy, allocation or decode returns null. The caller's bitmap is left
 * unchanged.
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
 * <h1>改进lomo</h1><br>
 * 
 * 饱和暗角+暖黄渲染<br>
 * 
 */
public class ImageFilterLomoNew extends ImageFilter {

	@Override
	public Bitmap getExampleImage() {
		Resources res = m_context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.filter_button_lomonew);
		return bitmap;
	}

	@Override
	public String getFilterName() {
		String actionName = m_context.getResources().getString(R.string.lomonew);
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

		// The copy gives the native call a mutable buffer, whatever the input's config.
		Bitmap bitmap2 = bitmap.copy(Config.ARGB_8888, true);
		if (bitmap2 == null) {
			return null;
		}
		ImageFilterNative.IFLomoNew(bitmap2);

		dstBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		if (dstBmp == null) {
			return null;
		}

		Canvas canvas = new Canvas(dstBmp);
		Paint paint = null;
		canvas.drawBitmap(bitmap2, 0, 0, paint);
		// The copy is recycled only after its pixels are in dstBmp.
		if (bitmap2 != null && bitmap2.isRecycled() == false) {
			bitmap2.recycle();
		}

		Bitmap bitmap3 = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_lomo_dark);
		if (bitmap3 == null) {
			return null;
		}
		Rect srcRect = new Rect(0, 0, bitmap3.getWidth(), bitmap3.getHeight());
		// The overlay is stretched from its own bounds to cover the whole input.
		Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());		
		paint = new Paint();
		// MULTIPLY at full paint alpha scales each channel by the overlay's value, so white
		// overlay areas leave the image as is and dark areas darken it: 200 × 128/255 ≈ 100.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		canvas.drawBitmap(bitmap3, srcRect, dstRect, paint);		
		paint.setAlpha(0x66);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		if (bitmap3 != null && bitmap3.isRecycled() == false) {
			bitmap3.recycle();
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return dstBmp;
	}
}
