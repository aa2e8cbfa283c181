/*
 * Supplies the crop style choices: six entries, each pairing a label string with an icon drawable
 * taken from the same index of two arrays. Those two arrays must stay the same length, because
 * getCount reads the label array while getView indexes both. The chosen entry shows a marker, and
 * since selectedId starts at the int default of 0, the free crop entry is marked until setSelectId
 * is called.
 */
package com.tencent.qpik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qpik.R;

public class CropStyleListAdapter extends BaseAdapter {
  private Context mContext;
  private int selectedId;

  public CropStyleListAdapter(Context context) {
    mContext = context;
  }

  private int[] txtArray = new int[] {
      R.string.free_crop_txt,
      R.string.free_crop_1_1_txt,
      R.string.free_crop_4_3_txt,
      R.string.free_crop_3_4_txt,
      R.string.free_crop_16_9_txt,
      R.string.free_crop_9_16_txt
  };

  private int[] imResArray = new int[] {
      R.drawable.crop_style_free_icon,
      R.drawable.one_to_one_crop_style_icon,
      R.drawable.four_to_three_crop_style_icon,
      R.drawable.three_to_four_crop_style_icon,
      R.drawable.sixteen_to_nine_crop_style_icon,
      R.drawable.nine_to_sixteen_crop_style_icon
  };

  @Override
  public int getCount() {
    return txtArray.length;
  }

  @Override
  public Object getItem(int position) {
    // Returns the label's string resource id, not a resolved string.
    return txtArray[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.crop_style_item_layout, null);
      viewHolder = new ViewHolder();
      viewHolder.cropStyleIm = (ImageView) convertView.findViewById(R.id.crop_im);
      viewHolder.cropStyleTv = (TextView) convertView.findViewById(R.id.crop_tv);
      viewHolder.choseStatusIv = (ImageView) convertView.findViewById(R.id.chosen_status);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    viewHolder.cropStyleTv.setText(txtArray[position]);
    // The icon is set as the view's background, not its image source, so it is stretched to the
    // ImageView's bounds.
    viewHolder.cropStyleIm.setBackgroundDrawable(mContext.getResources().getDrawable(imResArray[position]));
    // Set on every bind so a recycled row does not keep the marker from the position it showed
    // before.
    viewHolder.choseStatusIv.setVisibility((position == selectedId) ? View.VISIBLE : View.INVISIBLE);
    return convertView;
  }

  public void setSelectId(int vl) {
    selectedId = vl;
  }

  private static class ViewHolder {
    private ImageView cropStyleIm;
    private TextView  cropStyleTv;
    private ImageView choseStatusIv;
  }
}
