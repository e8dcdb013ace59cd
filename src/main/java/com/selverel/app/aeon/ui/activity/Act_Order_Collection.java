/*
 * Shows coupons saved in a local CollectionRecord store, and opens the coupon detail screen for a
 * tapped row. loading queries the store with findAllById("1"), keeps the result in list and hands
 * that same list to the adapter, so click positions match the rows. loading runs in onCreate and
 * again on every onResume, so the list is read again each time the screen returns to the front,
 * including right after creation. The inner adapter fills each row with icon, title, date and shop
 * name, and shows either a price block or a luck block.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.db.CollectionRecord;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.model.CollectionRecordBean;

import java.util.ArrayList;
import java.util.List;

public class Act_Order_Collection extends Activity {
	private ListView mListView;
	private ListViewAdatper mListViewAdatper;
	/**
	 * Local store opened with this activity as its context.
	 */
	private CollectionRecord cr;
	/**
	 * The same list object the adapter shows; replaced on each load.
	 */
	private List<CollectionRecordBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_collection);
		cr = new CollectionRecord(Act_Order_Collection.this);
		mListView = (ListView) findViewById(R.id.order_collection_list);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("优惠收藏");
		Button back = (Button) findViewById(R.id.btn_title_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (mListViewAdatper == null) {
			mListViewAdatper = new ListViewAdatper(Act_Order_Collection.this, new ArrayList<CollectionRecordBean>());
		}
		mListView.setAdapter(mListViewAdatper);
		// The click listener reads list at click time, so it always uses whatever the latest load
		// stored.
		loading();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Act_Order_Collection.this,
						Act_Coupon_Detail.class);
				// The tapped record's id goes to the detail screen under the key "id".
				intent.putExtra("id", list.get(position).getId());
				startActivity(intent);
			}
		});
	}

	private void loading() {
		// Each call queries the store again and replaces the adapter's list rather than merging
		// into it.
		list = cr.findAllById("1");
		mListViewAdatper.setmList(list);
	}

	@Override
	protected void onResume() {
		// Reloads on every return to the screen, so records changed elsewhere show up; on first
		// start this follows the load in onCreate, so the store is read twice.
		loading();
		super.onResume();
	}

	class ListViewAdatper extends BaseAdapter {
		private List<CollectionRecordBean> mList;
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Holder of the row bound last; each getView call overwrites it.
		 */
		private ViewHolder mHolder;
		private ImageLoader mImageLoader;

		public ListViewAdatper(Context c, List<CollectionRecordBean> list) {
			mContext = c;
			mList = list;
			mInflater = LayoutInflater.from(mContext);
			mImageLoader = new ImageLoader(mContext);
		}

		/**
		 * Swaps in the new list reference and redraws.
		 */
		public void setmList(List<CollectionRecordBean> mList) {
			this.mList = mList;
			notifyDataSetChanged();
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Child views are looked up only for newly inflated rows and cached in the tag;
			// recycled rows reuse them.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.inc_product, null);
				mHolder = new ViewHolder();
				mHolder.iv_mall_logo = (ImageView) convertView
						.findViewById(R.id.iv_mall_logo);
				mHolder.tv_quan_name = (TextView) convertView
						.findViewById(R.id.tv_quan_name);
				mHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				mHolder.tv_location = (TextView) convertView
						.findViewById(R.id.tv_location);
				mHolder.tv_icon_time = (ImageView) convertView
						.findViewById(R.id.tv_icon_time);
				mHolder.tv_icon_location = (ImageView) convertView
						.findViewById(R.id.tv_icon_location);
				mHolder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				mHolder.price_layout = (LinearLayout) convertView
						.findViewById(R.id.price_layout);
				mHolder.luck_layout = (LinearLayout) convertView
						.findViewById(R.id.luck_layout);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			mImageLoader.DisplayImage(mList.get(position).getIcon(),
					mHolder.iv_mall_logo);
			mHolder.tv_quan_name.setText(mList.get(position).getTitle());
			mHolder.tv_time.setText(mList.get(position).getDate());
			mHolder.tv_location.setText(mList.get(position).getShopName());
			// An is_price value of "1" shows the luck block and hides the price; any other value
			// shows the price block with its text. Both branches set both visibilities, because a
			// recycled row may still carry the other state.
			if (mList.get(position).getIs_price().equals("1")) {
				mHolder.luck_layout.setVisibility(View.VISIBLE);
				mHolder.price_layout.setVisibility(View.GONE);
			} else {
				mHolder.luck_layout.setVisibility(View.GONE);
				mHolder.price_layout.setVisibility(View.VISIBLE);
				mHolder.tv_price.setText(mList.get(position).getPrice());
			}
			return convertView;
		}

		class ViewHolder {
			ImageView iv_mall_logo;
			TextView tv_quan_name;
			TextView tv_time;
			TextView tv_location;
			ImageView tv_icon_time;
			ImageView tv_icon_location;
			TextView tv_price;
			LinearLayout price_layout;
			LinearLayout luck_layout;
		}
	}

}
