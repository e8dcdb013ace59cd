/*
 * Holds the coupons for the list in memory and turns each one into a row. The activity appends
 * pages with addAll, empties the list with clear, and then calls notifyDataSetChanged itself,
 * because neither method notifies the list. getView reuses recycled rows through a ViewHolder kept
 * in the row's tag and fills four text fields. A tap on a row opens the coupon detail screen for
 * that coupon's product id.
 */
package com.selverel.app.aeon.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.model.Coupon;

import java.util.ArrayList;
import java.util.List;

public class MyCouponsAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Coupon> mItems;

	/**
	 * The caller must pass a non-null list and notify the list view afterwards; ArrayList.addAll
	 * throws NullPointerException on null.
	 */
	public void addAll(List<Coupon> items) {
		mItems.addAll(items);
	}

	public void clear() {
		mItems.clear();
	}

	public MyCouponsAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = new ArrayList<Coupon>();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Coupon getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever the list is cleared and refilled.
		return position;
	}

	/**
	 * Reassigned on every getView call before use, so it only refers to the row being bound during
	 * that call.
	 */
	ViewHolder holder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Coupon item = getItem(position);
		// A fresh row is inflated without a parent and its views are looked up once and cached in
		// the tag. A recycled row gets them back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_coupons, null);
			holder = new ViewHolder();
			holder.tvSubTitle = (TextView) convertView
					.findViewById(R.id.tv_subtitle);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_date_str);
			holder.tvTicketNum = (TextView) convertView
					.findViewById(R.id.tv_ticket_number);
			holder.tvTargetDays = (TextView) convertView
					.findViewById(R.id.tv_target_days);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rebound on every call so recycled rows open the item they currently show
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						Act_Coupon_Detail.class);
				// The coupon is looked up at tap time, using the position captured when the row
				// was last bound.
				intent.putExtra("id", getItem(position).getProductid());
				mContext.startActivity(intent);
			}
		});

		holder.tvSubTitle.setText(item.getSubtitle());
		holder.tvDate.setText(item.getDate_str());
		holder.tvTicketNum.setText(item.getTicket_number());
		holder.tvTargetDays.setText(item.getTarget_days());

		return convertView;
	}

	class ViewHolder {
		public TextView tvSubTitle;
		public TextView tvDate;
		public TextView tvTicketNum;
		public TextView tvTargetDays;
	}
}
