package com.tencent.qpik.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo fitted into the view and records freehand strokes over it. Strokes are kept in
 * bitmap coordinates, so they can be drawn again onto a copy of the photo at its own resolution.
 */
public class DoodleView extends View {
	/**
	 * Stroke width on screen, in dp.
	 */
	private static final float STROKE_DP = 6f;

	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private final Matrix mInverse = new Matrix();
	private float mScale = 1f;
	private int mColor = Color.RED;
	private final List<Path> mPaths = new ArrayList<Path>();
	private final List<Paint> mPaints = new ArrayList<Paint>();
	private Path mCurPath;

	public DoodleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setColor(int color) {
		mColor = color;
	}

	/**
	 * A mutable copy of the photo with every stroke drawn onto it.
	 */
	public Bitmap getDoodledBitmap() {
		Bitmap out = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		drawStrokes(new Canvas(out));
		return out;
	}

	private void drawStrokes(Canvas canvas) {
		for (int i = 0; i < mPaths.size(); i++) {
			canvas.drawPath(mPaths.get(i), mPaints.get(i));
		}
	}

	/**
	 * Fits the bitmap into the view, centred, keeping its aspect ratio.
	 */
	private void fitMatrix() {
		mScale = Math.min((float) getWidth() / mBitmap.getWidth(),
				(float) getHeight() / mBitmap.getHeight());
		mMatrix.setScale(mScale, mScale);
		mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * mScale) / 2,
				(getHeight() - mBitmap.getHeight() * mScale) / 2);
		mMatrix.invert(mInverse);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		fitMatrix();
		canvas.save();
		canvas.concat(mMatrix);
		// Strokes that run off the photo are not shown, as they are not saved either.
		canvas.clipRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		canvas.drawBitmap(mBitmap, 0, 0, null);
		drawStrokes(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mBitmap == null) {
			return false;
		}
		fitMatrix();
		float[] p = {ev.getX(), ev.getY()};
		mInverse.mapPoints(p);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The width is set in bitmap pixels, so the stroke looks the same on screen as it
			// will on the saved photo.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(mColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(STROKE_DP * getResources().getDisplayMetrics().density / mScale);
			mCurPath = new Path();
			mCurPath.moveTo(p[0], p[1]);
			mPaths.add(mCurPath);
			mPaints.add(paint);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (mCurPath != null) {
				mCurPath.lineTo(p[0], p[1]);
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}
}
