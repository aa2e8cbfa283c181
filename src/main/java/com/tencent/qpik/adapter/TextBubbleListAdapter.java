/*
 * Supplies the ten style thumbnails in TextImageActivity's style list: position 0 is plain text
 * and positions 1 to 9 are the bubbles. Position numbers equal the STYLE_ values there, so the
 * activity passes a tapped position straight to addDialog. A marker frame shows on the chosen
 * position, and the starting value of -1 marks nothing. The activity sets position 0 when it
 * creates the list.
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

public class TextBubbleListAdapter extends BaseAdapter {
  private Context mContext;
  /**
   * -1 matches no position, so no frame shows until setSelectId is called.
   */
  private int selectedId = -1;

  public TextBubbleListAdapter(Context context) {
    mContext = context;
  }

  /**
   * Order matters: the index of each thumbnail is the style number handed to addDialog.
   */
  private int[] textBubbleArray = new int[] {
      R.drawable.text_pure_text,
      R.drawable.text_bubble1_thumb,
      R.drawable.text_bubble2_thumb,
      R.drawable.text_bubble3_thumb,
      R.drawable.text_bubble4_thumb,
      R.drawable.text_bubble5_thumb,
      R.drawable.text_bubble6_thumb,
      R.drawable.text_bubble7_thumb,
      R.drawable.text_bubble8_thumb,
      R.drawable.text_bubble9_thumb
  };

  @Override
  public int getCount() {
    return textBubbleArray.length;
  }

  @Override
  public Object getItem(int position) {
    // The position is returned as a boxed Integer, which is the same as the style number.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.text_bubble_list_item, null);
      viewHolder = new ViewHolder();
      viewHolder.textBubbleImg = (ImageView) convertView.findViewById(R.id.gallery_item_image);
      viewHolder.chosedFrame = (ImageView) convertView.findViewById(R.id.chosen_status);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    viewHolder.textBubbleImg.setImageResource(textBubbleArray[position]);
    // Set on every bind so a recycled row does not keep the frame from its earlier position.
    viewHolder.chosedFrame.setVisibility((position == selectedId) ? View.VISIBLE : View.INVISIBLE);
    return convertView;
  }

  /**
   * Stores only the index; the activity calls notifyDataSetChanged afterward so the frames are
   * redrawn.
   */
  public void setSelectId(int vl) {
    selectedId = vl;
  }

  private static class ViewHolder {
    private ImageView textBubbleImg;
    private TextView  textBubbleTitle;
    private ImageView chosedFrame;
  }
}
