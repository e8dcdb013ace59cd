/*
 * Shows the signed-in user's favourite coupons in a pull-to-refresh list, fetched page by page
 * from the server with a Volley POST. onCreate wires the views and the refresh listener, then runs
 * the first loadData. Every later load comes from a pull gesture, which first adjusts page and
 * then calls loadData. The response callbacks either build the adapter over mCoupons on the first
 * success, or clear and extend that same list afterwards. The fields page, isPullDown, mCoupons
 * and mCouponListAdatpter are the state shared between the gesture handler and the callbacks.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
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
import com.selverel.app.aeon.adapter.YqAdapter;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.model.FavCoupon;
import com.selverel.app.aeon.net.GsonPostParamsRequest;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Act_FavDiscount extends Activity {
	/**
	 * Passed with each response to YqAdapter.toCouponListMap when it is turned into row maps.
	 */
	public static final String FAVORITE_TYPE = "favorite_coupon";
	private TextView mTitleView;
	private View mLoadingView;
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	private PullToRefreshListView mListView = null;
	private TodayListAdatpter mCouponListAdatpter;
	/**
	 * Row maps behind the adapter; created from the first successful response and then changed in
	 * place, so the adapter keeps seeing the same list object.
	 */
	private ArrayList<HashMap<String, String>> mCoupons;
	/**
	 * 1-based page number sent with each request; raised by a pull from the end, reset to 1 by a
	 * pull from the start, and stepped back after a network error.
	 */
	private int page = 1;
	private View mBackView;
	/**
	 * Set when a pull from the end starts a load, so a failed status on that load shows no toast;
	 * it is cleared only in that branch.
	 */
	protected boolean isPullDown = false;
	private View mEmptyView;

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

		setContentView(R.layout.act_common_list);

		mListView = (PullToRefreshListView) findViewById(R.id.lv_common_list);
		mLoadingView = findViewById(R.id.loading_view);
		mEmptyView = findViewById(R.id.empty_view);
		mListView.setEmptyView(mEmptyView);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleView.setText("优惠收藏");
		mTitleView.getPaint().setFakeBoldText(true);
		mBackView = findViewById(R.id.btn_title_back);
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// A pull from the end asks for the next page, e.g. page 2 becomes 3; any other
				// mode reloads from page 1, which makes the response handler clear the list first.
				switch (refreshView.getCurrentMode()) {
				case PULL_FROM_END:
				case MANUAL_REFRESH_ONLY: {
					page++;
					isPullDown = true;
					loadData();
					break;
				}
				case PULL_FROM_START:
				default: {
					page = 1;
					loadData();
					break;
				}

				}

			}
		});

		loadData();

	}

	private void loadData() {

		String sign = SpfsUtil.getSign();

		// An empty stored sign means no login, so a toast is shown and the screen closes without
		// sending any request.
		if ("".equals(sign)) {
			ToastUtil.show("请登录后再查看收藏信息。");
			finish();

		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("sign", sign);
			params.put("page", page + "");
			// Stays visible until either callback hides it.
			mLoadingView.setVisibility(View.VISIBLE);

			GsonPostParamsRequest<FavCoupon> mGsonPostReq = new GsonPostParamsRequest<FavCoupon>(
					Method.POST,
					"https://app.mall-service.example:8080/mallapi//v1/account/favoriteinfo.json",
					null,
					new Response.Listener<FavCoupon>() {
						@Override
						public void onResponse(FavCoupon response) {
							// Ends the refresh indicator before the status check, so it stops
							// whether or not data came back.
							mListView.onRefreshComplete();
							mLoadingView.setVisibility(View.GONE);
							if (response.isStatus()) {
								// First success: the adapter is created over the converted list,
								// whatever the page number.
								if (mCouponListAdatpter == null) {
									mCoupons = YqAdapter.toCouponListMap(response, FAVORITE_TYPE);
									mCouponListAdatpter = new TodayListAdatpter(
											Act_FavDiscount.this, mCoupons);
									mListView.setAdapter(mCouponListAdatpter);
								} else {
									// A page-1 reload replaces the rows, while later pages are
									// appended below the existing ones.
									if (page == 1) {
										mCoupons.clear();
									}
									mCoupons.addAll(YqAdapter.toCouponListMap(response, FAVORITE_TYPE));
									mCouponListAdatpter.notifyDataSetChanged();
								}
							} else {
								if (isPullDown) {
									isPullDown = false;
								} else {

									ToastUtil.show("暂无数据");
								}

							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							mListView.onRefreshComplete();
							mLoadingView.setVisibility(View.GONE);
							// Undoes the increment of a failed pull-up so the next pull from the
							// end asks for the same page again, e.g. 4 falls back to 3; page 1
							// stays at 1.
							if (page > 1) {
								page--;
							}
							ToastUtil.show("网络错误");
						}
					}, FavCoupon.class, params);
			mRequestQueue.add(mGsonPostReq);
			mRequestQueue.start();
		}

	}

}
