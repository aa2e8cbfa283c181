/*
 * Loads the photo named by the image path into a CropImageView and wires three inputs to it.
 * Cancel finishes with RESULT_CANCELED, a crop-style list click sets the view's ratio from RATIOS,
 * and confirm cuts the photo to the view's crop rectangle. The same mBitmap is both shown and
 * cropped, so the rectangle's bitmap coordinates index it directly. It is recycled in onDestroy.
 */
package com.tencent.qpik.activity.cropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.tencent.qpik.R;
import com.tencent.qpik.activity.BaseGlorifyActivity;
import com.tencent.qpik.adapter.CropStyleListAdapter;
import com.tencent.qpik.util.DataReport;
import com.tencent.qpik.util.Util;
import com.tencent.qpik.view.HorizontalListView;

/**
 * Crop editor: a movable, resizable crop rectangle over the photo, whose ratio is picked from
 * CropStyleListAdapter. Confirm passes the cropped part to dealResult().
 */
public class CropImageActivity extends BaseGlorifyActivity {
  /**
   * Width / height for each CropStyleListAdapter position; 0 is the free crop.
   */
  private static final float[] RATIOS = {0f, 1f, 4f / 3f, 3f / 4f, 16f / 9f, 9f / 16f};

  private ImageButton back;
  private ImageButton confirm;
  private HorizontalListView cropStyleList;
  private CropStyleListAdapter cropStyleListAdapter;
  private CropImageView mCropView;
  private Bitmap mBitmap;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.crop_image_layout);

    Bundle bundle = getIntent().getExtras();
    // The path is read from the intent extras only when it has not already been set.
    if (mImagePath == null) mImagePath = bundle.getString("image-path");
    mBitmap = Util.getOrResizeBitmap(mImagePath, true);
    // A photo that cannot be loaded ends the activity at once, before any view uses mBitmap.
    if (mBitmap == null) {
      finish();
      return;
    }

    mCropView = (CropImageView) findViewById(R.id.image_content);
    mCropView.setImageBitmap(mBitmap);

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
        Rect r = mCropView.getCropRect();
        // getCropRect is already rounded and intersected with the photo bounds, so these arguments
        // stay inside mBitmap as createBitmap requires.
        Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
        DataReport.cutHandle();
        dealResult(cropped, true);
      }
    });

    cropStyleList = (HorizontalListView) findViewById(R.id.crop_style_list);
    cropStyleListAdapter = new CropStyleListAdapter(this);
    cropStyleList.setAdapter(cropStyleListAdapter);
    cropStyleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        cropStyleListAdapter.setSelectId(position);
        cropStyleListAdapter.notifyDataSetChanged();
        // Choosing a style resets the rectangle to the largest centred one of that ratio. For a
        // 1000x800 photo and position 2 (4/3), 1000/800 = 1.25 is below 1.33, so the height
        // becomes 1000 / (4/3) = 750 and the top 25.
        mCropView.setRatio(RATIOS[position]);
      }
    });
  }

  @Override
  protected void onDestroy() {
    if (mBitmap != null && !mBitmap.isRecycled()) {
      mBitmap.recycle();
      mBitmap = null;
    }
    super.onDestroy();
  }
}
