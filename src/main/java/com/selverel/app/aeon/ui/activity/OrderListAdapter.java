/*
 * Holds the orders for a list in memory and turns each one into a row with a title, price, status
 * and icon. addAll and clear change only the backing list, so callers must call
 * notifyDataSetChanged themselves. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag and hands the icon URL to an ImageLoader. Only the icon is clickable, and it opens the
 * coupon detail screen with the order's product id.
 */
package com.selverel.app.aeon.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.model.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Order> mItems;

	/**
	 * Appends the orders one by one in their given order. It does not notify the list view.
	 */
	public void addAll(List<Order> items) {
		for (Order order : items) {
			mItems.add(order);
		}
	}

	public void clear() {
		mItems.clear();
	}

	public OrderListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = new ArrayList<Order>();
		// One image loader per adapter, shared by every row it binds.
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Order getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reassigned on every getView call, so it only refers to the row being bound during that call.
	 */
	ViewHolder holder = null;
	private ImageLoader mImageLoader;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Order item = getItem(position);
		// A fresh row is inflated without a parent and its views are cached in the tag. A recycled
		// row gets them back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order_list, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_subtitle);
			holder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_totalprice);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tv_status_str);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rebound on every call so recycled rows open the item they currently show
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						Act_Coupon_Detail.class);
				// The order is read from mItems at tap time, using the position captured when the
				// row was last bound.
				intent.putExtra("id", mItems.get(position).getProductid());
				mContext.startActivity(intent);
			}
		});

		// Any exception while binding is printed, and the row is still returned with whatever
		// fields were set before the failure.
		try {
		holder.tvTitle.setText(item.getSubtitle());
		// For example, a total price of 25 is shown as "￥25".
		holder.tvPrice.setText("￥"+item.getTotalprice());
		holder.tvStatus.setText(item.getStatus_str());
		
			mImageLoader.DisplayImage(item.getIcon(), holder.ivIcon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * A static nested class, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		public TextView tvTitle;
		public TextView tvPrice;
		public TextView tvStatus;
		public ImageView ivIcon;
	}
}
