/*
 * Lists the user's saved shops from the local CollectionRecord store and opens the detail screen
 * for a tapped shop. The adapter starts with an empty list in onCreate. loading then replaces that
 * list with the records from findAllById("0") and notifies the view. onResume calls loading again,
 * so the records are re-read each time the screen comes to the front, including right after
 * onCreate. The activity's list field and the adapter hold the same list, so click positions match
 * the rows shown.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.db.CollectionRecord;
import com.selverel.app.aeon.detail.activity.Act_Shop_Detail;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.model.CollectionRecordBean;

import java.util.ArrayList;
import java.util.List;

public class Act_Shop_Collection extends Activity {

	/**
	 * Database helper created with this activity as its context.
	 */
	private CollectionRecord cr;
	private List<CollectionRecordBean> list;
	private ListView mListView;
	private ListViewAdatper mListViewAdatper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_collection);
		cr = new CollectionRecord(Act_Shop_Collection.this);
		mListView = (ListView) findViewById(R.id.shop_collection_list);
		((TextView) findViewById(R.id.tv_title)).setText("店铺收藏");
		findViewById(R.id.btn_title_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Act_Shop_Collection.this.finish();
					}
				});

		// The adapter exists from the start, so the ListView always has one even before any
		// records are read.
		if (mListViewAdatper == null) {
			mListViewAdatper = new ListViewAdatper(Act_Shop_Collection.this,
					new ArrayList<CollectionRecordBean>());
		}
		mListView.setAdapter(mListViewAdatper);
		loading();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Act_Shop_Collection.this,
						Act_Shop_Detail.class);
				// Passes the tapped record's id as "shopid", taken from the list last loaded,
				// which is the one the adapter shows.
				intent.putExtra("shopid", list.get(position).getId());
				startActivity(intent);
			}
		});

	}

	/**
	 * Reads all records for id "0" and hands them to the adapter, which redraws the list.
	 */
	private void loading() {
		list = cr.findAllById("0");
		mListViewAdatper.setmList(list);

	}

	@Override
	protected void onResume() {
		// Re-reading here makes changes made on other screens appear when the user returns.
		loading();
		super.onResume();
	}

	class ListViewAdatper extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		/**
		 * Holder for the row currently being bound; getView reassigns it on every call.
		 */
		private ViewHolder mHolder;
		private List<CollectionRecordBean> mList;
		private ImageLoader mImageLoader;

		public ListViewAdatper(Context context, List<CollectionRecordBean> list) {
			this.mContext = context;
			this.mList = list;
			this.mInflater = LayoutInflater.from(context);
			mImageLoader = new ImageLoader(context);
		}

		/**
		 * Swaps in the given list as the backing data and tells the ListView to redraw.
		 */
		public void setmList(List<CollectionRecordBean> mList) {
			this.mList = mList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row gets a holder stored as its tag, and a recycled row reuses that holder
			// instead of looking its views up again.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.act_shop_collection_item, null);
				mHolder = new ViewHolder();
				mHolder.iv_mall_logo = (ImageView) convertView
						.findViewById(R.id.iv_mall_logo);
				mHolder.tv_quan_name = (TextView) convertView
						.findViewById(R.id.tv_quan_name);
				mHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				mHolder.tv_location = (TextView) convertView
						.findViewById(R.id.tv_location);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// The icon is loaded through ImageLoader into the row image; the title, date and shop
			// name are set as text.
			mImageLoader.DisplayImage(mList.get(position).getIcon(),
					mHolder.iv_mall_logo);
			mHolder.tv_quan_name.setText(mList.get(position).getTitle());
			mHolder.tv_time.setText(mList.get(position).getDate());
			mHolder.tv_location.setText(mList.get(position).getShopName());

			return convertView;
		}

		class ViewHolder {
			ImageView iv_mall_logo;
			TextView tv_quan_name;
			TextView tv_time;
			TextView tv_location;
		}

	}
}
