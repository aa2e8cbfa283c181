/*
 * Adjusts the brightness, contrast and saturation of one image, then saves the result or returns
 * it to the app that launched the screen. Three seek bars share one listener, and only one bar is
 * visible at a time. The tab picked with the buttons, held in mCurTab, decides which adjustment
 * takes the live drag value; the other two use values committed when a drag ends. Each change asks
 * ToneLayerView for a filter Paint, and ToneSurfaceView redraws the bitmap with it; pressing the
 * image shows the unfiltered original until the finger lifts. Confirm draws the bitmap through the
 * current Paint into a new bitmap on a background job and hands it to the inherited save or
 * callback path.
 */
package com.tencent.qpik.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.tencent.qpik.R;
import com.tencent.qpik.util.DataReport;
import com.tencent.qpik.util.Util;
import com.tencent.qpik.view.ToneLayerView;
import com.tencent.qpik.view.ToneSurfaceView;

public class ToneActivity extends BaseGlorifyActivity implements SeekBar.OnSeekBarChangeListener{
	
	/**
	 * Tab codes kept in mCurTab and switched on in onProgressChanged, onStopTrackingTouch and
	 * setTabSelected.
	 */
	private static final int BRIGHT = 1;
	private static final int CONTRAST = 2;
	private static final int SATURATION = 3;
	
	private ImageView back;
	private ImageView confirm;
	
	private Button btnBright;
	private Button btnContrast;
	private Button btnSaturation;
	
	private SeekBar seekBarBright;
	private SeekBar seekBarContrast;
	private SeekBar seekBarSaturation;
	
	private Bitmap mBitmap;
	private ToneLayerView mToneLayer;
	private int mProgress;
	private int mCurTab;
	/**
	 * Filter paint from the last adjustment. It stays null until the first progress change, and
	 * until then redraws and the saved bitmap are drawn without a filter.
	 */
	private Paint mPaint = null;
	private ToneSurfaceView mImageView;
	
	/**
	 * Committed value for each adjustment, starting at 50 like the bars. Updated only when a drag
	 * ends, and fed to the layer for the two adjustments not being dragged.
	 */
	private int brightPrgsValue = 50;
	private int contrastPrgsValue = 50;
	private int saturationPrgsValue = 50;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tonelayout);
		init();
	}
	
	private void init() {
		
		mToneLayer = new ToneLayerView(this);
		
		Bundle extras = getIntent().getExtras();
		
		// The image path may already be set by the base class. Otherwise it comes from the
		// image-path extra, which then requires the intent to carry extras.
		if (mImagePath == null) {
			mImagePath = extras.getString("image-path");
		}
		mBitmap = Util.getOrResizeBitmap(mImagePath, true);
		mImageView = (ToneSurfaceView) findViewById(R.id.img_view);
		mImageView.initWithBitmap(mBitmap);
		mImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// Returning true consumes the touch so ACTION_UP is also delivered. Pressing shows
				// the original with a null paint, and releasing restores the filtered view.
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						mImageView.surfaceUpdate(null);  // 原图
					}
					break;

					case MotionEvent.ACTION_UP: {
						mImageView.surfaceUpdate(mPaint); // 效果图
					}
					break;

					default:
					break;
				}
				
				return true;
			}

		});
		
		seekBarBright = (SeekBar) findViewById(R.id.seekBar_bright);
		// Each bar starts at 50 to match the stored values. Its listener is attached after
		// setProgress, so these initial settings do not trigger a redraw.
		seekBarBright.setProgress(50);
		seekBarBright.setOnSeekBarChangeListener(this);
		
        seekBarContrast = (SeekBar) findViewById(R.id.seekBar_contrast);
        seekBarContrast.setProgress(50);
        seekBarContrast.setOnSeekBarChangeListener(this);
        
        seekBarSaturation = (SeekBar) findViewById(R.id.seekBar_saturation);
        seekBarSaturation.setProgress(50);
        seekBarSaturation.setOnSeekBarChangeListener(this);
        
        btnBright = (Button) findViewById(R.id.button_brightness);
        btnBright.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Puts the bar back to its committed value, then makes it the current tab and the
				// only visible bar.
				seekBarBright.setProgress(brightPrgsValue);
				mCurTab = BRIGHT;
				setTabSelected(mCurTab);
			}
		});
        
        btnContrast = (Button) findViewById(R.id.button_contrast);
        btnContrast.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				seekBarContrast.setProgress(contrastPrgsValue);
				mCurTab = CONTRAST;
				setTabSelected(mCurTab);
			}
		});
        
        btnSaturation = (Button) findViewById(R.id.button_saturation);
        btnSaturation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				seekBarSaturation.setProgress(saturationPrgsValue);
				mCurTab = SATURATION;
				setTabSelected(mCurTab);
			}
		});

        
		back = (ImageView) findViewById(R.id.discard);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Discarding reports RESULT_CANCELED to the caller and closes without saving.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		confirm = (ImageView) findViewById(R.id.save);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The filtered bitmap is built in a background job, with mHandler passed along. It
				// is a new ARGB_8888 bitmap the size of the source, drawn at identity scale
				// through mPaint so the current adjustments are baked into its pixels.
				Util.startBackgroundJob(ToneActivity.this, null, null,
		                new Runnable() {
		            public void run() {
		               
		            	Bitmap bitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		            	Canvas canvas = new Canvas(bitmap);
		            	Matrix matrix = new Matrix();
		            	matrix.setScale(1f, 1f);
		            	canvas.drawBitmap(mBitmap, matrix, mPaint);
		                if(bitmap != null) {
		                	// When another app launched this screen the bitmap goes back to it;
		                	// otherwise it is saved. In both cases the colour adjustment is
		                	// reported.
		                	if (isInvokedByOtherApp) {
		                        callbackInvokingApp(bitmap);
		                    } else {
		                    	saveOutput(bitmap, true);
		                    }
		                	DataReport.colorOptHandle();
		                }
		            }
				}, mHandler);
			}
		});
		
		// Brightness is the starting tab, so its bar is the one shown first.
		mCurTab = BRIGHT;
		setTabSelected(mCurTab);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The live value goes to the current adjustment and the stored values to the other two.
		// For example, dragging contrast to 70 with defaults gives brightness 50, contrast 70,
		// saturation 50. All three are set on every change before a fresh paint is taken and
		// drawn.
		mProgress = progress;
		switch(mCurTab) {
		case BRIGHT:
			mToneLayer.setBrightness(mProgress);
			mToneLayer.setContrast(contrastPrgsValue);
			mToneLayer.setSaturation(saturationPrgsValue);
			break;
		case CONTRAST:
			mToneLayer.setContrast(mProgress);
			mToneLayer.setBrightness(brightPrgsValue);
			mToneLayer.setSaturation(saturationPrgsValue);
			break;
		case SATURATION:
			mToneLayer.setSaturation(mProgress);
			mToneLayer.setContrast(contrastPrgsValue);
			mToneLayer.setBrightness(brightPrgsValue);
			break;
		}
		
		mPaint = mToneLayer.getFilterPaint();
		mImageView.surfaceUpdate(mPaint);
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Commits the final value for the current tab so later drags on other bars reuse it, then
		// redraws with a fresh paint.
		mProgress = seekBar.getProgress();
		switch(mCurTab) {
		case BRIGHT:
			brightPrgsValue = mProgress;
			break;
		case CONTRAST:
			contrastPrgsValue = mProgress;
			break;
		case SATURATION:
			saturationPrgsValue = mProgress;
			break;
		}
		
		mPaint = mToneLayer.getFilterPaint();
		mImageView.surfaceUpdate(mPaint);
	}
	
	/**
	 * Gives the chosen button the selected background and white text, gives the others the
	 * unselected background and text colour, and shows only that tab's bar. An unknown tab changes
	 * nothing.
	 */
	private void setTabSelected(int tab) {
		switch(tab) {
		case BRIGHT:
			btnBright.setBackgroundResource(R.drawable.crop_toolbar_bg);
			btnContrast.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			btnSaturation.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			btnBright.setTextColor(Color.WHITE);
			btnContrast.setTextColor(0xff798089);
			btnSaturation.setTextColor(0xff798089);
			seekBarBright.setVisibility(View.VISIBLE);
			seekBarContrast.setVisibility(View.INVISIBLE);
			seekBarSaturation.setVisibility(View.INVISIBLE);
			break;
		case CONTRAST:
			btnBright.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			btnContrast.setBackgroundResource(R.drawable.crop_toolbar_bg);
			btnSaturation.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			btnBright.setTextColor(0xff798089);
			btnContrast.setTextColor(Color.WHITE);
			btnSaturation.setTextColor(0xff798089);
			seekBarBright.setVisibility(View.INVISIBLE);
			seekBarContrast.setVisibility(View.VISIBLE);
			seekBarSaturation.setVisibility(View.INVISIBLE);
			break;
		case SATURATION:
			btnBright.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			btnContrast.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			btnSaturation.setBackgroundResource(R.drawable.crop_toolbar_bg);
			btnBright.setTextColor(0xff798089);
			btnContrast.setTextColor(0xff798089);
			btnSaturation.setTextColor(Color.WHITE);
			seekBarBright.setVisibility(View.INVISIBLE);
			seekBarContrast.setVisibility(View.INVISIBLE);
			seekBarSaturation.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Frees the source bitmap's pixels when the screen is destroyed, skipping a bitmap that is
		// absent or already recycled.
		if(mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}
}
