/*
 * Builds the memory effect. It first makes a mutable ARGB_8888 copy of the source and runs
 * `ImageFilterNative.IFMemory` on that copy. The copy is then drawn into a fresh bitmap, and an
 * overlay drawable is multiplied over it, stretched to the full size. The source is only read, and
 * a new bitmap is returned. The name and the example thumbnail come from resources through
 * `m_context`.
 */
package com.tencent.qpik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

public class ImageFilterMemory extends ImageFilter {

	@Override
	public Bitmap createImage(Bitmap srcImage) {
		if (srcImage == null) {
			return null;
		}
		Bitmap tmpBitmap = null;
		int nWidth = srcImage.getWidth();
		int nHeight = srcImage.getHeight();
		Bitmap dstImage = null;
		// Passing `true` makes the copy mutable, so the native pass works on this copy and not on
		// `srcImage`.
		tmpBitmap = srcImage.copy(Bitmap.Config.ARGB_8888, true);
		
		if (tmpBitmap == null) {
			return null;
		}
		ImageFilterNative.IFMemory(tmpBitmap);
		dstImage = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		if (dstImage == null) {
			return null;
		}
        Canvas canvas = new Canvas(dstImage);
        canvas.drawBitmap(tmpBitmap, 0, 0, null);
		// The copy is released as soon as its pixels are drawn into `dstImage`. From here on,
		// `dstImage` alone holds the result.
		if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
			tmpBitmap.recycle();
		}
		Bitmap overlay = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_memory);
		if (overlay == null) {
			return null;
		}
		// `rect1` spans the whole overlay and `rect2` the whole source, so the overlay is
		// stretched to the image. For example, a 640x480 overlay on a 1280x960 photo is scaled 2x.
		Rect rect1 = new Rect(0,0,overlay.getWidth(),overlay.getHeight());
        Rect rect2 = new Rect(0,0,srcImage.getWidth(),srcImage.getHeight());
        Paint paint = new Paint();
        // MULTIPLY multiplies each channel with the pixel beneath it. White parts of the overlay
        // leave the image unchanged, and darker parts darken it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(overlay, rect1, rect2, paint);
        if (overlay != null && !overlay.isRecycled()) {
        	overlay.recycle();
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
		return dstImage;
	}
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_memory);
	}

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.memory);
	}

}
