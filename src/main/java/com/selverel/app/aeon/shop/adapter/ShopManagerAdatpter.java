/*
 * Binds a list of BeanRespMyShopCoupon items to rows of layout_myshopmanager_item for a ListView.
 * getView inflates a row only when no recycled view is offered, caches its child views in a
 * ViewHolder stored as the row's tag, then fills title, time, amounts and icon from the item at
 * that position. getCount, getItem and getItemId all read the list reference kept by the
 * constructor.
 */
package com.selverel.app.aeon.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.shop.bean.BeanRespMyShopCoupon;

import java.util.List;

public class ShopManagerAdatpter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the row being bound; reassigned on every getView call, so it means something only
	 * inside that call.
	 */
	private ViewHolder mHolder;
	private List<BeanRespMyShopCoupon> mData;
	private ImageLoader mImageLoader;
	/**
	 * Static, so all adapter instances share it and each constructor overwrites it with its own
	 * context's inflater.
	 */
	private static LayoutInflater mInflater;
	
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	
	public ShopManagerAdatpter(Context context, List<BeanRespMyShopCoupon> data) {
		mData = data;
		mContext = context;
		mImageLoader = new ImageLoader(mContext);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.layout_myshopmanager_item, null);

			mHolder = new ViewHolder();
			mHolder.tv_quan_name = (TextView) convertView.findViewById(R.id.tv_quan_name);
			mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			mHolder.tv_bookamount = (TextView) convertView.findViewById(R.id.tv_bookamount);
			mHolder.iv_mall_logo = (ImageView)convertView.findViewById(R.id.iv_mall_logo);

			convertView.setTag(mHolder);
		} else {

			// Recycled rows already carry their holder as a tag, so the findViewById lookups are
			// not repeated.
			mHolder = (ViewHolder) convertView.getTag();
		}

		BeanRespMyShopCoupon item = this.getItem(position);

		mHolder.tv_quan_name.setText(item.getTitle());
		mHolder.tv_time.setText("活动时间：" + item.getTimeStr());
		mHolder.tv_amount.setText("验证数量：" + item.getAmount());
		mHolder.tv_bookamount.setText("参与数量：" + item.getBookAmount());
		mImageLoader.DisplayImage(item.getIcon(), mHolder.iv_mall_logo);

		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	static class ViewHolder {
		public TextView tv_quan_name;
		public TextView tv_time;
		public TextView tv_amount;
		public TextView tv_bookamount;
		public ImageView iv_mall_logo;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public BeanRespMyShopCoupon getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

}
