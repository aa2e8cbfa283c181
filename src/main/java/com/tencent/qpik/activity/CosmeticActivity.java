/*
 * Applies a whitening and skin-smoothing filter to one photo and returns the result. The photo
 * comes from the inherited mImagePath or, when that is unset, from the "image-path" intent extra.
 * The untouched original is kept, and each filter pass runs PicBeauty.Beauty on a fresh mutable
 * copy using the current radius and alpha. A single seek bar serves both tabs: mCurTab decides
 * whether a release updates alpha or radius. Holding a finger on the image shows the original;
 * confirm hands the filtered copy to dealResult.
 */
package com.tencent.qpik.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.tencent.qpik.R;
import com.tencent.qpik.util.DataReport;
import com.tencent.qpik.util.PicBeauty;
import com.tencent.qpik.util.Util;

public class CosmeticActivity extends BaseGlorifyActivity {
	private SeekBar seekBar;
	private Bitmap original;
	private Bitmap bitmap;
	private ImageButton back;
	private ImageButton confirm;
	private float alpha;// 美白因子
	private float radius;// 磨皮因子
	private float brightness;
	private int mCurTab;
	private Button buttonWhitening;
	private Button buttonBuffing;

	private ImageView imageView;
	private static final int TAB_WHITENING = 0;
	private static final int TAB_BUFFING = 1;

	public void onCreate(Bundle savedInstanceState) { // 数据添充
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cosmeticlayout);
		Bundle extras = getIntent().getExtras();
		// The extra is read only when the base class has not already set a path.
		if (mImagePath == null) {
			mImagePath = extras.getString("image-path");
		}
		original = Util.getOrResizeBitmap(mImagePath, true);
		buttonWhitening = (Button) findViewById(R.id.button_whitening);
		buttonBuffing = (Button) findViewById(R.id.button_buffing);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setImageBitmap(original);
		// 把使用照片默认为原来的，之后改变与使用新的照片
		alpha = 0.5555556f;
		radius = 20.5f;

		// The filter works on a copy so the original stays intact for the press-to-compare view
		// and for later passes.
		bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
		PicBeauty.Beauty(bitmap, radius, alpha);
		imageView.setImageBitmap(bitmap);
		mCurTab = TAB_WHITENING;
		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						imageView.setImageBitmap(original);
						break;

					}
					case MotionEvent.ACTION_UP: {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}

						break;
					}
					default:
						break;
				}
				// Returning true consumes ACTION_DOWN, so this listener also receives the
				// ACTION_UP that restores the filtered image.
				return true;
			}
		});
		back = (ImageButton) findViewById(R.id.cancel);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		confirm = (ImageButton) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//上报数据
				DataReport.faceOptHandle();
				dealResult(bitmap, true);

			}
		});
		buttonWhitening.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setWhiteningTab();
			}
		});
		buttonBuffing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setBuffingTab();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mCurTab == TAB_WHITENING) {
					// Work is done only when the slider is released, so a drag triggers one full
					// pass and not one per step.
					alpha = seekBar.getProgress() / 90f;
				} else {
					radius = seekBar.getProgress() / 100.0f * 41.0f;
				}
				// The previous result is recycled and the filter is rebuilt from the original, so
				// the effects never stack.
				if (bitmap != null)
					bitmap.recycle();
				bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
				PicBeauty.Beauty(bitmap, radius, alpha);
				imageView.setImageBitmap(bitmap);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
		// Fixes the starting tab and moves the slider to match alpha: 0.5555556 × 90 gives
		// progress 50.
		setWhiteningTab();
	}

	private void setBuffingTab() {
		// This inverts the radius mapping used on release: 20.5 × 100 / 41 = 50. The int cast
		// truncates any fraction.
		float radiusPercent = radius * 100.0f / 41.0f;
		int radiusPercentInt = (int) radiusPercent;
		seekBar.setProgress(radiusPercentInt);
		mCurTab = TAB_BUFFING;
		setTabSelected(mCurTab);
	}

	private void setWhiteningTab() {
		// This inverts alpha = progress / 90, so the slider shows where the stored alpha sits.
		float alphaPercent = alpha * 90.0f;
		int alphaPercentInt = (int) alphaPercent;
		seekBar.setProgress(alphaPercentInt);
		mCurTab = TAB_WHITENING;
		setTabSelected(mCurTab);
	}

	private void setTabSelected(int tab) {
		if (tab == TAB_BUFFING) {
			buttonBuffing.setBackgroundResource(R.drawable.crop_toolbar_bg);
			buttonWhitening.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			buttonBuffing.setTextColor(Color.WHITE);
			// 0xFF798089 is the opaque text colour given to whichever tab is not selected.
			buttonWhitening.setTextColor(0xFF798089);
		} else {
			buttonBuffing.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			buttonWhitening.setBackgroundResource(R.drawable.crop_toolbar_bg);
			buttonBuffing.setTextColor(0xFF798089);
			buttonWhitening.setTextColor(Color.WHITE);
		}
	}

	protected void onDestroy() {
		if (bitmap != null)
			bitmap.recycle();
		// The original is recycled only if it is still live, and the field is cleared so it is not
		// reused.
		if (original != null && !original.isRecycled()) {
			original.recycle();
			original = null;
		}

		super.onDestroy();

	}
}
