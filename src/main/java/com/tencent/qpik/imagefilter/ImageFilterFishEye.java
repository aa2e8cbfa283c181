/*
 * Crops the centred square of the input and runs a native pass on it. The square is then copied to
 * a new bitmap, lightened with a colour wash, and multiplied by a drawable overlay. The output is
 * a square whose side is min(width, height), not the input's size. A null input or a failed
 * allocation or decode returns null.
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
 * <h1>鱼眼</h1><br>
 * 
 * 质感渲染<br>
 * 
 */
public class ImageFilterFishEye extends ImageFilter {

	@Override
	public Bitmap getExampleImage() {
		Resources res = m_context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.filter_button_fisheye);
		return bitmap;
	}

	@Override
	public String getFilterName() {
		String actionName = m_context.getResources().getString(R.string.fisheye);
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

		// crop the centred square of the source
		Bitmap bitmap2 = null;
		Rect srcRect = null;
		Rect dstRect = null;
		// For a 400×300 input, the square is 300×300 and srcRect is (50,0,350,300). For 401×300,
		// integer division gives 101/2=50 and 701/2=350, so the crop stays 300 wide. Equal sides
		// take the else branch and use the whole image.
		if (width > height) {
			bitmap2 = Bitmap.createBitmap(height, height, Config.ARGB_8888);
			srcRect = new Rect((width - height) / 2, 0, (width + height) / 2, height);
		} else {
			bitmap2 = Bitmap.createBitmap(width, width, Config.ARGB_8888);
			srcRect = new Rect(0, (height - width) / 2, width, (width + height) / 2);
		}
		if (bitmap2 == null) {
			return null;
		}
		// dstRect is kept for the overlay draw further down, so the overlay is stretched to this
		// same square.
		dstRect = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());

		Canvas canvas = new Canvas(bitmap2);
		Paint paint = null;
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		ImageFilterNative.IFFishEye(bitmap2);

		// The output takes the square's size, not the original width and height.
		dstBmp = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Config.ARGB_8888);
		if (dstBmp == null) {
			return null;
		}

		canvas = new Canvas(dstBmp);
		paint = null;
		canvas.drawBitmap(bitmap2, 0, 0, paint);

		if (bitmap2 != null && bitmap2.isRecycled() == false) {
			bitmap2.recycle();
		}

		// The wash alpha is 0x80 (128), about half strength, and LIGHTEN raises only the channels
		// that are darker than the colour.
		canvas.drawColor(0x802E6D73, PorterDuff.Mode.LIGHTEN);

		Resources res = m_context.getResources();
		// bitmap2 is reused to hold the overlay, after the cropped square has already been
		// recycled.
		bitmap2 = BitmapFactory.decodeResource(res, R.drawable.filter_fisheye);
		if (bitmap2 == null) {
			return null;
		}
		srcRect = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
		paint = new Paint();
		// MULTIPLY scales each channel by the overlay's value. White overlay areas leave the image
		// unchanged and darker areas darken it: 200 × 128/255 ≈ 100.
		paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.MULTIPLY));
		canvas.drawBitmap(bitmap2, srcRect, dstRect, paint);

		if (bitmap2 != null && bitmap2.isRecycled() == false) {
			bitmap2.recycle();
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return dstBmp;
	}
}
