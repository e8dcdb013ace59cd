/*
 * Lists RegionData names as single TextView rows for choosing an area, highlighting the selected
 * row and passing taps to a listener. The selection is kept both as a position and as the selected
 * item's name. getView highlights every row whose name equals the stored name. Callers set the
 * selection through the setters and refresh the list themselves.
 */
package com.selverel.app.aeon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.net.json.RegionData;

import java.util.List;

/**
 * 描述：选择地区列表适配器
 */
public class NewAreaAdapter extends BaseAdapter {
    private List<RegionData> mRegionData;
    private float textSize;
    private Context mContext;
    /**
     * -1 means nothing is selected, and getSelectedPosition returns it unchanged.
     */
    private int selectedPos = -1;// 选中项
    private String selectedText = "";
    private OnItemClickListener mOnItemClickListener;

    public NewAreaAdapter(Context context, List<RegionData> regionData) {
        mContext = context;
        mRegionData = regionData;
    }

    /**
     * The listener is only stored here; getView installs a tap handler that forwards to it.
     */
    public OnItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Records pos and caches that item's name, which getView compares against. pos must be a valid
     * index or getItem throws. Neither setter calls notifyDataSetChanged, so the highlight moves
     * on the next refresh.
     */
    public void setSelectedPosition(int pos) {
        selectedPos = pos;
        selectedText = getItem(pos).getName();
    }

    public void setSelectedPositionNoNotify(int pos) {
        selectedPos = pos;
        selectedText = getItem(pos).getName();
    }

    /**
     * Returns -1 when there is no data or the stored position is past the end; for example,
     * position 5 gives -1 after the list shrinks to 3 items.
     */
    public int getSelectedPosition() {
        if (mRegionData == null || (selectedPos >= mRegionData.size())) {
            return -1;
        } else {
            return selectedPos;
        }
    }


    public void setTextSize(float tSize) {
        textSize = tSize;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RegionData item = getItem(position);
        TextView tv = null;
        // The layout's root must be a TextView, since both new and recycled views are cast to it.
        if (convertView == null) {
            tv = (TextView) LayoutInflater.from(mContext).inflate(
                    R.layout.choose_item, parent, false);
        } else {
            tv = (TextView) convertView;
        }

        // The tag carries the row's position for code that reads the view later.
        tv.setTag(position);
        tv.setText(item.getName());
        // Indents the text by 20 pixels on the left, with no padding on the other sides.
        tv.setPadding(20, 0, 0, 0);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mOnItemClickListener must be set before any row is tapped, because it is called
                // without a null check.
                mOnItemClickListener.onItemClick(v, position);
            }
        });
        // Matching by name instead of position means two regions with the same name are both
        // highlighted.
        if (selectedText != null && selectedText.equals(item.getName())) {
            tv.setBackgroundResource(R.drawable.choose_item_selected);
        } else {
            tv.setBackgroundResource(R.drawable.choose_area_item_selector);
        }
        return tv;
    }

    @Override
    public int getCount() {
        return mRegionData.size();
    }

    @Override
    public RegionData getItem(int position) {
        return mRegionData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
