/*
 * Adapter over the public alSelectedPath list. Each row is a square ImageView of the
 * grid_item_size dimension, filled by a shared ImageLoader from the list entry at that position.
 */
package com.tencent.qpik.jigsaw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageLoader;

import java.util.ArrayList;

/**
 * The photos picked so far in BrowserActivity, shown as thumbnails in its bottom strip.
 */
public class SelectedPicAdapter extends BaseAdapter {
	/**
	 * Owned and changed by the caller. The adapter reads it on every getCount and getView, so
	 * edits appear once the list view refreshes.
	 */
	public ArrayList<JigsawFileStruct> alSelectedPath;
	private Context mContext;
	private ImageLoader loader;
	private int itemSize;

	public SelectedPicAdapter(Context context) {
		mContext = context;
		alSelectedPath = new ArrayList<JigsawFileStruct>();
		loader = new ImageLoader(mContext);
		itemSize = context.getResources().getDimensionPixelSize(R.dimen.grid_item_size);
	}

	@Override
	public int getCount() {
		return alSelectedPath.size();
	}

	@Override
	public Object getItem(int position) {
		return alSelectedPath.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is and only gets a new image. Only newly created views
		// are given a scale type and size.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
		}
		loader.loadImage(alSelectedPath.get(position), iv);
		return iv;
	}
}
