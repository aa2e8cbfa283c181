/*
 * Supplies frame thumbnails for the grid shown by AddMarginActivity, with a marker on the chosen
 * item. Each getCount and getView call reads mCurTab from the activity, so after the tab changes
 * and the list is refreshed the adapter switches between the simple and scene arrays, each with
 * eight thumbnails. A tab value matching neither gives zero items. A selectId of -1, the starting
 * value, marks no item.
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
import com.tencent.qpik.activity.AddMarginActivity;

public class AddMarginListAdapter extends BaseAdapter {
  private int itemLength;
  private LayoutInflater mInflater;
  private Context mContext;
  private int curTab;
  private int selectId = -1;

  public AddMarginListAdapter(Context con) {
    // 获取该组件
    mInflater = LayoutInflater.from(con);
    mContext = con;
    // The context is cast to AddMarginActivity, so passing any other Context throws
    // ClassCastException here and in the other methods.
    curTab = ((AddMarginActivity) mContext).mCurTab;
  }

  private int[] mSimpleMarginArray = new int[] { R.drawable.simple_frame1_thumb,
      R.drawable.simple_frame2_thumb, R.drawable.simple_frame3_thumb, R.drawable.simple_frame4_thumb,
      R.drawable.simple_frame5_thumb, R.drawable.simple_frame6_thumb, R.drawable.simple_frame7_thumb,
      R.drawable.simple_frame8_thumb };

  private int[] mSenceMarginArray = new int[] { R.drawable.sence_frame1_thumb,
      R.drawable.sence_frame2_thumb, R.drawable.sence_frame3_thumb, R.drawable.sence_frame4_thumb,
      R.drawable.sence_frame5_thumb, R.drawable.sence_frame6_thumb, R.drawable.sence_frame7_thumb,
      R.drawable.sence_frame8_thumb };

  @Override
  public int getCount() {
    if (((AddMarginActivity) mContext).mCurTab == AddMarginActivity.TAB_SIMPLE) {
      return mSimpleMarginArray.length;
    } else if (((AddMarginActivity) mContext).mCurTab == AddMarginActivity.TAB_SENCE) {
      return mSenceMarginArray.length;
    }
    return 0;
  }

  // 直接返回position
  @Override
  public Object getItem(int position) {
    // The position is boxed to an Integer; callers that need the drawable must look it up from the
    // current tab's array.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder vh;
    if (convertView == null) {
      // 创建一个view
      vh = new ViewHolder();
      convertView = mInflater.inflate(R.layout.margin_list_item, null);
      vh.im = (ImageView) convertView.findViewById(R.id.gallery_item_image);
      vh.imbg = (ImageView) convertView.findViewById(R.id.chosen_status);
      convertView.setTag(vh);
    } else {
      vh = (ViewHolder) convertView.getTag();
    }
    // The position indexes the array of the tab that is current now, so it has to be below that
    // array's length of eight.
    if (((AddMarginActivity) mContext).mCurTab == AddMarginActivity.TAB_SIMPLE) {
      vh.im.setImageResource(mSimpleMarginArray[position]);
    } else if (((AddMarginActivity) mContext).mCurTab == AddMarginActivity.TAB_SENCE) {
      vh.im.setImageResource(mSenceMarginArray[position]);
    }
    // The marker is set on every bind because recycled rows still carry the visibility from their
    // last position.
    vh.imbg.setVisibility((position == selectId) ? View.VISIBLE : View.INVISIBLE);
    return convertView;
  }

  public void setSelectId(int vl) {
    selectId = vl;
  }

  private static class ViewHolder {
    private ImageView im;
    private ImageView imbg;
    private TextView title;
  }
}
