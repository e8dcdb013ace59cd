/*
 * Shows a list of city names as TextView rows, giving the row at selectedPos one background and
 * every other row another. The constructor picks the starting row: the index of defaultCity's
 * name, or 0 when that name is absent, or -1 when the list is null or empty. A row click moves
 * selectedPos, redraws the list and then tells the optional listener. PopMallAdapter reuses this
 * with its own layout and no starting selection.
 */
package com.selverel.app.aeon.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.bean.BeanRespCityMall;

import java.util.List;

/**
 * 描述：选择商场弹出层左边的城市列表适配器，选中的城市用选中背景显示；右边的商场列表见 PopMallAdapter
 */
public class PopCityAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mCityNames;
	private int selectedDrawbleId = -1;
	private int normalDrawbleId = -1;
	/**
	 * -1 highlights no row; protected so PopMallAdapter can clear the constructor's pick.
	 */
	protected int selectedPos = -1;// 选中项
	/**
	 * The inflated root must be a TextView, because getView casts it.
	 */
	protected int itemLayout = R.layout.layout_area_item;
	private float textSize = 0;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * @param context
	 * @param cityNames
	 *            城市名称
	 * @param sId
	 *            选中项背景
	 * @param nId
	 *            普通项背景
	 * @param defaultCity
	 *            默认城市，为空时选中第一个城市
	 */
	public PopCityAdapter(Context context, List<String> cityNames, int sId, int nId, BeanRespCityMall defaultCity) {
		mContext = context;
		mCityNames = cityNames;
		selectedDrawbleId = sId;
		normalDrawbleId = nId;
		if (mCityNames != null && !mCityNames.isEmpty()) {
			selectedPos = 0;
			if (defaultCity != null && defaultCity.getCityName() != null) {
				// Example: names [A, B, C] with default C gives index 2; a name not in the list
				// gives -1 and leaves row 0 selected.
				int index = mCityNames.indexOf(defaultCity.getCityName());
				if (index >= 0) {
					selectedPos = index;
				}
			}
		}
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
		return mCityNames == null ? 0 : mCityNames.size();
	}

	@Override
	public String getItem(int position) {
		return mCityNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(itemLayout, parent, false);
		} else {
			view = (TextView) convertView;
		}
		view.setText(getItem(position));
		if (textSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		// Set on every bind because a recycled row still carries the background it had for an
		// earlier position.
		view.setBackgroundResource(position == selectedPos ? selectedDrawbleId : normalDrawbleId);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored before notifyDataSetChanged so the rebind paints the new row; the
				// listener is called after that.
				selectedPos = position;
				notifyDataSetChanged();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return view;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
}
