/*
 * Produces a postcard look on one ARGB_8888 canvas. A mutable copy of the source goes through the
 * native IFPostcard routine and is drawn onto a new bitmap. Three overlays are then stretched over
 * the full frame (multiply, then lighten twice), and a corner image is placed top-right. Each
 * decoded overlay is recycled after its draw, and a failed copy, allocation or decode returns
 * null.
 */
package com.tencent.qpik.imagefilter;

import android.content.res.Resources;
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

public final class ImageFilterPostCard extends ImageFilter {

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.postcard);
	}

	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_postcard);
	}

	@Override
	public Bitmap createImage(Bitmap srcImage) {

		if (srcImage == null)
			return null;

		int width = srcImage.getWidth();
		int height = srcImage.getHeight();

		// A mutable ARGB_8888 copy gives the native routine a writable 32-bit buffer without
		// handing it srcImage itself.
		Bitmap tmpImage = srcImage.copy(Bitmap.Config.ARGB_8888, true);
		if (tmpImage == null)
			return null;

		ImageFilterNative.IFPostcard(tmpImage);

		Bitmap dstImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (dstImage == null)
			return null;

		Canvas canvas = new Canvas(dstImage);
		canvas.drawBitmap(tmpImage, 0.0f, 0.0f, null);
		// 这里是GC优化的位置
		if (tmpImage != null && !tmpImage.isRecycled()) {
			tmpImage.recycle();
		}

		Resources resources = m_context.getResources();

		Bitmap maskImage = BitmapFactory.decodeResource(resources, R.drawable.filter_postcard_color);
		if (maskImage == null)
			return null;
		Rect rectSrc = new Rect(0, 0, maskImage.getWidth(), maskImage.getHeight());
		Rect rectDst = new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight());
		Paint paint = new Paint();
		// MULTIPLY darkens the photo by the overlay colour, so white overlay pixels leave it
		// unchanged.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		canvas.drawBitmap(maskImage, rectSrc, rectDst, paint);
		maskImage.recycle();

		maskImage = BitmapFactory.decodeResource(resources, R.drawable.filter_postcard_green);
		if (maskImage == null)
			return null;
		rectSrc = new Rect(0, 0, maskImage.getWidth(), maskImage.getHeight());
		// LIGHTEN keeps the brighter value per channel. The Paint is shared, so each draw sets its
		// mode again.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		canvas.drawBitmap(maskImage, rectSrc, rectDst, paint);
		maskImage.recycle();

		maskImage = BitmapFactory.decodeResource(resources, R.drawable.filter_postcard_border);
		if (maskImage == null)
			return null;
		rectSrc = new Rect(0, 0, maskImage.getWidth(), maskImage.getHeight());
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		canvas.drawBitmap(maskImage, rectSrc, rectDst, paint);
		maskImage.recycle();

		maskImage = BitmapFactory.decodeResource(resources, R.drawable.filter_postcard1);
		if (maskImage == null)
			return null;
		rectSrc = new Rect(0, 0, maskImage.getWidth(), maskImage.getHeight());

		int maskWidth = maskImage.getWidth();
		int maskHeight = maskImage.getHeight();
		// The corner image fits a box of 44% of each side with its aspect ratio kept. For example,
		// a 1000x800 source gives a 440x352 box. A 200x100 image then needs 440*100/200 = 220
		// rows, which is within 352, so it lands at (560,0)-(1000,220).
		int DstWidth = (int)(srcImage.getWidth() * 0.44);
		int DstHeight = (int)(srcImage.getHeight() * 0.44);

		if ((DstWidth * maskHeight)/maskWidth > DstHeight)
			DstWidth = (DstHeight * maskWidth) / maskHeight;
		else
			DstHeight = (DstWidth * maskHeight) / maskWidth;

		rectDst = new Rect(srcImage.getWidth() - DstWidth, 0, srcImage.getWidth(), DstHeight);
		// A null paint draws with plain source-over blending, not the LIGHTEN mode still set on
		// paint.
		canvas.drawBitmap(maskImage, rectSrc, rectDst, null);

		// 这里是GC优化的位置
		if (maskImage != null && !maskImage.isRecycled()) {
			maskImage.recycle();
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return dstImage;
	}
}
