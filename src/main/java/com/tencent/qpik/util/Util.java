package com.tencent.qpik.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.qpik.BuildConfig;
import com.tencent.qpik.activity.BaseGlorifyActivity;
import com.tencent.qpik.activity.MonitoredActivity;
import com.tencent.qpik.config.GlobalConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers shared by the screens: bitmap decoding and saving, the save and cache folders,
 * background jobs with a progress dialog, device and version strings, dates and small checks.
 */
public class Util {

	private static final String TAG = "qpik";

	/** Longest side of a decoded photo: true for editing and showing, false for collage pieces. */
	private static final int MAX_SIDE_LARGE = 1280;
	private static final int MAX_SIDE_SMALL = 640;

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final long CHECK_INTERVAL = 24L * 60 * 60 * 1000;

	private static final String CACHE_DIR_NAME = "qpik_cache";
	private static final String DEFAULT_SAVE_DIR_NAME = "qpik";

	/** Temp folder of saveOutput(..., true); kept so that delCache can reach it without a Context. */
	private static File sCacheDir;
	private static int sCacheSeq = 0;

	public static class Size {
		public int width;
		public int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private Util() {
	}

	public static void DisplayInfo(String info) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, String.valueOf(info));
		}
	}

	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean containNonNum(String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {
				return true;
			}
		}
		return false;
	}

	public static String getExtensionName(String fileName) {
		return BaseGlorifyActivity.getExtensionName(fileName);
	}

	public static String Path2Dir(String path) {
		return BaseGlorifyActivity.getFirstName(path);
	}

	public static String Path2Name(String path) {
		return BaseGlorifyActivity.getFullName(path);
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Bytes held by the bitmap, the unit of AppBmpMgr's cache budget. */
	public static int getBitmapSize(Bitmap bitmap) {
		return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
	}

	/** Bounds of the picture; null for a missing file, -1 sizes when it can't be decoded. */
	public static Size getBmpSize(String path) {
		if (isStringEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decodeFile(path, opts);
		return new Size(opts.outWidth, opts.outHeight);
	}

	/** Decodes through a stream closed here; null when the file can't be read. */
	static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Decodes the file into a new bitmap whose longest side is at most the bound chosen by
	 * large. Returns null when the path is empty, missing or not a picture, or memory runs out.
	 */
	public static Bitmap getOrResizeBitmap(String path, boolean large) {
		Size size = getBmpSize(path);
		if (size == null || size.width <= 0 || size.height <= 0) {
			return null;
		}
		int maxSide = large ? MAX_SIDE_LARGE : MAX_SIDE_SMALL;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			while (Math.max(size.width, size.height) / (opts.inSampleSize * 2) >= maxSide) {
				opts.inSampleSize *= 2;
			}
			Bitmap bmp = decodeFile(path, opts);
			if (bmp == null) {
				return null;
			}
			int longest = Math.max(bmp.getWidth(), bmp.getHeight());
			if (longest > maxSide) {
				float scale = (float) maxSide / longest;
				Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
						Math.max(1, Math.round(bmp.getHeight() * scale)), true);
				bmp.recycle();
				bmp = scaled;
			}
			return bmp;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "getOrResizeBitmap out of memory: " + path);
		} catch (Exception e) {
			Log.e(TAG, "getOrResizeBitmap failed: " + e);
		}
		return null;
	}

	/** A new bitmap that fits in maxWidth x maxHeight with the same aspect; never enlarged. */
	public static Bitmap correctImageToFitIn(Bitmap src, int maxWidth, int maxHeight) {
		float scale = Math.min(1f, Math.min((float) maxWidth / src.getWidth(),
				(float) maxHeight / src.getHeight()));
		int w = Math.max(1, Math.round(src.getWidth() * scale));
		int h = Math.max(1, Math.round(src.getHeight() * scale));
		Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(dst).drawBitmap(src, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return dst;
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/** The user's save folder (preference "save_path"), created when missing. */
	public static String getSavePath(Context context) {
		String def = new File(Environment.getExternalStorageDirectory(), DEFAULT_SAVE_DIR_NAME).getAbsolutePath();
		String path = PreferenceManager.getDefaultSharedPreferences(context).getString("save_path", def);
		new File(path).mkdirs();
		return path;
	}

	/** Folder for the camera's pictures. */
	public static String getPicSavePathStr() {
		return getSavePath(GlobalConfig.getContext());
	}

	private static File getCacheDir(Context context) {
		if (context != null) {
			sCacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
		}
		return sCacheDir;
	}

	/** Target file for srcPath in the cache folder or the save folder: qpik_millis_name. */
	public static String getSavePathName(Context context, String srcPath, boolean forCache) {
		String dir = forCache ? getCacheDir(context).getAbsolutePath() : getSavePath(context);
		String name = Path2Name(srcPath);
		if (isStringEmpty(name)) {
			name = "image.jpg";
		}
		String prefix = "qpik_" + System.currentTimeMillis();
		if (forCache) {
			synchronized (Util.class) {
				prefix += "_" + (sCacheSeq++);
			}
		}
		return dir + File.separator + prefix + "_" + name;
	}

	/**
	 * forCache writes a new temp file and appends it to AppBmpMgr's history; otherwise the
	 * bitmap goes to the save folder.
	 */
	public static void saveOutput(Context context, String fileName, Bitmap bmp, boolean forCache) {
		String path = getSavePathName(context, fileName, forCache);
		if (writeBitmap(path, bmp)) {
			if (forCache) {
				AppBmpMgr.getInstance().saveCacheFilePath(path);
			} else {
				MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
			}
		}
	}

	public static void saveImageToSpecifiedPath(Context context, String path, Bitmap bmp) {
		if (writeBitmap(path, bmp)) {
			MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
		}
	}

	private static boolean writeBitmap(String path, Bitmap bmp) {
		if (isStringEmpty(path) || bmp == null || bmp.isRecycled()) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Bitmap.CompressFormat format = "png".equalsIgnoreCase(getExtensionName(path))
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bmp.compress(format, 95, out);
		} catch (Exception e) {
			Log.e(TAG, "save failed: " + path + " " + e);
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** Deletes every temp file written by saveOutput(..., true). */
	public static void delCache() {
		File dir = getCacheDir(GlobalConfig.getContext());
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * Shows a progress dialog, runs job on a new thread and dismisses the dialog through handler
	 * when it ends, or when the activity is destroyed first.
	 */
	public static void startBackgroundJob(MonitoredActivity activity, String title, String message,
			Runnable job, Handler handler) {
		ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
	}

	private static class BackgroundJob extends MonitoredActivity.LifeCycleAdapter implements Runnable {
		private final MonitoredActivity mActivity;
		private final ProgressDialog mDialog;
		private final Runnable mJob;
		private final Handler mHandler;
		private final Runnable mCleanupRunner = new Runnable() {
			public void run() {
				mActivity.removeLifeCycleListener(BackgroundJob.this);
				mDialog.dismiss();
			}
		};

		BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
			mActivity = activity;
			mDialog = dialog;
			mJob = job;
			mHandler = handler;
			mActivity.addLifeCycleListener(this);
		}

		public void run() {
			try {
				mJob.run();
			} finally {
				mHandler.post(mCleanupRunner);
			}
		}

		@Override
		public void onActivityDestroyed(MonitoredActivity activity) {
			mCleanupRunner.run();
			mHandler.removeCallbacks(mCleanupRunner);
		}

		@Override
		public void onActivityStopped(MonitoredActivity activity) {
			mDialog.hide();
		}

		@Override
		public void onActivityStarted(MonitoredActivity activity) {
			mDialog.show();
		}
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** Device id, or the stored pseudo id where the system refuses it. */
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			DisplayInfo("getImei: " + e);
		}
		return isStringEmpty(imei) ? NetworkTool.getInfo1(context) : imei;
	}

	public static String getPhoneVersion() {
		return Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String format(Date date) {
		return new SimpleDateFormat(DATE_PATTERN).format(date);
	}

	public static String getCurrentDate() {
		return format(new Date());
	}

	public static boolean isTimeToCheckUpdate() {
		return isTimeToCheck(GlobalConfig.KEY_CHECK_UPDATE);
	}

	public static boolean isTimeToReportData() {
		return isTimeToCheck(GlobalConfig.KEY_CHECK_DATA_REPORT);
	}

	/** True when the module's last check time is unset, unreadable or a day old. */
	private static boolean isTimeToCheck(String modelKey) {
		String last = GlobalConfig.getLastCheckTime(modelKey);
		if (last == null) {
			return true;
		}
		try {
			Date lastDate = new SimpleDateFormat(DATE_PATTERN).parse(last);
			return System.currentTimeMillis() - lastDate.getTime() >= CHECK_INTERVAL;
		} catch (ParseException e) {
			return true;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
