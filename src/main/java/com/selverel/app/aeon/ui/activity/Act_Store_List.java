/*
 * Shows a paged, pull-to-refresh list of offers. The "type" extra supplies the URL base, the
 * "name" extra supplies the title, and the "mallid" extra supplies the mall. doReq fetches the
 * page held in paramPage, and displayTodayList turns each result into string maps in
 * todayListData, which the adapter shows. Pulling from the start reloads page 1 and pulling from
 * the end loads the next page. A network error rolls the page number back. The title also chooses
 * which detail screen a click opens.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.adapter.TodayListAdatpter;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.detail.activity.Act_Event_Detail;
import com.selverel.app.aeon.model.Mall;
import com.selverel.app.aeon.net.GsonRequest;
import com.selverel.app.aeon.net.json.FashSale;
import com.selverel.app.aeon.net.json.TodayListData;
import com.selverel.app.aeon.net.json.TodayListResult;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Act_Store_List extends Activity {
	private RelativeLayout loading_view;
	private View empty_view;
	private String title;
	private String type;
	private TodayListAdatpter mListAdapter;
	private PullToRefreshListView mLvMall;
	private TodayListResult todayListResultData;
	TodayListResult resp;
	ArrayList<Mall> malls = new ArrayList<Mall>();
	/**
	 * The application-wide Volley queue, fetched when the activity is constructed.
	 */
	RequestQueue queue = HuibaoApplication.getVolleyReqQueue();
	TextView tvTittle;
	/**
	 * Kept as a string for the URL and parsed to an int whenever it is stepped up or down.
	 */
	protected String paramPage = "1";

	private String mallid;

	private ArrayList<HashMap<String, String>> todayListData = new ArrayList<HashMap<String, String>>();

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
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_common_list);
		loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		loading_view.setVisibility(View.VISIBLE);
		empty_view = findViewById(R.id.empty_view);

		// 优惠类型
		type = getIntent().getStringExtra("type");

		title = getIntent().getStringExtra("name");

		// 商圈id
		mallid = getIntent().getStringExtra("mallid");

		setUpViews();

		findViewById(R.id.btn_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Act_Store_List.this.finish();
					}
				});

		// 请求数据
		doReq(type);
	}

	private void setUpViews() {
		mLvMall = (PullToRefreshListView) findViewById(R.id.lv_common_list);
		mListAdapter = new TodayListAdatpter(this, todayListData);
		mLvMall.setAdapter(mListAdapter);

		mLvMall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 进入详情页面
				Intent intent = new Intent();
				
				// Only the title "精品优惠" opens the coupon detail; every other title opens the event
				// detail.
				if (TextUtils.equals("精品优惠", title)) {
					
					intent.setClass(Act_Store_List.this,
							Act_Coupon_Detail.class);
				}else{
					intent.setClass(Act_Store_List.this, Act_Event_Detail.class);
				}
				// The click position is one ahead of the adapter index, so position 1 reads the
				// first map.
				intent.putExtra("id",
						mListAdapter.getItem(position - 1).get("id"));
				startActivity(intent);
			}
		});

		mLvMall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				switch (refreshView.getCurrentMode()) {
				case PULL_FROM_END:
				case MANUAL_REFRESH_ONLY:
					// For the "限时抢购" title the page number stays the same, so pulling from the end
					// re-requests the current page.
					if (!"限时抢购".equals(title)) {
						// 改变页数
						paramPage = (Integer.parseInt(paramPage) + 1) + "";
					}
					// 重新请求
					doReq(type);
					break;

				default:
					// 重置为第一页
					paramPage = "1";
					doReq(type);
					break;
				}
			}
		});

		tvTittle = (TextView) findViewById(R.id.tv_title);
		tvTittle.setText(title);
	}

	private void doReq(String type) {
		// type is the whole URL up to the first query parameter. For example, a type ending in
		// "list.json?" with mallid 5 and page 2 gives list.json?mallid=5&page=2.
		GsonRequest<TodayListResult> req = new GsonRequest<TodayListResult>(
				Method.GET, type + "mallid=" + mallid + "&page=" + paramPage,
				null, new Response.Listener<TodayListResult>() {
					@Override
					public void onResponse(TodayListResult response) {
						// 重置ui 状态
						loading_view.setVisibility(View.GONE);
						// Stops the pull-to-refresh spinner whatever the response holds.
						mLvMall.onRefreshComplete();

						// A failed status shows the empty view but keeps the existing rows in
						// todayListData.
						if (response != null && response.isStatus()) {
							empty_view.setVisibility(View.GONE);
							// 赋值数据给全局变量TodayListResult
							todayListResultData = response;
							// 显示地点列表
							displayTodayList();
						} else {
							// 数据为空显示空view
							empty_view.setVisibility(View.VISIBLE);
						}
					}

				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Undoes the earlier page step: page "3" goes back to "2", so the next
						// pull from the end asks for page 3 again, and page "1" stays as it is.
						empty_view.setVisibility(View.GONE);
						loading_view.setVisibility(View.GONE);
						mLvMall.onRefreshComplete();
						if (!"1".equals(paramPage)) {
							paramPage = (Integer.parseInt(paramPage) - 1) + "";
						}
						error.printStackTrace();
						ToastUtil.show("网络错误");

					}
				}, TodayListResult.class);
		queue.add(req);
		queue.start();
	}

	/**
	 * Keys of each row map built in displayTodayList.
	 */
	static final String KEY_ID = "id";
	static final String KEY_IMG = "img";
	static final String KEY_DATE = "date";
	static final String KEY_TITLE = "title";
	static final String KEY_AREA = "area";
	static final String KEY_BUYCOUNT = "buy_count";
	static final String KEY_CURRENTPRICE = "current_price";
	static final String KEY_LIMIT = "limit";

	/**
	 * A page whose list is empty shows the "all loaded" toast and adds nothing. Page 1 replaces
	 * the rows and later pages append to them. An entry with a null id is a flash-sale group: each
	 * of its items becomes its own row, with the group's point as the date. Any other entry
	 * becomes one row with area, buy count and team price.
	 */
	public void displayTodayList() {
		loading_view.setVisibility(View.GONE);
		if (todayListResultData.isStatus()) {
			// 判断是否加载更多完成
			if (todayListResultData.getInfolist().isEmpty()) {
				ToastUtil.show("已加载全部");
			}
			// 判断是否刷新
			if (paramPage.equals("1")) {
				todayListData.clear();
			}
			// 遍历赋值
			for (TodayListData couponlistData : todayListResultData
					.getInfolist()) {
				// 创建map
				HashMap<String, String> map = new HashMap<String, String>();

				// 区分限时抢购
				if (couponlistData.getId() == null) {
					for (FashSale fashSale : couponlistData.getList()) {
						// 每个抢购商品单独一个map
						map = new HashMap<String, String>();
						// 配置参数 限时抢购
						map.put(KEY_ID, fashSale.getId());
						map.put(KEY_IMG, fashSale.getIcon());
						map.put(KEY_DATE, couponlistData.getPoint());
						map.put(KEY_TITLE, fashSale.getTitle());
						map.put(KEY_CURRENTPRICE, fashSale.getMarket_price());
						map.put(KEY_LIMIT, fashSale.getLimit());
						// 添加到数据源
						todayListData.add(map);
					}
				} else {
					// 配置参数 精品优惠 活动体验
					map.put(KEY_ID, couponlistData.getId());
					map.put(KEY_IMG, couponlistData.getIcon());
					map.put(KEY_DATE, couponlistData.getDate());
					map.put(KEY_TITLE, couponlistData.getTitle());
					map.put(KEY_AREA, couponlistData.getName());
					// 精品优惠 活动体验
					map.put(KEY_BUYCOUNT, couponlistData.getBuy_count());
					map.put(KEY_CURRENTPRICE, couponlistData.getTeam_price());
					// 添加到数据源
					todayListData.add(map);
				}
			}
			// Redraws the list only after every row of this page has been added.
			mListAdapter.notifyDataSetChanged();
		}
	}
}
