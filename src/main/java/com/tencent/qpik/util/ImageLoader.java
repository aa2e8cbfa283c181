/*
 * Looks up a thumbnail in a process-wide LRU cache keyed by file path. On a miss it shows a gray
 * placeholder, decodes on a two-thread pool, caches the result and posts it back to the main
 * thread. The view's tag is set to the path first and checked again on the main thread, so only
 * the view's most recent request can set its image. Decoding tries the media store's MINI_KIND
 * thumbnail first, then a subsampled decode of the file.
 */
package com.tencent.qpik.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.tencent.qpik.jigsaw.JigsawFileStruct;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads photo thumbnails off the UI thread for the photo browser, with a memory cache. Recycled
 * ImageViews are tagged with their current request, so a late result for an old one is dropped.
 */
public class ImageLoader {

	private static final int THUMB_SIZE = 256;

	/**
	 * The budget is an eighth of the maximum heap, counted in bytes through sizeOf; a 256 MB heap
	 * allows 32 MB of thumbnails.
	 */
	private static LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return Util.getBitmapSize(value);
		}
	};
	private static ExecutorService sExecutor = Executors.newFixedThreadPool(2);

	private final ContentResolver mResolver;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		mResolver = context.getContentResolver();
	}

	public void loadImage(final JigsawFileStruct struct, final ImageView iv) {
		final String key = struct.getFilePath();
		// The tag is set even for a null key, so a pending result for the view's previous path no
		// longer matches and is dropped.
		iv.setTag(key);
		Bitmap cached = key == null ? null : sCache.get(key);
		if (cached != null) {
			iv.setImageBitmap(cached);
			return;
		}
		iv.setImageDrawable(new ColorDrawable(Color.LTGRAY));
		if (key == null) {
			return;
		}
		sExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = loadThumbnail(struct);
				if (bmp == null) {
					return;
				}
				// Cached even if the view has moved on, so the next request for this path hits the
				// cache.
				sCache.put(key, bmp);
				mHandler.post(new Runnable() {
					public void run() {
						if (key.equals(iv.getTag())) {
							iv.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap loadThumbnail(JigsawFileStruct struct) {
		Bitmap bmp = null;
		try {
			// Ids of 0 or below skip the media store and go straight to the file.
			if (struct.getId() > 0) {
				bmp = MediaStore.Images.Thumbnails.getThumbnail(mResolver, struct.getId(),
						MediaStore.Images.Thumbnails.MINI_KIND, null);
			}
			if (bmp == null && struct.getFilePath() != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				Util.decodeFile(struct.getFilePath(), opts);
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = 1;
				// Halves while the smaller side would stay at least 256: 4000x3000 ends at 8,
				// giving 500x375. If the bounds pass failed, outWidth is -1 and the loop leaves 1.
				while (Math.min(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= THUMB_SIZE) {
					opts.inSampleSize *= 2;
				}
				bmp = Util.decodeFile(struct.getFilePath(), opts);
			}
		} catch (Throwable e) {
			Util.DisplayInfo("ImageLoader: " + e);
		}
		return bmp;
	}
}
