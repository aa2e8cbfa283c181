/*
 * Draws the source onto a new ARGB_8888 bitmap and stretches an overlay over the whole of it with
 * plain source-over blending. It then runs the native IFSumiao routine on the combined result and
 * returns it. A failed allocation or decode returns null.
 */
package com.tencent.qpik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

public class ImageFilterSumiao extends ImageFilter {

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.sketch);
	}

	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_sketch);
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

		Bitmap maskImage = BitmapFactory.decodeResource(this.m_context.getResources(), R.drawable.filter_sketch);
		if (maskImage == null)
			return null;

		// mask Image Scale
		Rect rectSrc = new Rect(0, 0, maskImage.getWidth(), maskImage.getHeight());
		Rect rectDst = new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight());

		// A null paint means source-over blending, so wherever the overlay is opaque it covers the
		// photo.
		canvas.drawBitmap(maskImage, rectSrc, rectDst, null);

		// 这里是GC优化的位置
		if (maskImage != null && !maskImage.isRecycled()) {
			maskImage.recycle();
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		// Runs on the composite, so the overlay goes through the native routine together with the
		// photo. Calling it before the draw would give a different result.
		ImageFilterNative.IFSumiao(dstImage);

		return dstImage;
	}
}
