/*
 * Shows a list of prize activities fetched once with a Volley GET, and opens a detail web screen
 * for the tapped row. onCreate binds an adapter over an empty list, so no rows exist until the
 * success callback of loadingLuck passes the parsed info list to both the list field and the
 * adapter. The click handler reads that same list field, so adapter positions and list positions
 * refer to the same object. ListViewAdapter renders each item's title, prize status and icon
 * through a reused row holder.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.model.LuckActivities;
import com.selverel.app.aeon.model.LuckActivitiesReq;
import com.selverel.app.aeon.net.GsonRequest;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class Act_Luck_Activities extends Activity {
	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	private TextView tv_title;
	/**
	 * Null until the first successful response; the click handler reads it, and rows to click
	 * exist only after it is set.
	 */
	private List<LuckActivities> list;
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_luck_activities);
		mListView = (ListView) findViewById(R.id.luck_activities_list);
		// 设置适配器为ListView
		mListViewAdapter = new ListViewAdapter(Act_Luck_Activities.this,
				new ArrayList<LuckActivities>());
		// The adapter starts over an empty list, so getCount returns 0 before data arrives.
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Act_Luck_Activities.this,
						Act_Luck_Activities_Web.class);
				// The tapped item's id is passed to the web screen under the key "id".
				intent.putExtra("id", list.get(position).getId());
				startActivity(intent);
			}
		});
		Button back = (Button) findViewById(R.id.btn_title_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("活动中心");
		loadingLuck();
	}

	private void loadingLuck() {
		GsonRequest<LuckActivitiesReq> gsonRequest = new GsonRequest<LuckActivitiesReq>(
				Method.GET, "https://app.mall-service.example:8080/mallapi//prize/search.json", null,
				new Response.Listener<LuckActivitiesReq>() {
					@Override
					public void onResponse(LuckActivitiesReq response) {
						// A null response or a false status leaves the list unchanged and shows no
						// message; only request errors show a toast.
						if (response != null && response.getStatus()) {
							list = response.getInfolist();
							mListViewAdapter.setmList(list);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show("网络连接错误");
					}
				}, LuckActivitiesReq.class);
		mRequestQueue.add(gsonRequest);
		mRequestQueue.start();
	}

	/**
	 * BaseAdapter over a replaceable list of activities; setmList swaps the whole list and
	 * redraws.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private List<LuckActivities> mList;
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Holds only the holder of the row bound most recently; each getView call overwrites it.
		 */
		private ViewHolder viewHolder;
		private ImageLoader mImageLoader;

		public ListViewAdapter(Context c, List<LuckActivities> list) {
			mContext = c;
			mList = list;
			mInflater = LayoutInflater.from(mContext);
			mImageLoader = new ImageLoader(mContext);
		}

		/**
		 * Replaces the list reference rather than copying items, then tells the view to redraw.
		 */
		public void setmList(List<LuckActivities> mList) {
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
			// The row position serves as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LuckActivities luckActivities = (LuckActivities) getItem(position);
			// A row is inflated only when no recycled view is given; its child views are looked up
			// once and kept in the tag for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.act_luck_activities_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_mall_logo = (ImageView) convertView
						.findViewById(R.id.iv_mall_logo);
				viewHolder.tv_quan_name = (TextView) convertView
						.findViewById(R.id.tv_quan_name);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tv_quan_name.setText(luckActivities.getTitle());
			// The tv_time view shows the prize status text here.
			viewHolder.tv_time.setText(luckActivities.getPrize_status());

			mImageLoader.DisplayImage(luckActivities.getIcon(),
					viewHolder.iv_mall_logo);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_mall_logo;
			TextView tv_quan_name;
			TextView tv_time;

		}
	}
}
