/*
 * Supplies filter buttons for FilterActivity under three tabs, scene, nostalgia and art, with 11,
 * 10 and 9 filters. Each tab uses two arrays matched by index, a button drawable and a name
 * string. getCount and getView both read mCurTab from the activity on each call, so after a tab
 * change a refresh of the list shows the other set. The count comes from the name array, so within
 * each tab the drawable and name arrays must stay the same length. A selectId of -1, the starting
 * value, marks no item, and a tab value matching none of the three gives an empty list.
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
import com.tencent.qpik.activity.FilterActivity;

public class FilterListAdapter extends BaseAdapter {
  private int itemLength;
  private LayoutInflater mInflater;
  private Context mContext;
  private int curTab;
  private int selectId = -1;

  public FilterListAdapter(Context con) {
    mInflater = LayoutInflater.from(con); 
    mContext = con;
    // The context is cast to FilterActivity, so any other Context throws ClassCastException here
    // and in getCount and getView.
    curTab = ((FilterActivity) mContext).mCurTab;
  }

  /**
   * Entry i here pairs with entry i of mSceneDrawableName; the same index rule holds for the
   * nostalgia and art pairs below.
   */
  private int[] mSceneDrawableArray = new int[] {
    R.drawable.filter_button_newsunshine, 
    R.drawable.filter_button_movie,
    R.drawable.filter_button_dusk, 
    R.drawable.filter_button_coffee,
    R.drawable.filter_button_huguang,
    R.drawable.filter_button_snow,
    R.drawable.filter_button_fall,
    R.drawable.filter_button_enhance,
    R.drawable.filter_button_postcard,
    R.drawable.filter_button_bibble,
    R.drawable.filter_button_nuowei};
  private int[] mSceneDrawableName = new int[] {
    R.string.newsunshine,
    R.string.movie,
    R.string.dusk,
    R.string.coffee,
    R.string.lake,
    R.string.snow,
    R.string.fall,
    R.string.enhance,
    R.string.postcard,
    R.string.bibble,
    R.string.nuowei};

  private int[] mNostalgiaDrawableArray = new int[] {
    R.drawable.filter_button_film,
    R.drawable.filter_button_lomonew,
    R.drawable.filter_button_jiaopian,
    R.drawable.filter_button_retro,
    R.drawable.filter_button_diana,
    R.drawable.filter_button_memory,
    R.drawable.filter_button_lomo,
    R.drawable.filter_button_gray,
    R.drawable.filter_button_oldtv,
    R.drawable.filter_button_oldpic};
  private int[] mNostalgiaDrawableName = new int[] {
    R.string.film,
    R.string.lomonew,
    R.string.jiaopian,
    R.string.retro,
    R.string.diana,
    R.string.memory,
    R.string.lomo,
    R.string.gray,
    R.string.oldtv,
    R.string.oldpic};

  private int[] mArtDrawableArray = new int[] {
    R.drawable.filter_button_crayon,
    R.drawable.filter_button_sketch,
    R.drawable.filter_button_tiltshift,
    R.drawable.filter_button_bw,
    R.drawable.filter_button_dream,
    R.drawable.filter_button_fisheye,
    R.drawable.filter_button_hdr,
    R.drawable.filter_button_cross,
    R.drawable.filter_button_glass};
  private int[] mArtDrawableName = new int[] {
    R.string.crayon,
    R.string.sketch,
    R.string.tiltshift,
    R.string.bw,
    R.string.dream,
    R.string.fisheye,
    R.string.hdr,
    R.string.cross,
    R.string.glass};

  @Override
  public int getCount() {
    // Each branch returns the name array's length, which getView also uses as the bound for the
    // drawable array.
    if (((FilterActivity) mContext).mCurTab == FilterActivity.TAB_SCENE) {
      return mSceneDrawableName.length;
    } else if (((FilterActivity) mContext).mCurTab == FilterActivity.TAB_NOSTALGIA) {
      return mNostalgiaDrawableName.length;
    } else if(((FilterActivity) mContext).mCurTab == FilterActivity.TAB_ART) { 
      return mArtDrawableName.length;
    }
    return 0;
  }

  // 直接返回position 
  @Override 
  public Object getItem(int position) { 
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
      // 创建一view 
      vh = new ViewHolder(); 
      convertView = mInflater.inflate(R.layout.gallery_item, null); 
      vh.im = (ImageView) convertView.findViewById(R.id.gallery_item_image); 
      vh.title = (TextView) convertView.findViewById(R.id.gallery_item_text); 
      vh.imbg = (ImageView) convertView.findViewById(R.id.gallery_item_image_bg); 
      convertView.setTag(vh); 
    } else { 
      vh = (ViewHolder) convertView.getTag(); 
    } 
    // The position must be below the current tab's count; for example, position 10 is valid only
    // on the scene tab, which has 11 entries.
    if (((FilterActivity) mContext).mCurTab == FilterActivity.TAB_SCENE) {
      vh.im.setImageResource(mSceneDrawableArray[position]);
      // The name is resolved to a String here, while the icon is passed as a resource id for the
      // ImageView to load.
      vh.title.setText(mContext.getResources().getString(mSceneDrawableName[position]));
    } else if (((FilterActivity) mContext).mCurTab == FilterActivity.TAB_NOSTALGIA) {
      vh.im.setImageResource(mNostalgiaDrawableArray[position]);
      vh.title.setText(mContext.getResources().getString(mNostalgiaDrawableName[position]));
    } else if (((FilterActivity) mContext).mCurTab == FilterActivity.TAB_ART) {
      vh.im.setImageResource(mArtDrawableArray[position]);
      vh.title.setText(mContext.getResources().getString(mArtDrawableName[position]));
    }
    // The highlight behind the button is reset on each bind, because recycled rows keep the
    // visibility from their previous position.
    vh.imbg.setVisibility((position == selectId) ? View.VISIBLE : View.INVISIBLE); 
    return convertView; 
  } 

  /**
   * Stores only the index; the caller has to refresh the list for the change to show.
   */
  public void setSelectId(int selectedId) { 
    selectId = selectedId; 
  } 

  private static class ViewHolder { 
    private ImageView im; 
    private TextView title; 
    private ImageView imbg; 
  } 
}
