/*
 * Shows one bitmap scaled to fit and centred on a SurfaceView, then redraws it with a
 * caller-supplied Paint. initWithBitmap must run first: it stores the bitmap and registers the
 * callback, so surfaceCreated, which computes the fit matrix, only fires once a bitmap exists.
 * surfaceUpdate reuses that matrix and skips drawing while no canvas is available.
 */
package com.tencent.qpik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.tencent.qpik.activity.ToneActivity;
import com.tencent.qpik.util.Util;

public class ToneSurfaceView extends SurfaceView implements SurfaceHolder.Callback {	

	private ToneActivity mContext;
	private Matrix mMatrix = new Matrix();
	private Bitmap mBitmap;
	
	public ToneSurfaceView(Context context) {
		super(context);
		// The context must be a ToneActivity or this cast throws.
		mContext = (ToneActivity)context;
	}
	
	public ToneSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (ToneActivity)context;
	}
	
	public void initWithBitmap(Bitmap bitmap){
		mBitmap = bitmap;
		getHolder().addCallback(this);
	}
	
	/**
	 * Before surfaceCreated has run, mMatrix is still the identity, so the bitmap draws unscaled
	 * at the origin.
	 */
	public void surfaceUpdate(Paint filterPaint)
	{
		SurfaceHolder mHolder = getHolder();
		
		Canvas canvas = mHolder.lockCanvas(null);
	
		if (canvas != null) {
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(mBitmap, mMatrix, filterPaint);
			mHolder.unlockCanvasAndPost(canvas);
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		
		WindowManager mWindowManager = mContext.getWindowManager(); 
		Display currentDisplay = mWindowManager.getDefaultDisplay();       
		float dw = currentDisplay.getWidth();       
		// Suppose dip2px returns 330 on a 1080×1920 display, so dh = 1590. A 2000×1000 bitmap then
		// gets ratio = min(0.54, 1.59) = 0.54 and is scaled to 1080×540. That gives wx = 0 and wy
		// = 795 − 270 = 525, centring it in the area above the toolbar.
		float dh = currentDisplay.getHeight() - Util.dip2px(mContext, 110.0f);  //工具栏高度
		
		final float ratio = Math.min( dw / mBitmap.getWidth(), dh / mBitmap.getHeight() );
		
		
		mMatrix.setScale(ratio, ratio);

		float wx = dw / 2 - ( mBitmap.getWidth() * ratio / 2 );
		float wy = dh / 2 - ( mBitmap.getHeight() * ratio / 2 );
		
		mMatrix.postTranslate(wx, wy);
		
		
		Canvas canvas = holder.lockCanvas(null);
		if (canvas != null) {
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(mBitmap, mMatrix, null);
			holder.unlockCanvasAndPost(canvas);
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	


}
