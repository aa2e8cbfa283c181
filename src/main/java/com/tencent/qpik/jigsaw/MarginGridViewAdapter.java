/*
 * Supplies a grid of square buttons, one per frame or background choice, each sized to a third of
 * the screen width less a fixed margin. isFreeJigsaw picks which of two equally long drawable
 * arrays provides the images. Inflated item views keep their ImageView in the tag, so a recycled
 * view skips the lookup. Items carry no data object and a position serves as its own id.
 */
package com.tencent.qpik.jigsaw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.qpik.R;
import com.tencent.qpik.util.ImageLoader;

public class MarginGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ImageLoader loader;
    private int screenWidth;
    /**
     * Pixels held back from the screen width before it is divided among three columns.
     */
    private final int marginAll = 30;
    /**
     * Read on each getView call, so a change affects only views bound afterwards.
     */
    public boolean isFreeJigsaw = false;

    public MarginGridViewAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.screenWidth = ((JigsawActivity) context).getWindowManager().getDefaultDisplay()
                .getWidth();
        loader = new ImageLoader(context);

    }

    private int buttonImage[] = {// 按钮背景图片
    R.drawable.concate_frame1_button, R.drawable.concate_frame2_button,
            R.drawable.concate_frame3_button, R.drawable.concate_frame4_button,
            R.drawable.concate_frame5_button, R.drawable.concate_frame6_button,
            R.drawable.concate_frame7_button, R.drawable.concate_frame8_button,
            R.drawable.concate_frame9_button, R.drawable.concate_frame10_button,
            R.drawable.concate_frame11_button, R.drawable.concate_frame12_button };

    /**
     * Same length as buttonImage, whose length alone sets getCount, so every position is valid in
     * either array.
     */
    private int btnImg_freeJigsaw[] = {
            R.drawable.free_jigsaw_bg_btn0, R.drawable.free_jigsaw_bg_btn1,
            R.drawable.free_jigsaw_bg_btn2, R.drawable.free_jigsaw_bg_btn3,
            R.drawable.free_jigsaw_bg_btn4, R.drawable.free_jigsaw_bg_btn5,
            R.drawable.free_jigsaw_bg_btn6, R.drawable.free_jigsaw_bg_btn7,
            R.drawable.free_jigsaw_bg_btn8, R.drawable.free_jigsaw_bg_btn9,
            R.drawable.free_jigsaw_bg_btn10, R.drawable.free_jigsaw_bg_btn11 };

    @Override
    public int getCount() {
        return buttonImage.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView iv = null;
        // A new item is inflated and its ImageView stored as the tag; a recycled item returns it
        // straight from the tag.
        if (convertView == null) {
            iv = new ImageView(mContext);
            convertView = mInflater.inflate(R.layout.browsergriditem, null);
            iv = (ImageView) convertView.findViewById(R.id.thumb);
            convertView.setTag(iv);
        } else {
            iv = (ImageView) convertView.getTag();
        }

        android.view.ViewGroup.LayoutParams lp = iv.getLayoutParams();
        // A 1080 px wide screen gives (1080 - 30) / 3 = 350 px sides.
        lp.height = (screenWidth - marginAll) / 3;
        lp.width = lp.height;
        iv.setLayoutParams(lp);

        if (isFreeJigsaw) {
            iv.setImageResource(btnImg_freeJigsaw[position]);
        } else {
            iv.setImageResource(buttonImage[position]);
        }

        return convertView;
    }
}
