/*
 * Combines a photo with a decorative frame into a new ARGB_8888 bitmap. createImage first calls
 * InitResources to load the frame names and, for scene frames, per-frame tables, choosing the set
 * by tab and by whether the photo is taller than wide. It then calls SetMatrix, which builds
 * mPicMatrix from those tables, and draws the photo and then the frame onto the new canvas. The
 * tables and matrices are fields overwritten on every call, so InitResources must run before
 * SetMatrix.
 */
package com.tencent.qpik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.tencent.qpik.activity.AddMarginActivity;
import com.tencent.qpik.jigsaw.tileimage.TileImageGenerator;

import java.io.IOException;
import java.io.InputStream;

public class AlteredImage
{
	/**
	 * Sentinel in the ninth slot of every scene table; the frame name lists hold only eight names,
	 * so valid indexIn values are 0 to 7.
	 */
	private final int NO_USE = -1;
	/**
	 * Asset names set by InitResources; indexIn picks one, and the same index reads every parallel
	 * table.
	 */
	private String[] mFrames;

	/**
	 * Parallel per-frame tables read by SetMatrix and createImage: source sizes set the output
	 * canvas, destination sizes the box the photo must cover, centres the point it is placed,
	 * scaled and rotated about, and mAngles a rotation in radians.
	 */
	private int[] mSrcWidths;
	private int[] mSrcHeights;
	private int[] mDstWidths;
	private int[] mDstHeights;
	private float[] mAngles;
	private float[] mCenterXs;
	private float[] mCenterYs;

	/**
	 * Both are rebuilt on each SetMatrix call; mBorderMatrix stays identity, so the frame is drawn
	 * at the canvas origin at its own size.
	 */
	private Matrix mPicMatrix;
	private Matrix mBorderMatrix;
	private int[] mBorderX;
	private int[] mBorderY;

	/**
	 * For the simple tab only frame names are needed, by the tile generator. Otherwise a photo
	 * taller than wide gets the portrait tables, and a square or wider one the landscape tables.
	 */
	private void InitResources(int curTab, int srcWidth, int srcHeight)
	{
		if (curTab == AddMarginActivity.TAB_SIMPLE)
		{
			mFrames = new String[] { "simple_frame1.png", "simple_frame2.png", "simple_frame3.png",
					"simple_frame4.png", "simple_frame5.png", "simple_frame6.png", "simple_frame7.png",
					"simple_frame8.png" };
			mBorderX = new int[]
			{ /*LEFT*/20, /*RIGHT*/20, /*TOP*/38, /*BOTTOM*/30, /*MORE_LEFT*/30, 0, /*MORE_TOP*/38,
					/*MORE_BOTTOM*/30 };
			mBorderY = new int[]
			{ /*LEFT*/20, /*RIGHT*/20, /*TOP*/38, /*BOTTOM*/30, /*MORE_LEFT*/30, 0, /*MORE_TOP*/38,
					/*MORE_BOTTOM*/30 };
			return;
		}
		if (srcHeight > srcWidth)
		{
			mFrames = new String[] { "sence_frame1.png", "sence_frame2.png",
					"sence_frame3_narrow.png", "sence_frame4_narrow.png", "sence_frame5_narrow.png",
					"sence_frame6_narrow.png", "sence_frame7_narrow.png", "sence_frame8_narrow.png" };
			mSrcWidths = new int[]
			{ 640, 640, 720, 720, 720, 720, 720, 720, NO_USE };
			mSrcHeights = new int[]
			{ 640, 640, 960, 960, 960, 960, 960, 960, NO_USE };
			mDstWidths = new int[]
			{ /*需要填补的图片的原始数据, 请自行调整补偿值*/578, 630, 650, 467, 600, 545, 720, 520, NO_USE };
			mDstHeights = new int[]
			{ /*需要填补的图片的原始数据, 请自行调整补偿值*/578, 630, 745, 554, 705, 745, 960, 700, NO_USE };
			mCenterXs = new float[]
			{ /*需要填补的图片的原始数据, 请自行调整补偿值*/320, 320, 361, 364, 394, 336, 360, 372, NO_USE };
			mCenterYs = new float[]
			{ /*需要填补的图片的原始数据, 请自行调整补偿值*/320, 320, 446, 459, 490, 470, 480, 480, NO_USE };
			mAngles = new float[]
			{ /*需要填补的图片的原始数据, 请自行调整补偿值*/0, 0, 0, 0.01257f, -0.08f, 0, 0,
					-0.1f, NO_USE };
		}
		else
		{
			mFrames = new String[] { "sence_frame1.png", "sence_frame2.png", "sence_frame3.png",
					"sence_frame4.png", "sence_frame5.png", "sence_frame6.png",
					"sence_frame7.png", "sence_frame8.png" };
			mSrcWidths = new int[]
			{ 640, 640, 960, 960, 960, 960, 960, 960, NO_USE };
			mSrcHeights = new int[]
			{ 640, 640, 720, 720, 720, 720, 720, 720, NO_USE };
			mDstWidths = new int[]
			{ /*需要填补的图片的原始数据, 请自行调整补偿值*/578, 630, 860, 582, 600, 725, 960, 646, NO_USE };
			mDstHeights = new int[]
			{ /*需要填补的图片的原始数据, 请自行调整补偿值*/578, 630, 530, 454, 400, 528, 720, 456, NO_USE };
			mCenterXs = new float[]
			{ /*需要填补的图片的原始数据, 请自行调整补偿值*/320, 320, 481, 530, 532, 427, 480, 577, NO_USE };
			mCenterYs = new float[]
			{ /*需要填补的图片的原始数据, 请自行调整补偿值*/320, 320, 333, 323, 350, 360, 360, 334, NO_USE };
			mAngles = new float[]
			{ /*需要填补的图片的原始数据, 请自行调整补偿值*/0, 0, 0, 0, -0.1047f, 0, 0,
					-0.08725f, NO_USE };
		}
	}

	/**
	 * Builds mPicMatrix as translate, then scale, then rotate; post calls apply in call order, so
	 * the photo's centre is moved onto the table centre first and the later steps pivot on it.
	 * Example: portrait index 0 with a 480x640 photo shifts it by (80, 0); scalex 578/480≈1.204
	 * beats scaley 578/640≈0.903, so both axes scale by 1.204 to about 578x771.
	 */
	private void SetMatrix(Bitmap bitmap, int indexIn, ImageView mImageView, int curTab)
	{
		/* 修改mPicMatrix的参数来改变所需显示图片的尺寸和位置
		 */
		mPicMatrix = new Matrix(); /*调整图片的显示位置*/
		mPicMatrix.setScale(1.0f, 1.0f);
		mBorderMatrix = new Matrix(); /*调整边框的显示位置*/
		mBorderMatrix.setScale(1.0f, 1.0f);
		// The simple tab keeps both matrices as identity and never reads the tables, which
		// InitResources does not fill for that tab.
		if (curTab == AddMarginActivity.TAB_SIMPLE)
		{
			return;
		}
		float bitmap_move_x = mCenterXs[indexIn] - (float) bitmap.getWidth() / 2;
		float bitmap_move_y = mCenterYs[indexIn] - (float) bitmap.getHeight() / 2;
		mPicMatrix.postTranslate(bitmap_move_x, bitmap_move_y);

		float scalex = (float) mDstWidths[indexIn] / (float) bitmap.getWidth();
		float scaley = (float) mDstHeights[indexIn] / (float) bitmap.getHeight();
		// Using the larger ratio for both axes keeps the aspect ratio and makes the photo cover
		// the whole box rather than fit inside it.
		if (scalex >= scaley)
		{
			mPicMatrix.postScale(scalex, scalex, mCenterXs[indexIn], mCenterYs[indexIn]);
		}
		else
		{
			mPicMatrix.postScale(scaley, scaley, mCenterXs[indexIn], mCenterYs[indexIn]);
		}
		// Table angles are radians, while Matrix rotation takes degrees, so -0.08 becomes about
		// -4.58.
		float degree = (float) (mAngles[indexIn] / Math.PI * 180);
		mPicMatrix.postRotate(degree, mCenterXs[indexIn], mCenterYs[indexIn]);
	}

	/**
	 * Returns the composed bitmap, or null when the result bitmap or the frame asset cannot be
	 * made. Only the temporary frame bitmap is recycled here, never the source photo.
	 */
	public Bitmap createImage(AddMarginActivity context, Bitmap bitmap, ImageView mImageView, int indexIn,
			int curTab)
	{
		Bitmap resBmp = null;
		InitResources(curTab, bitmap.getWidth(), bitmap.getHeight());
		SetMatrix(bitmap, indexIn, mImageView, curTab);
		if (curTab == AddMarginActivity.TAB_SIMPLE)
		{
			TileImageGenerator bgGenerator = TileImageGenerator.getInstance();
			bgGenerator.obtainTileImageParams(context, mFrames, indexIn);

			// The tile border is built larger than the photo by the returned offsets, then
			// bgMatrix shrinks it to photo size. Example: an 800x600 photo with offsets 40 and 30
			// gives an 840x630 border, scaled by 800/840 and 600/630, both about 0.952.
			float[] offsets = bgGenerator.calcuateOffsets(bitmap.getWidth(), bitmap.getHeight());
			float newWidth = offsets[0] + bitmap.getWidth();
			float newHeight = offsets[1] + bitmap.getHeight();
			Matrix bgMatrix = new Matrix();
			float scalex = bitmap.getWidth() / newWidth;
			float scaley = bitmap.getHeight() / newHeight;

			bgMatrix.postScale(scalex, scaley);
			Bitmap borderBitmap = bgGenerator.getTileImage(context, (int) newWidth, (int) newHeight, mFrames,
					indexIn, Bitmap.Config.ARGB_8888);

			// The result matches the photo's size, so the photo drawn with an identity matrix
			// fills it exactly.
			resBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			if (resBmp == null)
			{
				return null;
			}
			Canvas canvas = new Canvas(resBmp);
			canvas.drawBitmap(bitmap, mPicMatrix, null);
			// The border is painted after the photo so it lies on top, then recycled since its
			// pixels are already on resBmp.
			if (borderBitmap != null && !borderBitmap.isRecycled())
			{
				canvas.drawBitmap(borderBitmap, bgMatrix, null);
				borderBitmap.recycle();
			}
		}
		else
		{
			// Scene canvases take their size from the table, not from the photo; any part of the
			// placed photo outside the canvas is clipped.
			resBmp = Bitmap.createBitmap(mSrcWidths[indexIn], mSrcHeights[indexIn], Bitmap.Config.ARGB_8888);
			if (resBmp == null)
			{
				return null;
			}
			Canvas canvas = new Canvas(resBmp);

			canvas.drawBitmap(bitmap, mPicMatrix, null);

			Bitmap borderBitmap = null;
			try
			{
				// A read error is only printed and leaves borderBitmap null, which ends in a null
				// return.
				InputStream ims = context.getAssets().open(mFrames[indexIn]);
				borderBitmap = BitmapFactory.decodeStream(ims);
				ims.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (borderBitmap == null)
			{
				return null;
			}
			canvas.drawBitmap(borderBitmap, mBorderMatrix, null);
			borderBitmap.recycle();
		}
		return resBmp;
	}
}
