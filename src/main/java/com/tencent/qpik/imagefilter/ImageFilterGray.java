/*
 * Gives the input a grey tone. IFGray runs on a mutable ARGB_8888 copy, that copy is drawn onto a
 * new bitmap and recycled, and a drawable mask stretched to the input's size is then screened over
 * it. A null input or a failed copy, allocation or decode returns null.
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
 * <h1>灰色</h1><br>
 * 
 * 灰色<br>
 * 
 */
public class ImageFilterGray extends ImageFilter {

	@Override
	public Bitmap getExampleImage() {
		Resources res = m_context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.filter_button_gray);
		return bitmap;
	}

	@Override
	public String getFilterName() {
		String actionName = m_context.getResources().getString(R.string.gray);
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

		// The copy leaves the caller's bitmap intact and gives the native call a mutable ARGB_8888
		// buffer, whatever the input's config.
		Bitmap bitmap2 = bitmap.copy(Config.ARGB_8888, true);
		if (bitmap2 == null) {
			return null;
		}
		ImageFilterNative.IFGray(bitmap2);

		dstBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		if (dstBmp == null) {
			return null;
		}

		Canvas canvas = new Canvas(dstBmp);
		Paint paint = null;
		canvas.drawBitmap(bitmap2, 0, 0, paint);

		// The working copy is recycled only after its pixels have been drawn into dstBmp.
		if (bitmap2 != null && bitmap2.isRecycled() == false) {
			bitmap2.recycle();
		}

		Bitmap bitmap3 = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.gray_mask1);
		if (bitmap3 == null) {
			return null;
		}
		Rect srcRect = new Rect(0, 0, bitmap3.getWidth(), bitmap3.getHeight());
		// The mask is stretched from its own bounds to cover the whole input.
		Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint = new Paint();
		// With SCREEN, black areas of the mask leave pixels as they are, and lighter areas lift
		// them toward white.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		canvas.drawBitmap(bitmap3, srcRect, dstRect, paint);
		if (bitmap3 != null && bitmap3.isRecycled() == false) {
			bitmap3.recycle();
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return dstBmp;
	}
}
