/*
 * Each row is a single TextView, so no layout file is inflated. The item's icon is set as its left
 * compound drawable and its file name as the text.
 */
package com.tencent.qpik.settings;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of FileBrowser: the folder icon followed by the folder name. Positions index the list
 * handed to setListItems.
 */
public class SingleGraphicStyleListBoxAdapter extends BaseAdapter {

    private Context mContext;
    private List<SingleGraphicStyleListBox> mItems = new ArrayList<SingleGraphicStyleListBox>();

    public SingleGraphicStyleListBoxAdapter(Context context) {
        mContext = context;
    }

    public void setListItems(List<SingleGraphicStyleListBox> items) {
        // The list is kept by reference, not copied. getCount and getView read it directly, so it
        // must not be null.
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(mContext);
            // Ten dp converted to pixels for the current screen and truncated to int. At density
            // 2.0 this is 20 pixels, used both as padding on every side and as the gap between
            // icon and text.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    mContext.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            row.setCompoundDrawablePadding(pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        SingleGraphicStyleListBox item = mItems.get(position);
        row.setText(item.getFileName());
        // Intrinsic bounds size the icon by its own dimensions. The nulls leave the top, right and
        // bottom slots empty.
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        return row;
    }
}
