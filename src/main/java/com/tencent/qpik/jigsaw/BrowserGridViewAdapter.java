/*
 * Feeds the four-column picture grid from one folder's picture list, sizing each cell from the
 * screen width and loading thumbnails through ImageLoader. The activity assigns gridPictures
 * directly and then shows the grid; while it is null the grid has no items.
 */
package com.tencent.qpik.jigsaw;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageLoader;

import java.util.ArrayList;

public class BrowserGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	float gridItemSize;
	float margin;
	static final int COLUMN_NUM = 4;
	/**
	 * Set by the activity to the tapped folder's list.
	 */
	public ArrayList<JigsawFileStruct> gridPictures;
	private ImageLoader loader;

	public BrowserGridViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		loader = new ImageLoader(mContext);
		calSizeAndSetSpacing();
	}

	private void calSizeAndSetSpacing() {
		Resources res = mContext.getResources();
		margin = res.getDimensionPixelSize(R.dimen.grid_item_margin);
		gridItemSize = res.getDimensionPixelSize(R.dimen.grid_item_size);

		WindowManager mgr = ((Activity) mContext).getWindowManager();
		Display disp = mgr.getDefaultDisplay();
		int screenWidth = disp.getWidth();
		int totalSpace = (int) (margin * (COLUMN_NUM - 1));
		// Integer division replaces the resource size: a 720-pixel screen with a 4-pixel margin
		// gives (720 - 12) / 4 = 177.
		gridItemSize = (screenWidth - totalSpace) / COLUMN_NUM;
	}

	@Override
	public int getCount() {
		return gridPictures == null ? 0 : gridPictures.size();
	}

	@Override
	public Object getItem(int position) {
		return gridPictures == null ? null : gridPictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		ImageView mask;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.browsergriditem, null);
			iv = (ImageView) convertView.findViewById(R.id.thumb);
			mask = (ImageView) convertView.findViewById(R.id.mask);

			// Continuing the example, 177 - 2 * 4 = 169 pixels square, with one margin at each
			// side and twice the margin above and below.
			int itemSize = (int) (gridItemSize - 2 * margin);

			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
			imageParams.setMargins((int) margin, (int)margin * 2, (int) margin,
					(int)margin * 2);
			imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			iv.setLayoutParams(imageParams);
			mask.setLayoutParams(imageParams);

			// Only the thumbnail view is kept in the tag; the mask's layout is set once, when the
			// cell is inflated.
			convertView.setTag(iv);
		} else {
			iv = (ImageView) convertView.getTag();
		}

		JigsawFileStruct struct = gridPictures.get(position);

		loader.loadImage(struct, iv);

		return convertView;
	}

}
