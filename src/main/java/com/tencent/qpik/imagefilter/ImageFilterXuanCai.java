/*
 * Runs the native IFXuanCai routine on a mutable copy of the source and draws that copy onto a
 * fresh ARGB_8888 bitmap. It then blends one stretched overlay over it twice at 60% opacity, first
 * with DARKEN and then with SCREEN, and returns the result. The copy and the overlay are recycled
 * after use, and a failed copy, allocation or decode returns null.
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

public class ImageFilterXuanCai extends ImageFilter {

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.xuancai);
	}

	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_xuancai);
	}

	@Override
	public Bitmap createImage(Bitmap srcImage) {

		if (srcImage == null)
			return null;

		int width = srcImage.getWidth();
		int height = srcImage.getHeight();

		Bitmap tmpImage = srcImage.copy(Bitmap.Config.ARGB_8888, true);
		if (tmpImage == null)
			return null;

		ImageFilterNative.IFXuanCai(tmpImage);

		Bitmap dstImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (dstImage == null)
			return null;

		Canvas canvas = new Canvas(dstImage);
		canvas.drawBitmap(tmpImage, 0.0f, 0.0f, null);
		// 这里是GC优化的位置
		if (tmpImage != null && !tmpImage.isRecycled()) {
			tmpImage.recycle();
		}

		Bitmap maskImage = BitmapFactory.decodeResource(this.m_context.getResources(), R.drawable.filter_xuancai);
		if (maskImage == null)
			return null;

		Rect rectSrc = new Rect(0, 0, maskImage.getWidth(), maskImage.getHeight());
		Rect rectDst = new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight());
		// One Paint carries both overlay draws. Its alpha stays set between them, but its transfer
		// mode has to be replaced for the second draw.
		Paint paint = new Paint();

		//取reg的最暗部分
		paint.setAlpha(153);  //60%强度 0 - 255
		// DARKEN keeps the smaller value per channel, pulling the photo toward the overlay's dark
		// areas.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		canvas.drawBitmap(maskImage, rectSrc, rectDst, paint);

		//取reg的最亮部分
		paint.setAlpha(153);  //60%强度 0 - 255
		// SCREEN then brightens the already darkened result, so swapping the two draws would
		// change the output.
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
