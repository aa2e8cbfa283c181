/*
 * Builds the effect in stages. A mutable copy of the source goes through native IFSnow1 and is
 * drawn onto a second bitmap. That bitmap is tinted and passed to native IFSnow2, then copied into
 * the result and covered by an overlay scaled to fill the frame. Intermediates are recycled once
 * drawn onward, and a failed copy, allocation or decode returns null.
 */
package com.tencent.qpik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageFilter;
import com.tencent.qpik.util.ImageFilterNative;

public class ImageFilterSnow extends ImageFilter {

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.snow);
	}

	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_snow);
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

		ImageFilterNative.IFSnow1(tmpImage);

		Bitmap tmp2Image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (tmp2Image == null)
			return null;

		//叠加半透明色
		Canvas canvas = new Canvas(tmp2Image);
		canvas.drawBitmap(tmpImage, 0.0f, 0.0f, null);
		// 这里是GC优化的位置
		if (tmpImage != null && !tmpImage.isRecycled()) {
			tmpImage.recycle();
		}

		// The colour int is ARGB with alpha 0x66 (102 of 255, about 40%), so the image shows
		// through. The tint is applied before IFSnow2 so that the native step sees the tinted
		// pixels.
		canvas.drawColor(0x66003663);
		ImageFilterNative.IFSnow2(tmp2Image);

		Bitmap dstImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (dstImage == null)
			return null;
		Canvas canvasDst = new Canvas(dstImage);
		canvasDst.drawBitmap(tmp2Image, 0.0f, 0.0f, null);
		// 这里是GC优化的位置
		if (tmp2Image != null && !tmp2Image.isRecycled()) {
			tmp2Image.recycle();
		}

		Bitmap maskImage = BitmapFactory.decodeResource(this.m_context.getResources(), R.drawable.filter_snow);
		if (maskImage == null)
			return null;

		Rect rectSrc = new Rect(0, 0, maskImage.getWidth(), maskImage.getHeight());
		Rect rectDst = new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight());

		// 长或宽一个维度填满就可以了
		int widthTmp = rectSrc.right * rectDst.bottom / rectSrc.bottom;
		int heightTmp = rectSrc.bottom * rectDst.right /rectSrc.right;
		rectDst = new Rect(0, 0, widthTmp >= rectDst.right ? widthTmp : rectDst.right,
						heightTmp >= rectDst.bottom ? heightTmp : rectDst.bottom);

		canvasDst.drawBitmap(maskImage, rectSrc, rectDst, null);
		maskImage.recycle();

		canvasDst.save(Canvas.ALL_SAVE_FLAG);
		canvasDst.restore();

		return dstImage;
	}
}
