/*
 * Adapter for a one-column text menu backed by a fixed string array. getView binds each row, tags
 * it with its position and attaches one shared click listener. A click reads the tag back, records
 * it as the selected row, redraws the list so only that row gets the selected background, then
 * tells the registered OnItemClickListener. setSelectedPositionNoNotify and setTextSize only
 * change state that the next getView pass reads.
 */
package com.selverel.app.aeon.shop.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selverel.app.aeon.R;

/**
 * 描述：弹出菜单（单列文字列表）适配器，点击项高亮并回调
 */
public class PopMenuAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mItems;
	/**
	 * -1 matches no row, so nothing is highlighted until a click or setSelectedPositionNoNotify
	 * sets a real position.
	 */
	private int selectedPos = -1;// 选中项
	/**
	 * A value of 0 or less keeps the text size from the item layout, because getView applies it
	 * only when positive.
	 */
	private float textSize = 0;
	private OnItemClickListener mOnItemClickListener;
	private View.OnClickListener onClickListener;

	public PopMenuAdapter(Context context, String[] items) {
		mContext = context;
		mItems = items;
		// One listener instance is shared by all rows; it tells rows apart only through the
		// position that getView stores in the view tag.
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectedPos = (Integer) view.getTag();
				notifyDataSetChanged();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(view, selectedPos);
				}
			}
		};
	}

	/**
	 * 设置选中项，不刷新界面（在设置到列表之前调用）
	 */
	public void setSelectedPositionNoNotify(int pos) {
		selectedPos = pos;
	}

	/**
	 * 设置字体大小，单位 sp
	 */
	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		// A null array gives an empty menu instead of failing.
		return mItems == null ? 0 : mItems.length;
	}

	@Override
	public String getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_menu_item, parent, false);
		} else {
			view = (TextView) convertView;
		}
		// Set on every bind because a recycled view still carries the tag of the row it showed
		// before.
		view.setTag(position);
		view.setText(getItem(position));
		if (textSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		// Both branches set a background so a recycled row never keeps the highlight of its
		// previous position.
		if (position == selectedPos) {
			view.setBackgroundResource(R.drawable.choose_item_selected);
		} else {
			view.setBackgroundResource(R.drawable.choose_area_item_selector);
		}
		view.setOnClickListener(onClickListener);
		return view;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
}
