/*
 * Sets up the doodle screen. It decodes the photo, hands it to the DoodleView, and wires up the
 * cancel, confirm and colour swatch buttons. Swatch clicks go through setColorSelected, which
 * keeps the highlighted swatch and the view's pen colour in step. Confirm reports the action and
 * passes the view's copy of the photo, with the strokes drawn on it, to dealResult. The decoded
 * photo belongs to this activity and is recycled in onDestroy.
 */
package com.tencent.qpik.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.tencent.qpik.R;
import com.tencent.qpik.util.DataReport;
import com.tencent.qpik.util.Util;

/**
 * Doodle editor: freehand strokes over the photo in one of a few colours. Confirm draws the
 * strokes onto a copy of the photo at its own resolution and passes it to dealResult().
 */
public class DoodleActivity extends BaseGlorifyActivity {
	/**
	 * Colour swatches and their colours, in the same order.
	 */
	private static final int[] COLOR_IDS = {R.id.doodle_red, R.id.doodle_yellow,
		R.id.doodle_green, R.id.doodle_blue, R.id.doodle_white};
	/**
	 * Paired with COLOR_IDS by index, so both arrays must stay the same length; the setup loop and
	 * setColorSelected read COLORS[i] for the swatch COLOR_IDS[i].
	 */
	private static final int[] COLORS = {0xffff0000, 0xffffff00, 0xff00ff00, 0xff0000ff,
		0xffffffff};

	private ImageButton back;
	private ImageButton confirm;
	private DoodleView mDoodleView;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doodle_layout);

		Bundle bundle = getIntent().getExtras();
		// A path already held in mImagePath takes precedence over the intent extra.
		if (mImagePath == null) mImagePath = bundle.getString("image-path");
		mBitmap = Util.getOrResizeBitmap(mImagePath, true);
		// getOrResizeBitmap gives null for a missing or undecodable file or when memory runs out,
		// so the screen closes before any view is touched.
		if (mBitmap == null) {
			finish();
			return;
		}

		mDoodleView = (DoodleView) findViewById(R.id.image_content);
		mDoodleView.setImageBitmap(mBitmap);

		back = (ImageButton) findViewById(R.id.cancel);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		confirm = (ImageButton) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataReport.doodleOptHandle();
				dealResult(mDoodleView.getDoodledBitmap(), true);
			}
		});

		View.OnClickListener colorListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColorSelected(v.getId());
			}
		};
		for (int i = 0; i < COLOR_IDS.length; i++) {
			View swatch = findViewById(COLOR_IDS[i]);
			swatch.setBackgroundColor(COLORS[i]);
			swatch.setOnClickListener(colorListener);
		}
		// Selecting the first swatch at start makes the highlight and the pen colour agree before
		// the first stroke.
		setColorSelected(COLOR_IDS[0]);
	}

	/**
	 * The chosen swatch is shown opaque and the others faded.
	 */
	private void setColorSelected(int id) {
		for (int i = 0; i < COLOR_IDS.length; i++) {
			View swatch = findViewById(COLOR_IDS[i]);
			if (COLOR_IDS[i] == id) {
				swatch.getBackground().setAlpha(255);
				mDoodleView.setColor(COLORS[i]);
			} else {
				// An alpha of 77 out of 255 is about 30% opacity, which marks the swatches that
				// are not chosen.
				swatch.getBackground().setAlpha(77);
			}
			swatch.invalidate();
		}
	}

	@Override
	protected void onDestroy() {
		// The confirmed result is a copy made by getDoodledBitmap, so recycling the photo here
		// leaves that result untouched.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}
}
