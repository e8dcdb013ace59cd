/*
 * Feeds a list view with push messages, one row per BeanPushMsg showing its title and creation
 * date as yyyy-MM-dd. The list is held by reference, not copied, and a null list shows as empty.
 * Rows are recycled through the ViewHolder stored in each view's tag.
 */
package com.selverel.app.aeon.setting.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.bgservice.bean.BeanPushMsg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * [消息中心] 消息列表适配器：显示消息标题和日期
 */
public class MessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<BeanPushMsg> mData;
	private LayoutInflater mInflater;
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public MessageAdapter(Context context, List<BeanPushMsg> data) {
		mContext = context;
		mData = data;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public BeanPushMsg getItem(int position) {
		// Unlike getCount this does not check for a null list. With a null list getCount returns
		// 0, so no position is ever requested.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row's place rather than the message
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_info, parent, false);
			holder = new ViewHolder();
			holder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// The colours are captured once from the freshly inflated layout before any row alters
			// them, so they are the layout's original colours.
			holder.titleColors = holder.tv_item.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BeanPushMsg item = getItem(position);
		holder.tv_item.setText(item.getTitle());
		// 点击后标题会被置灰，复用的行恢复原来的颜色
		holder.tv_item.setTextColor(holder.titleColors);
		// A createTime of 0 or below counts as unset. Any other value is read as epoch
		// milliseconds in the device time zone, so 86400000 shows as 1970-01-02 in a UTC+8 zone.
		if (item.getCreateTime() > 0) {
			holder.tv_time.setText(mFormat.format(new Date(item.getCreateTime())));
		} else {
			// Cleared explicitly because a recycled row still holds the previous item's date.
			holder.tv_time.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_item;
		public TextView tv_time;
		public ColorStateList titleColors;
	}
}
