/*
 * Base adapter for the address picker lists: it turns a list of T into one text row per item and
 * leaves only the item-to-name mapping, nameOf, to each subclass. It keeps the caller's list
 * object, not a copy, so changes made to that list appear after notifyDataSetChanged.
 */
package com.selverel.app.aeon.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import java.util.List;

/**
 * 地址选择：省、市、区县列表共用的适配器，每行显示 nameOf 给出的名称
 */
public abstract class AddressAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mData;
	private LayoutInflater mInflater;

	public AddressAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list never asks getItem for a row of a null list.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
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
			// The holder stored in the row's tag saves a findViewById each time a row is reused.
			holder = (ViewHolder) convertView.getTag();
		}
		T item = getItem(position);
		// A null item shows empty text and nameOf is never called with null, so subclasses need
		// not check for it.
		holder.tv_name.setText(item == null ? "" : nameOf(item));
		return convertView;
	}

	/** The name a row shows for the item. */
	protected abstract String nameOf(T item);

	static class ViewHolder {
		public TextView tv_name;
	}
}
