/*
 * Shows one row per scanned folder, with its name and its first picture as thumbnail, reading the
 * static JigsawData.picData directly so a notify after the scan shows the new rows.
 */
package com.tencent.qpik.jigsaw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageLoader;

public class BrowserListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader loader;

	public BrowserListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		loader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		// picData is null before any JigsawData exists and empty while a scan runs, giving no
		// rows.
		return JigsawData.picData == null ? 0 : JigsawData.picData.size();
	}

	@Override
	public Object getItem(int position) {
		return JigsawData.picData == null ? null : JigsawData.picData
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.browserlistitem, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.thumb = (ImageView) convertView.findViewById(R.id.thumb);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(JigsawData.picData.get(position).getName());
		// Every folder is created with its first picture already added, so index 0 exists.
		JigsawFileStruct struct = (JigsawFileStruct) JigsawData.picData
				.get(position).getPictures().get(0);

		loader.loadImage(struct, viewHolder.thumb);

		return convertView;

	}

	/**
	 * Caches a row's views in its tag so recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		private TextView name;
		private ImageView thumb;
	}
}
