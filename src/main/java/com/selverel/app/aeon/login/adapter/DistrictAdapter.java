package com.selverel.app.aeon.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.db.bean.BeanDistrict;

import java.util.List;

/**
 * 地址选择：区县列表适配器
 */
public class DistrictAdapter extends BaseAdapter {

	private Context mContext;
	private List<BeanDistrict> mData;
	private LayoutInflater mInflater;

	public DistrictAdapter(Context context, List<BeanDistrict> data) {
		mContext = context;
		mData = data;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public BeanDistrict getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.city_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BeanDistrict item = getItem(position);
		holder.tv_name.setText(item == null ? "" : item.getDistrictName());
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_name;
	}
}
