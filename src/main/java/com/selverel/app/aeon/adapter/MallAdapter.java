/*
 * Binds a list of ShopData to rows built from inc_product, showing the subtitle, area, date, logo
 * and an optional price. getView reuses rows through a ViewHolder stored in the view tag and hides
 * the price block when an item has no team price.
 */
package com.selverel.app.aeon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.model.ShopData;

import java.util.ArrayList;

/**
 * 商场列表adapter
 */
public class MallAdapter extends BaseAdapter {
	
	/**
	 * The caller's list, read directly by getCount, getItem and getView; changes to it appear only
	 * after notifyDataSetChanged.
	 */
	ArrayList<ShopData> shopDatas;
	Context mContext;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;

	public MallAdapter(ArrayList<ShopData> shopDatas,Context context) {
		this.shopDatas=shopDatas;
		mContext=context;
		mInflater=LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return shopDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return shopDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holder of the row being bound, reassigned on every getView call.
	 */
	ViewHolder holder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopData item=shopDatas.get(position);
		// Only a new row looks up its child views; a recycled row gets them back from the tag.
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.inc_product, null);
			holder=new ViewHolder();
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_quan_name);
			holder.tvLocation=(TextView) convertView.findViewById(R.id.tv_location);
			holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
			holder.iv=(ImageView) convertView.findViewById(R.id.iv_mall_logo);
			holder.tvPrice=(TextView) convertView.findViewById(R.id.tv_price);
			holder.priceLayout=convertView.findViewById(R.id.price_layout);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		String price=item.getTeam_price();
		// A null or empty team price hides the price block with INVISIBLE, which keeps its space
		// so the row does not shift. Any other value, including whitespace, is shown as it is.
		if (price==null||price.equals("")) {
			holder.priceLayout.setVisibility(View.INVISIBLE);
		}else{
			holder.tvPrice.setText(price);
			holder.priceLayout.setVisibility(View.VISIBLE);
		}
		holder.tvName.setText(item.getSubtitle());
		holder.tvLocation.setText(item.getArea());
		holder.tvTime.setText(item.getDate());
		// The image loader is created once per adapter and shared by all rows.
		mImageLoader.DisplayImage(item.getIcon(), holder.iv);
		return convertView;
	}

	static class ViewHolder {
		public TextView tvName;
		public TextView tvLocation;
		public TextView tvPrice;
		public TextView tvTime;
		public ImageView iv;
		public View priceLayout;
	}

}
