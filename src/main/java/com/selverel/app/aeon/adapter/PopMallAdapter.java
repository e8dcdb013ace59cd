package com.selverel.app.aeon.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selverel.app.aeon.R;

/**
 * 描述：选择商场弹出层右边的商场列表适配器，点击的商场用选中背景显示
 */
public class PopMallAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mMallNames;
	private int selectedDrawbleId = -1;
	private int normalDrawbleId = -1;
	private int selectedPos = -1;// 选中项
	private float textSize = 0;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * @param context
	 * @param mallNames
	 *            商场名称
	 * @param sId
	 *            选中项背景
	 * @param nId
	 *            普通项背景
	 */
	public PopMallAdapter(Context context, String[] mallNames, int sId, int nId) {
		mContext = context;
		mMallNames = mallNames;
		selectedDrawbleId = sId;
		normalDrawbleId = nId;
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
		return mMallNames == null ? 0 : mMallNames.length;
	}

	@Override
	public String getItem(int position) {
		return mMallNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.mall_choose_item, parent, false);
		} else {
			view = (TextView) convertView;
		}
		view.setText(getItem(position));
		if (textSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		view.setBackgroundResource(position == selectedPos ? selectedDrawbleId : normalDrawbleId);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
