/*
 * Draws the source onto a new ARGB_8888 bitmap and screens an overlay on top, stretched to the
 * full frame, then returns it. No native routine is called. A failed allocation or decode returns
 * null.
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

public class ImageFilterSunShine extends ImageFilter {

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.sunny);
	}

	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_sunshine);
	}

	@Override
	public Bitmap createImage(Bitmap srcImage) {

		if (srcImage == null)
			return null;

		int width = srcImage.getWidth();
		int height = srcImage.getHeight();

		// 将图片复制到画布上
		Bitmap dstImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (dstImage == null)
			return null;

		Canvas canvas = new Canvas(dstImage);
		canvas.drawBitmap(srcImage, 0.0f, 0.0f, null);

		Bitmap maskImage = BitmapFactory.decodeResource(this.m_context.getResources(), R.drawable.sunshine_mask00);
		if (maskImage == null)
			return null;

		// 填满屏
		Rect rectSrc = new Rect(0, 0, maskImage.getWidth(), maskImage.getHeight());
		// The overlay is stretched to exactly the source size, so its aspect ratio is not kept
		// when the two differ.
		Rect rectDst = new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight());

		Paint paint = new Paint();
		// SCREEN can only brighten: each channel becomes 1-(1-a)(1-b). Black overlay pixels
		// therefore leave the photo unchanged, and white ones turn it white.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		canvas.drawBitmap(maskImage, rectSrc, rectDst, paint);

		// 这里是GC优化的位置
		if (maskImage != null && !maskImage.isRecycled()) {
			maskImage.recycle();
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return dstImage;
	}
}
