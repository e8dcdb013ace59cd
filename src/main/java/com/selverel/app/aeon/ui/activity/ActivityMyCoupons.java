/*
 * Shows the user's coupons in a pull-to-refresh list, filtered by one of three status tabs, and
 * loads them one page at a time from a server. Each load POSTs the sign, page and status and
 * appends the returned coupons to a MyCouponsAdapter. The fields paramPage and paramStatus are the
 * shared state that drives every load. Tab taps reset the page to 1 and set the status, pulls
 * reset or advance the page, and initData reads both to build the request. A response that arrives
 * after the tab has changed is dropped by comparing the status captured when the request was sent.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.model.MyCouponsResp;
import com.selverel.app.aeon.net.GsonPostParamsRequest;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.HashMap;

public class ActivityMyCoupons extends Activity implements View.OnClickListener {
	private PullToRefreshListView mListView;
	private View mEmptyView;
	private View mLoadingView;
	private MyCouponsAdapter mAdapter;
	private Button mBtnNotUsed;
	private Button mBtnUsed;
	private Button mBtnOutOfDate;

	/**
	 * Taken from the application once, when the activity is constructed, and reused for every page
	 * request.
	 */
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();

	/**
	 * One-based page sent with each request. A pull from the end increments it, a tab tap or pull
	 * from the start resets it to 1, and a failed request rolls it back.
	 */
	private int paramPage = 1;
	/**
	 * Coupon filter sent to the server: 1 for the not-used tab, 2 for used, 3 for out-of-date, as
	 * set in onClick. The default of 1 matches the first load made by onCreate.
	 */
	private int paramStatus = 1;

	/**
	 * Pairs with onResume so the analytics agent can track the time spent on this screen.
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
		setContentView(R.layout.act_mycoupons);
		// initViews must run first, because initData uses mLoadingView and the response handlers
		// use mListView and mAdapter.
		initViews();
		initData();
	}

	public static void actionIntent(Context context) {
		Intent intent = new Intent(context, ActivityMyCoupons.class);
		context.startActivity(intent);
	}

	/**
	 * Sends one page request built from the current paramPage and paramStatus, with the loading
	 * view shown meanwhile. Results are appended rather than replacing the list, so a caller
	 * restarting at page 1 must clear the adapter first.
	 */
	private void initData() {
		mLoadingView.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sign", SpfsUtil.getSign());
		params.put("page", paramPage + "");
		params.put("status", paramStatus + "");
		// Snapshot of the status for this request. If the user taps Used (status 2) while a
		// not-used (status 1) request is pending, the late reply sees 1 != 2 and is ignored.
		final int status = paramStatus;

		GsonPostParamsRequest<MyCouponsResp> request = new GsonPostParamsRequest<MyCouponsResp>(
				Request.Method.POST, "https://api.shop.example:8080/mallapi//v1/account/myticketlist.json", null,
				new Response.Listener<MyCouponsResp>() {
					@Override
					public void onResponse(MyCouponsResp response) {
						// A stale reply leaves the loading view and the refresh indicator for the
						// newer request to clear.
						if (status != paramStatus) {
							return;
						}
						mLoadingView.setVisibility(View.GONE);
						mListView.onRefreshComplete();
						// Only a non-empty list is appended. notifyDataSetChanged still runs on an
						// empty page or a failure, so with nothing loaded the list falls back to
						// its empty view.
						if (response.isStatus()) {
							if (response.getTicketlist() != null
									&& !response.getTicketlist().isEmpty()) {
								mAdapter.addAll(response.getTicketlist());
							}
						} else {
							ToastUtil.show("请求数据失败");
						}
						mAdapter.notifyDataSetChanged();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setVisibility(View.GONE);
						mListView.onRefreshComplete();
						// Undoes the increment made by the pull, so the next pull retries the same
						// page. For example, a failed page 3 sets paramPage back to 2, and the
						// next pull asks for 3 again; page 1 stays at 1.
						if (paramPage > 1) {
							paramPage--;
						}
						ToastUtil.show("网络连接错误，请检查您的网络");
					}
				}, MyCouponsResp.class, params);
		mRequestQueue.add(request);
		mRequestQueue.start();
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("我的优惠券");
		mListView = (PullToRefreshListView) findViewById(R.id.lv_myorder_list);
		mEmptyView = findViewById(R.id.empty_view);
		mLoadingView = findViewById(R.id.loading_view);
		mBtnNotUsed = (Button) findViewById(R.id.btn_myorder_notuse);
		mBtnUsed = (Button) findViewById(R.id.btn_myorder_used);
		mBtnOutOfDate = (Button) findViewById(R.id.btn_myorder_outofdate);
		mBtnNotUsed.setOnClickListener(this);
		mBtnUsed.setOnClickListener(this);
		mBtnOutOfDate.setOnClickListener(this);

		// Hidden until initData shows it. The empty view is attached so the list swaps to it
		// whenever the adapter count is zero.
		mLoadingView.setVisibility(View.GONE);
		mListView.setEmptyView(mEmptyView);
		((TextView) findViewById(R.id.tv_title)).setText("我的优惠券");
		findViewById(R.id.btn_title_back).setOnClickListener(this);

		mAdapter = new MyCouponsAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull from the start clears the list and reloads page 1. A pull from
						// the end or a manual refresh fetches the next page. Any other mode resets
						// to page 1 without clearing.
						switch (refreshView.getCurrentMode()) {
						case PULL_FROM_START:
							mAdapter.clear();
							paramPage = 1;
							break;
						case PULL_FROM_END:
						case MANUAL_REFRESH_ONLY:
							paramPage++;
							break;
						default:
							paramPage = 1;
							break;
						}
						initData();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Each tab clears the list, restarts at page 1 with its own status and reloads. It
		// highlights itself and greys out the other two tabs, so only one tab looks selected.
		switch (v.getId()) {
		case R.id.btn_myorder_notuse:
			mAdapter.clear();
			mBtnUsed.setTextColor(Color.parseColor("#666666"));
			mBtnUsed.setBackgroundColor(Color.TRANSPARENT);
			mBtnOutOfDate.setTextColor(Color.parseColor("#666666"));
			mBtnOutOfDate.setBackgroundColor(Color.TRANSPARENT);

			mBtnNotUsed.setTextColor(Color.parseColor("#fc4700"));
			mBtnNotUsed.setBackgroundResource(R.drawable.tab_fash_sale);
			paramPage = 1;
			paramStatus = 1;
			initData();
			break;
		case R.id.btn_myorder_used:
			mAdapter.clear();
			mBtnNotUsed.setTextColor(Color.parseColor("#666666"));
			mBtnNotUsed.setBackgroundColor(Color.TRANSPARENT);
			mBtnOutOfDate.setTextColor(Color.parseColor("#666666"));
			mBtnOutOfDate.setBackgroundColor(Color.TRANSPARENT);

			mBtnUsed.setTextColor(Color.parseColor("#fc4700"));
			mBtnUsed.setBackgroundResource(R.drawable.tab_fash_sale);
			paramPage = 1;
			paramStatus = 2;
			initData();
			break;
		case R.id.btn_myorder_outofdate:
			mAdapter.clear();
			mBtnNotUsed.setTextColor(Color.parseColor("#666666"));
			mBtnNotUsed.setBackgroundColor(Color.TRANSPARENT);
			mBtnUsed.setTextColor(Color.parseColor("#666666"));
			mBtnUsed.setBackgroundColor(Color.TRANSPARENT);

			mBtnOutOfDate.setTextColor(Color.parseColor("#fc4700"));
			mBtnOutOfDate.setBackgroundResource(R.drawable.tab_fash_sale);
			paramPage = 1;
			paramStatus = 3;
			initData();
			break;
		// The back button in the title bar closes the activity.
		case R.id.btn_title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
