/*
 * Sets up the rotate screen. It decodes the photo and shows it, wires cancel and confirm, and
 * routes the four transform buttons to this activity's onClick. Each transform click appends a
 * rotation or flip to mMatrix and rebuilds mAlteredBitmap from the untouched mBitmap. Confirm
 * reports the action and hands mAlteredBitmap to dealResult. The original photo is recycled in
 * onDestroy.
 */
package com.tencent.qpik.activity.rotateimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tencent.qpik.R;
import com.tencent.qpik.activity.BaseGlorifyActivity;
import com.tencent.qpik.util.DataReport;
import com.tencent.qpik.util.Util;

/**
 * Rotate editor: turns the photo left or right by 90 degrees and flips it. Every step is added
 * to one matrix, which is applied to the untouched photo for the preview and for the result.
 */
public class RotateImageActivity extends BaseGlorifyActivity implements View.OnClickListener {
  private ImageButton back;
  private ImageButton confirm;
  private ImageView mainImage;
  private Bitmap mBitmap;
  /**
   * What is shown and saved; the same object as mBitmap until the first step.
   */
  private Bitmap mAlteredBitmap;
  private final Matrix mMatrix = new Matrix();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rotate_image_layout);

    Bundle bundle = getIntent().getExtras();
    if (mImagePath == null) mImagePath = bundle.getString("image-path");
    mBitmap = Util.getOrResizeBitmap(mImagePath, true);
    if (mBitmap == null) {
      finish();
      return;
    }
    // With no transform applied, confirming passes the decoded photo itself.
    mAlteredBitmap = mBitmap;

    mainImage = (ImageView) findViewById(R.id.image_content);
    mainImage.setImageBitmap(mBitmap);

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
        DataReport.rotateHandle();
        dealResult(mAlteredBitmap, true);
      }
    });

    findViewById(R.id.rotate_left).setOnClickListener(this);
    findViewById(R.id.rotate_right).setOnClickListener(this);
    findViewById(R.id.flip_horizontal).setOnClickListener(this);
    findViewById(R.id.flip_vertical).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rotate_left:
        // postRotate applies the step after the earlier ones. For example, rotate right and then
        // flip horizontally mirrors the already turned picture. createBitmap shifts the
        // transformed bounds back to the origin, so turning about the origin is enough.
        mMatrix.postRotate(-90);
        break;
      case R.id.rotate_right:
        mMatrix.postRotate(90);
        break;
      case R.id.flip_horizontal:
        mMatrix.postScale(-1, 1);
        break;
      case R.id.flip_vertical:
        mMatrix.postScale(1, -1);
        break;
    }
    Bitmap old = mAlteredBitmap;
    // Rebuilding from the original each time keeps filtering from adding up over many clicks.
    // After four right turns the matrix is a full 360 degrees.
    mAlteredBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
        mMatrix, true);
    mainImage.setImageBitmap(mAlteredBitmap);
    // The original photo is never recycled here, because onDestroy releases it. The bitmap now on
    // screen is not recycled either, in case createBitmap returned the same object.
    if (old != mBitmap && old != mAlteredBitmap) {
      old.recycle();
    }
  }

  @Override
  protected void onDestroy() {
    // The isRecycled check keeps the photo from being recycled twice.
    if (mBitmap != null && !mBitmap.isRecycled()) {
      mBitmap.recycle();
      mBitmap = null;
    }
    super.onDestroy();
  }
}
