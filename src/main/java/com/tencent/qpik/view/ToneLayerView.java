/*
 * Setters only store values and do not redraw. getFilterPaint builds a fresh matrix on each call,
 * applying saturation, then contrast, then brightness, so each step works on the previous result.
 */
package com.tencent.qpik.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/**
 * Holds the tone settings (brightness, contrast, saturation; each 0..100 with 50 neutral) and
 * turns them into one ColorMatrix paint for the preview and the saved picture.
 */
public class ToneLayerView extends View {

	private static final int NEUTRAL = 50;

	private int mBrightness = NEUTRAL;
	private int mContrast = NEUTRAL;
	private int mSaturation = NEUTRAL;

	public ToneLayerView(Context context) {
		super(context);
	}

	public void setBrightness(int brightness) {
		mBrightness = brightness;
	}

	public void setContrast(int contrast) {
		mContrast = contrast;
	}

	public void setSaturation(int saturation) {
		mSaturation = saturation;
	}

	public Paint getFilterPaint() {
		ColorMatrix matrix = new ColorMatrix();
		// 50 gives factor 1 (unchanged), 0 gives grey, 100 gives double saturation.
		matrix.setSaturation((float) mSaturation / NEUTRAL);

		float c = (float) mContrast / NEUTRAL;
		// The offset keeps 128 fixed: c = 1.5 gives t = -64, and 128 × 1.5 - 64 = 128.
		float t = 128f * (1f - c);
		matrix.postConcat(new ColorMatrix(new float[] {
				c, 0, 0, 0, t,
				0, c, 0, 0, t,
				0, 0, c, 0, t,
				0, 0, 0, 1, 0 }));

		// Maps 0..100 to an offset of -100..+100 added to each colour channel.
		float b = (mBrightness - NEUTRAL) * 2f;
		matrix.postConcat(new ColorMatrix(new float[] {
				1, 0, 0, 0, b,
				0, 1, 0, 0, b,
				0, 0, 1, 0, b,
				0, 0, 0, 1, 0 }));

		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		return paint;
	}
}
