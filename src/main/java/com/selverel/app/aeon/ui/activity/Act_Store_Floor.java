/*
 * Shows a mall's floors in a left list and the shops on the selected floor in a right list.
 * onCreate reads the "mallid" extra and requests the floor names. When they arrive it fills
 * floors, attaches the left adapter and loads the shops of floor 0. Picking a floor highlights it
 * and reloads the shops, and picking a shop opens its detail page. Both adapters read the
 * activity's floors and shops arrays directly, so each array is assigned before its adapter is
 * attached.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.detail.activity.Act_Shop_Detail;
import com.selverel.app.aeon.model.FloorShop;
import com.selverel.app.aeon.net.GsonRequest;
import com.selverel.app.aeon.net.resp.FloorShopResp;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商户楼层引导页面
 */
public class Act_Store_Floor extends Activity implements AdapterView.OnItemClickListener {
	private ListView lvFloors, lvShops;
	private TextView tvTitle;
	private String[] floors;
	private String[] shops;
	/**
	 * Starts at 0, which matches the floor whose shops are loaded first, so the initial highlight
	 * and the shown shops agree.
	 */
	private int mCurSelector; // 当前选中楼层
	private String mallid; // 当前商圈id
	private RequestQueue queue; // 网络队列
	private FloorLeftAdapter floorAdapter; // 左边楼层adapter
	/**
	 * Replaced by a new adapter on every shop response, successful or not.
	 */
	FloorRightAdapter shopAdaper;
	/**
	 * Index i here matches shops[i] and row i of the right list, because shops is built from this
	 * list in the same order; onItemClick relies on that.
	 */
	protected List<FloorShop> shopsData = new ArrayList<FloorShop>();

	/**
	 * Analytics session tracking is paired: each pause report here has a matching resume report
	 * below.
	 */
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_store_list_floor);
		lvFloors = (ListView) findViewById(R.id.lv_floorlist_floor);
		lvFloors.setOnItemClickListener(this);
		lvShops = (ListView) findViewById(R.id.lv_floorlist_slaeslist);
		lvShops.setOnItemClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("楼层导航");
		findViewById(R.id.btn_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Act_Store_Floor.this.finish();
					}
				});

		// Concatenated unchanged into both request URLs, the floor request below and every shop
		// request.
		mallid = getIntent().getStringExtra("mallid");
		JsonObjectRequest req = new JsonObjectRequest(
				"https://api.mall-service.example:8080/mallapi//"
						+ "mall/floor.json?mallid="
						+ mallid, null, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								// optBoolean yields false when "status" is absent, so such a
								// response leaves the left list empty.
								if (response != null
										&& response.optBoolean("status")) {

									JSONArray array = response
											.optJSONArray("mallfloor");
									floors = new String[array.length()];
									for (int i = 0; i < array.length(); i++) {
										floors[i] = array.optString(i);
									}
									// Created only after floors is filled, because getCount reads
									// floors.length.
									floorAdapter = new FloorLeftAdapter();
									lvFloors.setAdapter(floorAdapter);
									// 请求数据
									if (floors.length > 0) {
										doShopsReq(0);
									}
								}

							}
						}, null);

		queue = HuibaoApplication.getVolleyReqQueue();
		queue.add(req);
		queue.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One listener serves both lists, and the id of the clicked list tells them apart.
		switch (parent.getId()) {
		case R.id.lv_floorlist_floor:
			// 左侧listview
			mCurSelector = position;
			// Redrawing the left list makes getView apply the selected background to the new
			// position and the default background to the old one.
			floorAdapter.notifyDataSetChanged();
			// 请求数据
			doShopsReq(position);
			break;
		case R.id.lv_floorlist_slaeslist:
			// 点击右侧进入商户详情		
			Intent intent = new Intent(Act_Store_Floor.this,Act_Shop_Detail.class);
			// Position indexes shopsData, whose order matches the shop names shown in the right
			// list.
			intent.putExtra("shopid", shopsData.get(position).getShopid());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the shops of floors[position]; for example, with floors {"B1","1F"} and position 1
	 * the query ends in floor=1F. On success the right list shows the returned shop names.
	 * Otherwise the list is emptied and a toast says the floor has no shops.
	 */
	private void doShopsReq(int position) {
		GsonRequest<FloorShopResp> req = new GsonRequest<FloorShopResp>(
				Method.GET, "https://api.mall-service.example:8080/mallapi//"
						+ "shop/floorshop.json?mallid="
						+ mallid
						+ "&floor="
						+ floors[position], null,
				new Response.Listener<FloorShopResp>() {
					@Override
					public void onResponse(FloorShopResp response) {
						if (response != null && response.isStatus()) {
							shopsData.addAll(response.getFloorshop());
							// From here on shopsData is the response's own list, so the click
							// lookups in onItemClick index that list.
							shopsData = response.getFloorshop();
							shops = new String[shopsData.size()];
							for (int i = 0; i < shops.length; i++) {
								shops[i] = shopsData.get(i).getShopname();
							}
							shopAdaper = new FloorRightAdapter();
							lvShops.setAdapter(shopAdaper);
						} else {
							// Clearing the data and making a zero-length shops array makes the new
							// adapter report a count of 0, which blanks the right list.
							shopsData.clear();
							shops = new String[shopsData.size()];
							shopAdaper = new FloorRightAdapter();
							lvShops.setAdapter(shopAdaper);
							 ToastUtil.show("该楼层没有店铺信息");
						}
					}
				}, null, FloorShopResp.class);

		queue.add(req);
		queue.start();
	}

	/**
	 * Renders the floor names and gives the row at mCurSelector the selected background and every
	 * other row the default one.
	 */
	class FloorLeftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return floors.length;
		}

		@Override
		public Object getItem(int position) {
			return floors[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row may still carry the other background, so the background is set on
			// both branches below.
			if (convertView == null) {
				convertView = LayoutInflater.from(Act_Store_Floor.this)
						.inflate(R.layout.item_list_floor_left, null);
			}

			TextView tv = (TextView) convertView
					.findViewById(R.id.tv_floor_left);
			tv.setText(floors[position]);

			// 选中状态
			if (mCurSelector == position) {
				tv.setBackgroundResource(R.drawable.f2);
			} else {
				// 默认状态
				tv.setBackgroundResource(R.drawable.f1);
			}

			return convertView;
		}

	}

	/**
	 * Renders one shop name per row from the shops array.
	 */
	class FloorRightAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shops.length;
		}

		@Override
		public Object getItem(int position) {
			return shops[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Act_Store_Floor.this)
						.inflate(R.layout.item_list_floor_right, null);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.tv_floor_right);
			tv.setText(shops[position]);
			return convertView;
		}
	}
}
