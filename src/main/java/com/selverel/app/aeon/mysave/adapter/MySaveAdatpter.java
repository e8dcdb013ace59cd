/*
 * Backs the favourites list with a BaseAdapter over BeanRespMySave items. It inflates
 * layout_save_item rows and reuses them through a ViewHolder kept in each row's tag. Each row
 * shows the title and icon, and shows the time and explanation only when they are not blank. A tap
 * opens the shop detail page when the host Act_MySave is on its shop tab; otherwise it opens an
 * intent built by ActionIntent from the item's type and id.
 */
package com.selverel.app.aeon.mysave.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.detail.activity.Act_Shop_Detail;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.mysave.Act_MySave;
import com.selverel.app.aeon.mysave.bean.BeanRespMySave;
import com.selverel.app.aeon.util.ActionIntent;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 我的收藏列表适配器：店铺、优惠、活动共用，点击进入对应详情
 */
public class MySaveAdatpter extends BaseAdapter {
	private List<BeanRespMySave> mData;
	/**
	 * Because this field is static, every instance shares the inflater of the adapter constructed
	 * most recently.
	 */
	private static LayoutInflater mInflater;
	/**
	 * Reassigned on every getView call, so it is valid only for the row currently being bound.
	 */
	private ViewHolder mHolder;
	private Context mContext;
	private ImageLoader mImageLoader;

	public MySaveAdatpter(Context context, List<BeanRespMySave> data) {
		mData = data;
		mContext = context;
		mImageLoader = new ImageLoader(mContext);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public BeanRespMySave getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_save_item, null);
			mHolder = new ViewHolder();
			mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.tv_explain = (TextView) convertView.findViewById(R.id.tv_explain);
			mHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final BeanRespMySave item = getItem(position);
		mHolder.tv_name.setText(item.getTitle());
		// 店铺没有时间和说明，空的不显示
		if (StringUtils.isNotBlank(item.getTimeStr())) {
			mHolder.tv_time.setText(item.getTimeStr());
			mHolder.tv_time.setVisibility(View.VISIBLE);
		} else {
			mHolder.tv_time.setVisibility(View.GONE);
		}
		if (StringUtils.isNotBlank(item.getCouponExplain())) {
			mHolder.tv_explain.setText(item.getCouponExplain());
			mHolder.tv_explain.setVisibility(View.VISIBLE);
		} else {
			mHolder.tv_explain.setVisibility(View.GONE);
		}
		mImageLoader.DisplayImage(item.getIcon(), mHolder.iv_logo);

		// A new listener is set on every bind, so a recycled row always opens its current item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				// When the context is not Act_MySave, only the type branch can apply.
				if (mContext instanceof Act_MySave && ((Act_MySave) mContext).isShopTab()) {
					// 店铺收藏
					intent = new Intent(mContext, Act_Shop_Detail.class);
					// Concatenating with "" gives a String, whatever type getId returns.
					intent.putExtra("shopid", item.getId() + "");
				} else if (StringUtils.isNotBlank(item.getType())) {
					intent = ActionIntent.getIntent(mContext, item.getType(), item.getId() + "");
				}
				// If neither branch applied, intent stays null and the tap does nothing.
				if (intent != null) {
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Being static, the holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_explain;
		public ImageView iv_logo;
	}
}
