/*
 * Gives a sunshine look using only drawables, with no native step. The source is copied into a new
 * bitmap, then three overlays are drawn over it in turn, each stretched to the source size. One
 * Paint is reused, with its alpha and mode changed before each draw: LIGHTEN at 35, SCREEN at 90,
 * then SRC_OVER at 85. The order matters because each blend reads the result of the draw before
 * it.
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

public final class ImageFilterNewSunShine extends ImageFilter {
	
	@Override
	public Bitmap createImage(Bitmap srcImage) {
		if (srcImage == null) {
			return null;
		}
		int width = srcImage.getWidth();
        int height = srcImage.getHeight();
        Bitmap dstImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (dstImage == null) {
			return null;
		}
        Canvas canvas = new Canvas(dstImage);
        canvas.drawBitmap(srcImage, 0, 0, null);
        
		Resources res = m_context.getResources();
        
		Bitmap overlay = BitmapFactory.decodeResource(res, R.drawable.filter_sunshine1);
		if (overlay == null) {
			return null;
		}
		// `rect1`, measured from the first overlay, serves as the source rectangle for all three
		// overlay draws.
		Rect rect1 = new Rect(0,0,overlay.getWidth(),overlay.getHeight());
        Rect rect2 = new Rect(0,0,srcImage.getWidth(),srcImage.getHeight());
        Paint mPaint = new Paint();
        mPaint.setAlpha(35);
        // LIGHTEN keeps the lighter of overlay and image in each channel, applied here at 35 of
        // 255 (about 14%) opacity.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        canvas.drawBitmap(overlay, rect1, rect2, mPaint);
        overlay.recycle();
        
		overlay = BitmapFactory.decodeResource(res, R.drawable.filter_sunshine2);
		// Because `mPaint` is shared, alpha and xfermode are set again before each draw. Otherwise
		// the previous layer's settings would carry over.
		mPaint.setAlpha(90);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		canvas.drawBitmap(overlay, rect1, rect2, mPaint);
		overlay.recycle();
        
		overlay = BitmapFactory.decodeResource(res, R.drawable.filter_sunshine3);
		mPaint.setAlpha(85);
		// SRC_OVER at 85 of 255 (about a third) lays the last layer over the image with ordinary
		// blending.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		canvas.drawBitmap(overlay, rect1, rect2, mPaint);
		if (overlay != null && !overlay.isRecycled()) {
			overlay.recycle();
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
		return dstImage;
	}
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_button_newsunshine);
	}

	@Override
	public String getFilterName() {
		return m_context.getResources().getString(R.string.newsunshine);
	}

}
