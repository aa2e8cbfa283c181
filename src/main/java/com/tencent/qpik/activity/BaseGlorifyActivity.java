/*
 * Base class for the image-editing screens. It detects whether another app supplied the image,
 * either by an ACTION_VIEW content URI or by the input-path extra, or whether the Qzone flag is
 * set. In either of those cases it works out an output path and initializes the shared engines,
 * bitmap manager and XML parsers. Subclasses must call super.onCreate before reading mImagePath.
 * They finish through dealResult, which, on a background job, either writes the bitmap to
 * mOutputImagePath and returns that path to the caller, or saves it over the original file held by
 * AppBmpMgr.
 */
package com.tencent.qpik.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.tencent.qpik.R;
import com.tencent.qpik.engine.RenrenManager;
import com.tencent.qpik.engine.WeiboManager;
import com.tencent.qpik.engine.WnsEngineManager;
import com.tencent.qpik.util.AppBmpMgr;
import com.tencent.qpik.util.ConcateAttributeParser;
import com.tencent.qpik.util.DataReport;
import com.tencent.qpik.util.FrameAttributeParser;
import com.tencent.qpik.util.Util;

import java.io.File;

public class BaseGlorifyActivity extends MonitoredActivity {

  /**
   * Created on the UI thread; passed to Util.startBackgroundJob by dealResult.
   */
  protected final Handler mHandler = new Handler();

  protected String mImagePath;
  /**
   * True only when an input path came from the intent; a Qzone launch leaves it false, so
   * dealResult then goes through saveOutput.
   */
  protected boolean isInvokedByOtherApp = false;
  protected boolean isInvokedByQzone = false;
  protected String mOutputImagePath;

  public static final String SPECIFIED_INPUT_DATA_FLAG = "specified_input_image_path";
  public static final String SPECIFIED_OUTPUT_DATA_FLAG = "specified_output_image_path";

  private WnsEngineManager wnsEngineMgr;
  private RenrenManager renrenMgr;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mImagePath = getOutSourcePicPath();
    isInvokedByQzone = getIntent().getBooleanExtra("qzone_call", false);

    // A non-null path means another app supplied the image, so the result goes to the caller's
    // output path or to a new file beside the input.
    if (mImagePath != null) {
      mOutputImagePath = getOutDestPicPath();
      isInvokedByOtherApp = true;
      Util.DisplayInfo("InvokedByOtherApp. Image path is: " + mImagePath);
      initWhileCalledFromOutside();
    }
    else if (isInvokedByQzone)
    {
      String path_from_qzone = getIntent().getStringExtra("image_path");
      mOutputImagePath = Util.getSavePathName(this, path_from_qzone, false);
      initWhileCalledFromOutside();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (wnsEngineMgr != null) {
      wnsEngineMgr.stop();
    }
  }

  /**
   * For ACTION_VIEW, resolves the URI to a file path and accepts it only if Util.getBmpSize can
   * read it and the extension is png, jpg, jpeg, bmp or gif in all-lower or all-upper case ("Jpg"
   * is rejected). On any rejection or exception it shows a toast, calls finish() and returns null.
   * For other actions it returns the input-path extra, which may be null.
   */
  private String getOutSourcePicPath() {
    String tmpPhotoPath = null;
    String strRet = null;

    Intent data = getIntent();
    String action = data.getAction();
    Util.DisplayInfo("InvokedByOtherApp action is : " + action);

    if (Intent.ACTION_VIEW.equals(action)) {
      try {
        Cursor cursor = null;
        Uri picUri = data.getData();
        ContentResolver resovler = getContentResolver();
        cursor = resovler.query(picUri,
                                new String[] {
                                  MediaStore.Images.Media.DATA
                                },
                                null, null, null);
        if (null != cursor) {
          try {
            int dataColumnIndex = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            tmpPhotoPath = cursor.getString(dataColumnIndex);
          }
          finally {
            cursor.close();
          }
        }
        else {
          // No cursor from the resolver, for example for a plain file URI, falls back to the URI's
          // own path.
          tmpPhotoPath = picUri.getPath();
        }
        if (tmpPhotoPath == null || Util.getBmpSize(tmpPhotoPath) == null) {
          Toast.makeText(this, getResources().getString(R.string.not_find_picture),
                         Toast.LENGTH_LONG).show();
          finish();
        }
        else {
          String ext = Util.getExtensionName(tmpPhotoPath);
          if (ext.equals("png") || ext.equals("PNG") || ext.equals("jpg") || ext.equals("JPG")
              || ext.equals("bmp") || ext.equals("BMP") || ext.equals("jpeg")
              || ext.equals("JPEG") || ext.equals("gif") || ext.equals("GIF")) {
            strRet = tmpPhotoPath;
          }
          else {
            Toast.makeText(this, getResources().getString(R.string.not_find_picture),
                           Toast.LENGTH_LONG).show();
            finish();
          }
        }
      }
      catch (Exception e) {
        Log.e(getClass().getName(), e.toString());
        Toast.makeText(this, getResources().getString(R.string.not_find_picture),
                       Toast.LENGTH_LONG).show();
        finish();
      }
      return strRet;
    }
    else {
      String strImagePath = getIntent().getStringExtra(SPECIFIED_INPUT_DATA_FLAG);
      return strImagePath;
    }
  }

  /**
   * Sets up the singletons that the normal app launch would otherwise prepare; run only when the
   * activity is started from outside.
   */
  private void initWhileCalledFromOutside() {
      wnsEngineMgr = WnsEngineManager.getInstance();
      wnsEngineMgr.init(getApplicationContext());

      renrenMgr = RenrenManager.getInstance();
      renrenMgr.init(this);
      WeiboManager.getInstance().init(this);

      DataReport.initDataReport();

      AppBmpMgr.getInstance().init();
      AppBmpMgr.getInstance().resetCache();
      FrameAttributeParser.getXmlParser(this);
      ConcateAttributeParser.getXmlParser(this);
  }

  /**
   * The job is chosen when it runs, from isInvokedByOtherApp; both branches call finish().
   */
  protected void dealResult(final Bitmap bitmap, final boolean forCache) {
    Runnable job = new Runnable() {
      public void run() {
        if (isInvokedByOtherApp) {
          callbackInvokingApp(bitmap);
        }
        else {
          saveOutput(bitmap, forCache);
        }
      }
    };
    Util.startBackgroundJob(this, null, null, job, mHandler);
  }

  /**
   * Overwrites the file AppBmpMgr recorded as the origin, sets RESULT_OK, and recycles the bitmap,
   * so callers must not use it after this.
   */
  protected void saveOutput(final Bitmap glorifiedBitmap, final boolean forCache) {
    String fileName = AppBmpMgr.getInstance().getOriginFilePath();
    
    Util.saveOutput(this, fileName, glorifiedBitmap, forCache);
    
    setResult(RESULT_OK);

    if (null != glorifiedBitmap && !glorifiedBitmap.isRecycled())
    {
      glorifiedBitmap.recycle();
    }

    finish();
  }

  /**
   * Returns the written file's path to the caller under SPECIFIED_OUTPUT_DATA_FLAG; the bitmap is
   * not recycled here.
   */
  protected void callbackInvokingApp(final Bitmap glorifiedBitmap) {
    Util.saveImageToSpecifiedPath(this, mOutputImagePath, glorifiedBitmap);

    Intent intentBack = new Intent();
    intentBack.putExtra(SPECIFIED_OUTPUT_DATA_FLAG, mOutputImagePath);
    setResult(RESULT_OK, intentBack);

    finish();
  }

  protected void callbackInvokingQzone(final Bitmap glorifiedBitmap) {
    Util.saveImageToSpecifiedPath(this, mOutputImagePath, glorifiedBitmap);

    Intent intentBack = new Intent();

    Log.d("jdoe", "111222 " + mOutputImagePath);
    intentBack.putExtra(SPECIFIED_OUTPUT_DATA_FLAG, mOutputImagePath);
    setResult(RESULT_OK, intentBack);

    finish();
  }

  /**
   * Uses the caller's requested output path if given, otherwise a new timestamped file next to the
   * input image.
   */
  private String getOutDestPicPath() {
    String outDestPicPath = null;

    outDestPicPath = getIntent().getStringExtra(SPECIFIED_OUTPUT_DATA_FLAG);
    if (outDestPicPath == null) {
      String dealedImagePath = getPicSavePathStr();
      File destPath = new File(dealedImagePath);
      outDestPicPath = destPath.getAbsolutePath();
    }
    Log.e("BaseGlorifyActivity outDestPicPath is : ", outDestPicPath);
    return outDestPicPath;
  }

  /**
   * Example: "/sdcard/DCIM/a.jpg" gives the directory "/sdcard/DCIM", created if missing, and
   * returns "/sdcard/DCIM/qpik_<current millis>_a.jpg". It returns null if creating the directory
   * throws.
   */
  public String getPicSavePathStr() {
    String outputFileName = getFullName(mImagePath);
    String savePathStr = getFirstName(mImagePath);
    File picturePath = new File(savePathStr);
    if (!picturePath.exists()) {
      try {
        File parentPath = picturePath.getParentFile();
        if (!parentPath.exists())
          parentPath.mkdirs();
        picturePath.mkdirs();
      }
      catch (Exception e) {
        Log.e("BaseGlorifyActivity", "Make dir failed.");
        return null;
      }
    }
    savePathStr = savePathStr + File.separator + "qpik_" + System.currentTimeMillis() + "_"
        + outputFileName;

    File pictureDestFile = new File(savePathStr);

    return pictureDestFile.getAbsolutePath();
  }

  /**
   * "dir/a.jpg" gives "jpg"; a name with no dot, or one ending in a dot such as "a.", is returned
   * unchanged, as is null or "".
   */
  public static String getExtensionName(String filename) {
    if ((filename != null) && (filename.length() > 0)) {
      int dot = filename.lastIndexOf('.');
      if ((dot > -1) && (dot < (filename.length() - 1))) {
        return filename.substring(dot + 1);
      }
    }
    return filename;
  }

  /**
   * Part after the last '/'; "/sdcard/DCIM/a.jpg" gives "a.jpg", and a path ending in '/' or with
   * no '/' is returned unchanged.
   */
  public static String getFullName(String filename) {
    if ((filename != null) && (filename.length() > 0)) {
      int dot = filename.lastIndexOf('/');
      if ((dot > -1) && (dot < (filename.length() - 1))) {
        return filename.substring(dot + 1);
      }
    }
    return filename;
  }

  /**
   * Part before the last '/'; "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM", and a path ending in '/'
   * or with no '/' is returned unchanged.
   */
  public static String getFirstName(String filename) {
    if ((filename != null) && (filename.length() > 0)) {
      int dot = filename.lastIndexOf('/');
      if ((dot > -1) && (dot < (filename.length() - 1))) {
        return filename.substring(0, dot);
      }
    }
    return filename;
  }
}
