package com.tencent.qpik.activity.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo fitted into the view with a crop rectangle over it. The rectangle is kept in
 * bitmap coordinates: dragging inside it moves it, dragging one of its corners resizes it, and a
 * ratio (width / height, 0 for free) keeps its shape.
 */
public class CropImageView extends View {
  private static final int NONE = -1;
  private static final int MOVE = 4;
  // Corners, in the order TL, TR, BR, BL.
  private static final int TL = 0;
  private static final int TR = 1;
  private static final int BR = 2;
  private static final int BL = 3;
  /**
   * Touch tolerance around a corner and the smallest side, both in dp on screen.
   */
  private static final float HANDLE_DP = 24f;
  private static final float MIN_SIDE_DP = 32f;

  private Bitmap mBitmap;
  private final Matrix mMatrix = new Matrix();
  private final Matrix mInverse = new Matrix();
  private float mScale = 1f;
  private final RectF mCropRect = new RectF();
  private float mRatio;
  private int mDragMode = NONE;
  private float mLastX, mLastY;
  private final Paint mShadePaint = new Paint();
  private final Paint mFramePaint = new Paint();

  public CropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mShadePaint.setColor(0x99000000);
    mFramePaint.setColor(Color.WHITE);
    mFramePaint.setStyle(Paint.Style.STROKE);
    mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
  }

  public void setImageBitmap(Bitmap bitmap) {
    mBitmap = bitmap;
    setRatio(0);
  }

  /**
   * Sets the ratio and puts the largest rectangle of that ratio in the middle of the photo.
   */
  public void setRatio(float ratio) {
    mRatio = ratio;
    float w = mBitmap.getWidth();
    float h = mBitmap.getHeight();
    if (ratio > 0) {
      if (w / h > ratio) {
        w = h * ratio;
      } else {
        h = w / ratio;
      }
    }
    float left = (mBitmap.getWidth() - w) / 2;
    float top = (mBitmap.getHeight() - h) / 2;
    mCropRect.set(left, top, left + w, top + h);
    invalidate();
  }

  /**
   * The crop rectangle in bitmap pixels, inside the bitmap.
   */
  public Rect getCropRect() {
    Rect r = new Rect();
    mCropRect.round(r);
    r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    return r;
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
    canvas.drawBitmap(mBitmap, mMatrix, null);

    RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    RectF crop = new RectF();
    mMatrix.mapRect(image);
    mMatrix.mapRect(crop, mCropRect);
    // Shades the photo outside the crop rectangle.
    Path shade = new Path();
    shade.setFillType(Path.FillType.EVEN_ODD);
    shade.addRect(image, Path.Direction.CW);
    shade.addRect(crop, Path.Direction.CW);
    canvas.drawPath(shade, mShadePaint);
    canvas.drawRect(crop, mFramePaint);
    // A small square on each corner shows where to drag for resizing.
    float d = HANDLE_DP / 4 * getResources().getDisplayMetrics().density;
    float[] corners = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom,
        crop.left, crop.bottom};
    for (int i = 0; i < corners.length; i += 2) {
      canvas.drawRect(corners[i] - d, corners[i + 1] - d, corners[i] + d, corners[i + 1] + d,
          mFramePaint);
    }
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
        mDragMode = hitTest(p[0], p[1]);
        break;
      case MotionEvent.ACTION_MOVE:
        if (mDragMode == MOVE) {
          float dx = Math.max(-mCropRect.left,
              Math.min(p[0] - mLastX, mBitmap.getWidth() - mCropRect.right));
          float dy = Math.max(-mCropRect.top,
              Math.min(p[1] - mLastY, mBitmap.getHeight() - mCropRect.bottom));
          mCropRect.offset(dx, dy);
        } else if (mDragMode != NONE) {
          resize(p[0], p[1]);
        }
        invalidate();
        break;
      default:
        mDragMode = NONE;
        break;
    }
    mLastX = p[0];
    mLastY = p[1];
    return true;
  }

  private int hitTest(float x, float y) {
    float tol = HANDLE_DP * getResources().getDisplayMetrics().density / mScale;
    float[] corners = {mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.top,
        mCropRect.right, mCropRect.bottom, mCropRect.left, mCropRect.bottom};
    for (int i = 0; i < 4; i++) {
      if (Math.abs(x - corners[2 * i]) < tol && Math.abs(y - corners[2 * i + 1]) < tol) {
        return i;
      }
    }
    return mCropRect.contains(x, y) ? MOVE : NONE;
  }

  /**
   * Moves the dragged corner while the opposite one stays put, within the photo.
   */
  private void resize(float x, float y) {
    boolean left = mDragMode == TL || mDragMode == BL;
    boolean top = mDragMode == TL || mDragMode == TR;
    float fx = left ? mCropRect.right : mCropRect.left;
    float fy = top ? mCropRect.bottom : mCropRect.top;
    float maxW = left ? fx : mBitmap.getWidth() - fx;
    float maxH = top ? fy : mBitmap.getHeight() - fy;
    float min = MIN_SIDE_DP * getResources().getDisplayMetrics().density / mScale;
    float w = Math.min(Math.max(left ? fx - x : x - fx, min), maxW);
    float h = Math.min(Math.max(top ? fy - y : y - fy, min), maxH);
    if (mRatio > 0) {
      h = w / mRatio;
      if (h > maxH) {
        h = maxH;
        w = h * mRatio;
      }
    }
    mCropRect.set(left ? fx - w : fx, top ? fy - h : fy, left ? fx : fx + w, top ? fy : fy + h);
  }
}
