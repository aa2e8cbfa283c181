/*
 * Full-screen editor that loads one image, fits it into the space above the bottom bar, and hosts
 * a TextBubbles view for placing plain text or speech bubbles on it. onCreate must run in a fixed
 * order: it measures the edit region, then fits the bitmap size into it, then builds TextBubbles
 * with that fitted size. A horizontal style list, backed by TextBubbleListAdapter, turns each
 * tapped position into an addDialog call with the same style number. Save hands the bitmap from
 * forSaveAndShare to dealResult at most once, guarded by mSaving; discard returns RESULT_CANCELED.
 * A toast warns when external storage is missing or nearly full.
 */
package com.tencent.qpik.activity.textimage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.qpik.R;
import com.tencent.qpik.activity.BaseGlorifyActivity;
import com.tencent.qpik.adapter.TextBubbleListAdapter;
import com.tencent.qpik.util.DataReport;
import com.tencent.qpik.util.Util;
import com.tencent.qpik.view.HorizontalListView;

public class TextImageActivity extends BaseGlorifyActivity {
  private static final String TAG = "TextImage";
  private TextBubbles mTextBubbles;
  private TextBubbleListAdapter textBubbleListAdapter;
  /**
   * Container that receives the TextBubbles view, centered in it by the layout rule set in
   * initTextBubblesView.
   */
  public RelativeLayout placeHolder;
  public HorizontalListView textBubbleLv;
  /**
   * surfaceView sizes are the bitmap scaled to fit inside the editReg sizes; both pairs are in
   * pixels and are filled in onCreate before any view uses them.
   */
  public int surfaceViewW, surfaceViewH, editRegW, editRegH;
  public Bitmap mBitmap;
  public RelativeLayout btmBar;
  public FrameLayout btmBg;
  /**
   * Each style value equals its position in TextBubbleListAdapter, so a tapped list position can
   * be passed to addDialog as is.
   */
  public static final int STYLE_PURE_TEXT = 0;
  public static final int STYLE_BUBBLE_1 = 1;
  public static final int STYLE_BUBBLE_2 = 2;
  public static final int STYLE_BUBBLE_3 = 3;
  public static final int STYLE_BUBBLE_4 = 4;
  public static final int STYLE_BUBBLE_5 = 5;
  public static final int STYLE_BUBBLE_6 = 6;
  public static final int STYLE_BUBBLE_7 = 7;
  public static final int STYLE_BUBBLE_8 = 8;
  public static final int STYLE_BUBBLE_9 = 9;

  /**
   * Negative sentinels returned by calculatePicturesRemaining, kept apart from real counts, which
   * are zero or more.
   */
  public static final int NO_STORAGE_ERROR = -1;
  public static final int CANNOT_STAT_ERROR = -2;

  /**
   * Set on the first save tap and not cleared in this class, so later taps do not call dealResult
   * again.
   */
  boolean mSaving;

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.text_image_layout);
    placeHolder = (RelativeLayout) findViewById(R.id.place_holder);

    textBubbleLv = (HorizontalListView) findViewById(R.id.text_bubble_list);

    textBubbleListAdapter = new TextBubbleListAdapter(TextImageActivity.this);
    // Pure text shows as chosen before the user picks anything.
    textBubbleListAdapter.setSelectId(STYLE_PURE_TEXT);
    textBubbleLv.setAdapter(textBubbleListAdapter);

    btmBg = (FrameLayout) findViewById(R.id.btm_bg);
    btmBar = (RelativeLayout) findViewById(R.id.btm_bar);

    showStorageToast(this);
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      // A path already set is kept; the "image-path" extra is read only when none is present.
      if (mImagePath == null) {
        mImagePath = extras.getString("image-path");
      }
      mBitmap = Util.getOrResizeBitmap(mImagePath, true);
    }
    // Without a bitmap there is nothing to size or draw, so the activity closes before any
    // listener is attached.
    if (mBitmap == null) {
      Log.d(TAG, "finish!!!");
      finish();
    } else {
      // The edit region must be known before the surface size, and the surface size before
      // initTextBubblesView, which sizes its layout params from surfaceViewW and surfaceViewH.
      initEditRegionSize();
      initSurfaceViewSize(mBitmap.getWidth(), mBitmap.getHeight());
      initTextBubblesView();
      placeHolder.addView(mTextBubbles);
      // bringToFront moves the input bar to the top of its parent's drawing order, so the bubbles
      // drawn later do not cover it.
      mTextBubbles.inputBar.bringToFront();
      // The placeholder takes focus and the text field gives it up, so the text field does not
      // hold focus when the screen opens.
      placeHolder.setFocusable(true);
      placeHolder.setFocusableInTouchMode(true);
      mTextBubbles.content.clearFocus();
      placeHolder.requestFocus();
      mTextBubbles.reDraw();

      findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          setResult(RESULT_CANCELED);
          finish();
        }
      });

      findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          DataReport.textOptHandle();
          onSaveClicked(mTextBubbles.forSaveAndShare());
        }
      });

      textBubbleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          int surW = mBitmap.getWidth();
          int surH = mBitmap.getHeight();
          // Marks the tapped thumbnail; notifyDataSetChanged makes the list rebind so the old
          // marker disappears and the new one shows.
          textBubbleListAdapter.setSelectId(position);
          textBubbleListAdapter.notifyDataSetChanged();
          // The adapter has ten items, positions 0 to 9, and each matches exactly one case; any
          // other value would add nothing.
          switch (position) {
            case STYLE_PURE_TEXT: {
              mTextBubbles.addDialog(STYLE_PURE_TEXT);
              break;
            }
            case STYLE_BUBBLE_1: {
              mTextBubbles.addDialog(STYLE_BUBBLE_1);
              break;
            }
            case STYLE_BUBBLE_2: {
              mTextBubbles.addDialog(STYLE_BUBBLE_2);
              break;
            }
            case STYLE_BUBBLE_3: {
              mTextBubbles.addDialog(STYLE_BUBBLE_3);
              break;
            }
            case STYLE_BUBBLE_4: {
              mTextBubbles.addDialog(STYLE_BUBBLE_4);
              break;
            }
            case STYLE_BUBBLE_5: {
              mTextBubbles.addDialog(STYLE_BUBBLE_5);
              break;
            }
            case STYLE_BUBBLE_6: {
              mTextBubbles.addDialog(STYLE_BUBBLE_6);
              break;
            }
            case STYLE_BUBBLE_7: {
              mTextBubbles.addDialog(STYLE_BUBBLE_7);
              break;
            }
            case STYLE_BUBBLE_8: {
              mTextBubbles.addDialog(STYLE_BUBBLE_8);
              break;
            }
            case STYLE_BUBBLE_9: {
              mTextBubbles.addDialog(STYLE_BUBBLE_9);
              break;
            }
          }
        }
      });
    }
  }

  /**
   * Fits the bitmap into the edit region with its aspect ratio kept, using the smaller of the two
   * scale factors. For example, a 720 by 1000 region and a 1440 by 1000 image give scaleXY 0.5 and
   * scaleYX 0.72, so the surface is 720 by 500.
   */
  private void initSurfaceViewSize(int width, int height) {
    float scaleXY = (float) editRegW / (float) width;
    float scaleYX = (float) editRegH / (float) height;
    if (scaleXY <= scaleYX) {
      surfaceViewW = editRegW;
      surfaceViewH = (int) (height * scaleXY);
    } else {
      surfaceViewW = (int) (width * scaleYX);
      surfaceViewH = editRegH;
    }
  }

  private void initEditRegionSize() {
    WindowManager windowManager = getWindowManager();
    Display display = windowManager.getDefaultDisplay();
    Resources res = getResources();
    int topMargin = res.getDimensionPixelSize(R.dimen.crop_image_top_margin);
    // The full display width is used, while the height loses the bottom bar background and the
    // style button row.
    editRegW = display.getWidth();
    editRegH = display.getHeight() -
        res.getDimensionPixelSize(R.dimen.crop_image_btm_bar_bg_height) -
        res.getDimensionPixelSize(R.dimen.crop_image_style_btn_size);
  }

  private void onSaveClicked(Bitmap bitmap) {
    if (!mSaving) {
      mSaving = true;
      // The flag is set before dealResult runs, so a second tap during the save is ignored.
      dealResult(bitmap, true);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Recycling releases the bitmap's pixel memory now instead of waiting for garbage collection;
    // the check avoids recycling twice.
    if (mBitmap != null && !mBitmap.isRecycled()) {
      mBitmap.recycle();
      mBitmap = null;
    }
  }

  private void initTextBubblesView() {
    // The view is built only once, with the fitted surface size and centered in its parent; later
    // calls reuse it.
    if (mTextBubbles == null) {
      mTextBubbles = new TextBubbles(this);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(surfaceViewW, surfaceViewH);
      lp.addRule(RelativeLayout.CENTER_IN_PARENT);
      mTextBubbles.setLayoutParams(lp);
    }
    if (mTextBubbles != null) {
      ViewGroup vParent = (ViewGroup) mTextBubbles.getParent();
      // A view that already has a parent cannot be added to another, so the old parent is emptied
      // before onCreate adds it to placeHolder.
      if (vParent != null && vParent.getChildCount() != 0) {
        vParent.removeAllViews();
      }
      mTextBubbles.init();
    }
  }

  public static void showStorageToast(Activity activity) {
    showStorageToast(activity, calculatePicturesRemaining());
  }

  public static void showStorageToast(Activity activity, int remaining) {
    String noStorageText = null;
    // Only NO_STORAGE_ERROR checks the storage state, to tell a card still being checked from a
    // missing one.
    if (remaining == NO_STORAGE_ERROR) {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_CHECKING.equals(state)) {
        noStorageText = activity.getString(R.string.preparing_card);
      } else {
        noStorageText = activity.getString(R.string.no_storage_card);
      }
    } else if (remaining < 1) {
      noStorageText = activity.getString(R.string.not_enough_space);
    }
    if (noStorageText != null) {
      Toast.makeText(activity, noStorageText, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Free bytes on external storage divided by 400000, truncated. For example, 1000 free blocks of
   * 4096 bytes give 4096000 / 400000 = 10.24, so the result is 10. Storage that is not mounted gives
   * NO_STORAGE_ERROR, and any exception CANNOT_STAT_ERROR.
   */
  public static int calculatePicturesRemaining() {
    try {
      if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        return NO_STORAGE_ERROR;
      }
      String storageDirectory = Environment.getExternalStorageDirectory().toString();
      StatFs stat = new StatFs(storageDirectory);
      // The multiplication is done in float so a large block count times the block size cannot
      // overflow int.
      float remaining = ((float) stat.getAvailableBlocks() * (float) stat.getBlockSize()) / 400000F;
      return (int) remaining;
    } catch (Exception ex) {
      return CANNOT_STAT_ERROR;
    }
  }
}
