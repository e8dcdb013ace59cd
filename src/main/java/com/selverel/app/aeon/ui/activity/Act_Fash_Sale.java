/*
 * Shows the flash-sale list for one mall, for either today or tomorrow. The request URL is the
 * caller's "type" prefix plus mallid and date query values, and the reply is parsed into
 * TodayListResult. Each reply clears the list and then flattens the grouped results into rows: one
 * header row per time point, followed by that point's items. The two tabs change the date and
 * reload the list. The title button opens the flash-sale help page in Act_Disclaim, and tapping a
 * row opens the coupon detail for that row's id.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.adapter.FashSaleListAdapter;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.net.GsonRequest;
import com.selverel.app.aeon.net.json.FashSale;
import com.selverel.app.aeon.net.json.TodayListData;
import com.selverel.app.aeon.net.json.TodayListResult;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class Act_Fash_Sale extends Activity implements OnClickListener {

	private ListView mLvMall;
	private FashSaleListAdapter mListAdapter;
	/**
	 * This list is handed to the adapter when it is built, and initData appends the flattened rows
	 * to it.
	 */
	private List<FashSale> mData = new ArrayList<FashSale>();

	private TextView tvTittle;
	private TextView tvToday;
	private TextView tvTomorrow;

	private String todayDateStr;
	private String tomorrowDateStr;
	/**
	 * Date value sent to the server, either "today" or "tomorrow"; it starts as today and only the
	 * tabs change it.
	 */
	private String paramDate;

	/**
	 * URL prefix from the intent; the code appends "mallid=" straight after it, so the prefix must
	 * carry everything before that, query separator included.
	 */
	private String type;
	private String title;

	private TodayListResult todayListResultData;
	private RequestQueue queue = HuibaoApplication.getVolleyReqQueue();
	private RelativeLayout loadingView;
	private String mallid;

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_fash_sale);
		loadingView = (RelativeLayout) findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("name");
		mallid = getIntent().getStringExtra("mallid");
		todayDateStr = "today";
		paramDate = todayDateStr;
		tomorrowDateStr = "tomorrow";
		setUpViews();
		doReq();
	}

	private void setUpViews() {
		findViewById(R.id.btn_title_other).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.btn_title_other)).setText("秒杀秘籍");
		findViewById(R.id.btn_title_other).setOnClickListener(this);
		mLvMall = (ListView) findViewById(R.id.lv_common_list);
		mLvMall.setEmptyView(findViewById(R.id.empty_view));
		mListAdapter = new FashSaleListAdapter(this, mData);
		mLvMall.setAdapter(mListAdapter);

		tvToday = ((TextView) findViewById(R.id.tv_today));
		tvTomorrow = ((TextView) findViewById(R.id.tv_tomorrow));
		tvToday.setOnClickListener(this);
		tvTomorrow.setOnClickListener(this);
		findViewById(R.id.btn_title_back).setOnClickListener(this);

		tvTittle = (TextView) findViewById(R.id.tv_title);
		tvTittle.setText(title);
		mLvMall.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Act_Fash_Sale.this, Act_Coupon_Detail.class);
				intent.putExtra("id", mListAdapter.getItem(position).getId());
				startActivity(intent);
			}
		});
	}

	public void refresh() {
		doReq();
	}

	private void doReq() {
		loadingView.setVisibility(View.VISIBLE);
		// Example: a prefix of "P?" with mallid "7" on the tomorrow tab gives
		// "P?mallid=7&date=tomorrow".
		GsonRequest<TodayListResult> req = new GsonRequest<TodayListResult>(Method.GET, type + "mallid=" + mallid
				+ "&date=" + paramDate, null, new Response.Listener<TodayListResult>() {
			@Override
			public void onResponse(TodayListResult response) {
				loadingView.setVisibility(View.GONE);
				// Clearing first means each reply replaces the rows rather than adding to them. A
				// null reply or a false status therefore leaves the list empty, and the empty view
				// shows.
				mListAdapter.clear();
				if (response != null && response.isStatus()) {// 有数据，并验证成功
					todayListResultData = response;
					displayTodayList();
				} else {
					VolleyLog.d("false", "");
				}
				mListAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				loadingView.setVisibility(View.GONE);
				ToastUtil.show("网络错误");
				// On a network error the list is emptied too, so rows from the other date never
				// stay on screen.
				mListAdapter.clear();
				mListAdapter.notifyDataSetChanged();
			}
		}, TodayListResult.class);
		queue.add(req);
		queue.start();
	}

	/**
	 * 显示优惠列表
	 */
	public void displayTodayList() {
		loadingView.setVisibility(View.GONE);
		if (todayListResultData.isStatus()) {
			initData(todayListResultData.getInfolist());
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Flattening example: two groups holding 2 items and 1 item give 5 rows, in the order header,
	 * item, item, header, item.
	 */
	private void initData(List<TodayListData> list) {
		for (TodayListData todayListData : list) {
			FashSale pointItem = new FashSale();
			// A header row is a FashSale with only its title set, taken from the group's point
			// value.
			pointItem.setTitle(todayListData.getPoint());
			mData.add(pointItem);
			for (FashSale dataItem : todayListData.getList()) {
				mData.add(dataItem);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.tv_today:
				// The chosen tab gets orange text and the tab background, while the other tab gets
				// grey text on a transparent background; then the list reloads for the new date.
				tvToday.setTextColor(Color.parseColor("#fc4700"));
				tvTomorrow.setTextColor(Color.parseColor("#666666"));
				tvToday.setBackgroundResource(R.drawable.tab_fash_sale);
				tvTomorrow.setBackgroundColor(Color.TRANSPARENT);
				paramDate = todayDateStr;
				doReq();
				break;
			case R.id.tv_tomorrow:
				tvToday.setTextColor(Color.parseColor("#666666"));
				tvTomorrow.setTextColor(Color.parseColor("#fc4700"));
				tvTomorrow.setBackgroundResource(R.drawable.tab_fash_sale);
				tvToday.setBackgroundColor(Color.TRANSPARENT);
				paramDate = tomorrowDateStr;
				doReq();
				break;
			case R.id.btn_title_back:
				finish();
				break;
			case R.id.btn_title_other:
				intent = new Intent(this, Act_Disclaim.class);
				intent.putExtra("type",Act_Disclaim.FASH_SECRET);
				startActivity(intent);
				break;

			default:
				break;
		}
	}
}
