/*
 * Shows the user's saved items in three tabs (shop, discount, activity) inside a pull-to-refresh
 * list, loading one page at a time from the searchMyCollection endpoint. onCreate runs initData,
 * getViews, setViewsValue and setListeners in that order, then loads page 1 of the shop tab. A tab
 * click changes mState, recolors the labels, slides the indicator and reloads from page 1. Pulling
 * from the end increments paramPage and sets isPullDown, so a failed load keeps the rows already
 * shown. Responses are parsed with fastjson into mDatas, a list shared with the adapter: page 1
 * replaces its contents and later pages append to it.
 */
package com.selverel.app.aeon.mysave;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.mysave.adapter.MySaveAdatpter;
import com.selverel.app.aeon.mysave.bean.BeanRespMySave;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.base.BaseActivity;
import com.selverel.core.util.DialogHelper;
import com.selverel.core.util.Dip2PxUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class Act_MySave extends BaseActivity implements View.OnClickListener {
	private Button btn_title_back;
	private TextView tv_title;
	private LinearLayout ad_indicator = null;
	private LinearLayout ad_fake_indicator = null;
	private ImageView iv_indicator = null;
	private TextView tv_shop;
	private TextView tv_discount;
	private TextView tv_activity;
	/**
	 * The indicator's current x offset in pixels; each slide animation starts from this value.
	 */
	private int curLeft = 0;

	private PullToRefreshListView lv_myactivity;

	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();

	// 显示的收藏类型，1：优惠，3：活动，4：店铺
	public static final int STATE_DISCOUNT = 1;
	public static final int STATE_ACTIVITY = 3;
	public static final int STATE_SHOP = 4;
	/**
	 * Number of tabs; both the screen width and the indicator strip width are divided by it to
	 * size and place the indicator.
	 */
	private static final int MOUDLE_COUNT = 3;
	
	/**
	 * The selected tab's type, which is sent to the server as activityType.
	 */
	private int mState = STATE_SHOP;
	private List<BeanRespMySave> mDatas = null;
	private MySaveAdatpter mAdapter = null;

	/**
	 * Success and both failure paths reset this to false, so it only ever describes the request in
	 * flight.
	 */
	private boolean isPullDown = false; // 是否是上拉加载更多而来，失败时不清空已有数据
	private RelativeLayout loading_view;
	/**
	 * One-based page number; tab switches and pull-from-start reset it to 1, and pull-from-end
	 * increments it.
	 */
	private int paramPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mysave);
		this.initData();
		this.getViews();
		this.setViewsValue();
		this.setListeners();
		loading_view.setVisibility(View.VISIBLE);
		// The first load uses the shop tab that initData selected.
		loadingSaveData(mState, paramPage);
	}

	@Override
	protected void initData() {
		mState = STATE_SHOP;
		mDatas = new ArrayList<BeanRespMySave>();
		// The adapter and the activity share one mDatas list, so clearing or appending here
		// changes what the adapter shows.
		mAdapter = new MySaveAdatpter(this, mDatas);
	}

	@Override
	protected void getViews() {
		this.btn_title_back = (Button) findViewById(R.id.btn_title_back);
		this.tv_title = (TextView) findViewById(R.id.tv_title);
		this.ad_indicator = (LinearLayout) findViewById(R.id.ad_indicator);
		this.ad_fake_indicator = (LinearLayout) findViewById(R.id.ad_fake_indicator);
		this.iv_indicator = (ImageView) findViewById(R.id.iv_indicator);
		this.tv_shop = (TextView) findViewById(R.id.tv_shop);
		this.tv_discount = (TextView) findViewById(R.id.tv_discount);
		this.tv_activity = (TextView) findViewById(R.id.tv_activity);
		this.loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		this.lv_myactivity = (PullToRefreshListView) findViewById(R.id.lv_myactivity);
		this.lv_myactivity.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the end loads the next page; every other mode reloads page 1 and
				// leaves isPullDown unset.
				switch (refreshView.getCurrentMode()) {
				case PULL_FROM_END:
				case MANUAL_REFRESH_ONLY:
					paramPage++;
					isPullDown = true;
					loadingSaveData(mState, paramPage);
					break;
				case DISABLED:
				case BOTH:
				case PULL_FROM_START:
				default:
					paramPage = 1;
					loadingSaveData(mState, paramPage);
					break;
				}
			}
		});
	}

	@Override
	protected void setViewsValue() {
		this.tv_title.setText("我的收藏");
		this.lv_myactivity.setAdapter(mAdapter);
		// The indicator is one third of the screen width and 3 dp tall; for example, a 1080 px
		// screen gives a 360 px indicator.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int iv_width = width / MOUDLE_COUNT;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iv_width,
				Dip2PxUtil.dip2px(this, 3));
		this.iv_indicator.setLayoutParams(lp);
	}

	@Override
	protected void setListeners() {
		this.btn_title_back.setOnClickListener(this);
		this.tv_shop.setOnClickListener(this);
		this.tv_discount.setOnClickListener(this);
		this.tv_activity.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_shop:
			if (this.mState != STATE_SHOP) {
				mState = STATE_SHOP;
				this.initItems(mState);
				// Shop is tab index 0; each tab's left edge is the strip width divided by three,
				// times the index, so here the indicator slides from curLeft back to x 0.
				final TranslateAnimation animation = new TranslateAnimation(curLeft, this.ad_indicator.getWidth() / MOUDLE_COUNT * 0, 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(100);
				animation.setFillAfter(true);
				this.iv_indicator.startAnimation(animation);
				this.curLeft = this.ad_indicator.getWidth() / MOUDLE_COUNT * 0;
				loading_view.setVisibility(View.VISIBLE);
				paramPage = 1;
				loadingSaveData(mState, paramPage);
			}
			break;
		case R.id.tv_discount:
			if (this.mState != STATE_DISCOUNT) {
				mState = STATE_DISCOUNT;
				this.initItems(mState);
				// Discount is tab index 1, so on a 1080 px strip the indicator moves to 360 px;
				// setFillAfter keeps it there after the 100 ms animation.
				final TranslateAnimation animation = new TranslateAnimation(curLeft, this.ad_indicator.getWidth() / MOUDLE_COUNT * 1, 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(100);
				animation.setFillAfter(true);
				this.iv_indicator.startAnimation(animation);
				this.curLeft = this.ad_indicator.getWidth() / MOUDLE_COUNT * 1;
				loading_view.setVisibility(View.VISIBLE);
				paramPage = 1;
				loadingSaveData(mState, paramPage);
			}
			break;
		case R.id.tv_activity:
			if (this.mState != STATE_ACTIVITY) {
				mState = STATE_ACTIVITY;
				this.initItems(mState);
				// Activity is tab index 2, which is 720 px on a 1080 px strip; curLeft is then
				// updated so the next slide starts from here.
				final TranslateAnimation animation = new TranslateAnimation(curLeft, this.ad_indicator.getWidth() / MOUDLE_COUNT * 2, 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(100);
				animation.setFillAfter(true);
				this.iv_indicator.startAnimation(animation);
				this.curLeft = this.ad_indicator.getWidth() / MOUDLE_COUNT * 2;
				loading_view.setVisibility(View.VISIBLE);
				paramPage = 1;
				loadingSaveData(mState, paramPage);
			}
			break;
		case R.id.btn_title_back:
			this.finish();
			break;
		}
	}

	/**
	 * Sets all three labels to black, then highlights only the label matching state; any other
	 * value leaves all three black.
	 */
	private void initItems(int state) {
		tv_shop.setTextColor(this.getResources().getColor(R.color.black));
		tv_discount.setTextColor(this.getResources().getColor(R.color.black));
		tv_activity.setTextColor(this.getResources().getColor(R.color.black));
		if (state == STATE_SHOP) {
			tv_shop.setTextColor(Color.parseColor("#ad0074"));
		} else if (state == STATE_DISCOUNT) {
			tv_discount.setTextColor(Color.parseColor("#ad0074"));
		} else if (state == STATE_ACTIVITY) {
			tv_activity.setTextColor(Color.parseColor("#ad0074"));
		}
	}

	/**
	 * Builds the GET URL from the tab type, the stored user id and the page number, then queues it
	 * on the shared Volley queue. The parameter shadows the paramPage field, but every call here
	 * passes the field's value.
	 */
	private void loadingSaveData(int activityType, int paramPage) {
		String url = "https://app.mall.example:8080/aeonapi/searchMyCollection?";
		url += "activityType=" + activityType;
		url += "&userId=" + SpfsUtil.getUserId();
		url += "&currPageNum=" + paramPage;

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The refresh spinner and the loading overlay are dismissed before the
						// response is examined, whatever the outcome.
						lv_myactivity.onRefreshComplete();
						loading_view.setVisibility(View.GONE);
						if (response == null) {
							ToastUtil.show(getResources().getString(R.string.net_work_error));
						} else {
							String result = response.optString("result");
							// Success needs a result of "1"; msg then carries the JSON array of
							// saved items, and a blank msg is reported as a network error.
							if (StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)) {
								isPullDown = false;
								String msg = response.optString("msg");
								if (StringUtils.isBlank(msg)) {
									ToastUtil.show(getResources().getString(R.string.net_work_error));
								} else {
									List<BeanRespMySave> respSaves = JSON.parseArray(msg, BeanRespMySave.class);
									showMyFavData(respSaves);
								}
							} else {
								// A failed next-page load returns early and keeps both the rows
								// already shown and the incremented paramPage.
								if (isPullDown) {
									isPullDown = false;
									return;
								}
								// 隐藏loading
								loading_view.setVisibility(View.GONE);
								// 清空数据
								if (mDatas != null) {
									// For a first-page or tab load, mDatas is emptied and the list
									// hidden so the previous tab's rows do not stay visible; the
									// server's msg is shown as the reason.
									mDatas.clear();
								}
								// 隐藏列表
								lv_myactivity.setVisibility(View.GONE);
								// 该分类下无数据
								String msg = response.optString("msg");
								DialogHelper.showToastShort(Act_MySave.this, msg);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						lv_myactivity.onRefreshComplete();
						ToastUtil.show(getResources()
								.getString(R.string.net_work_error));
						// 隐藏Loading
						loading_view.setVisibility(View.GONE);
						// Rolling paramPage back, for example from 3 to 2, makes the next pull
						// from the end request page 3 again.
						if (isPullDown) {
							// 上拉加载失败：保留已有数据，下次仍加载该页
							isPullDown = false;
							Act_MySave.this.paramPage--;
							return;
						}
						// 清空数据
						if (mDatas != null) {
							// A failed first-page or tab load empties the shared list and hides
							// the list view.
							mDatas.clear();
						}
						// 隐藏列表
						lv_myactivity.setVisibility(View.GONE);
					}
				});
		mRequestQueue.add(req);
		mRequestQueue.start();
	}

	private void showMyFavData(List<BeanRespMySave> datas) {
		loading_view.setVisibility(View.GONE);
		// Reads the paramPage field: page 1 refills mDatas and attaches a new adapter, while later
		// pages append and notify. For example, 10 rows shown plus 10 returned on page 2 gives 20.
		if (paramPage == 1) {
			// 清空原来数据
			mDatas.clear();
			if (datas != null) {
				mDatas.addAll(datas);
			}
			// 设置Adapter
			mAdapter = new MySaveAdatpter(this, mDatas);
			lv_myactivity.setAdapter(mAdapter);
			// Visibility is restored here because the failure paths hide the list.
			lv_myactivity.setVisibility(View.VISIBLE);
		} else {
			// 不管是否含有更多数据，都刷新Adapter
			if (datas != null) {
				mDatas.addAll(datas);
			}
			mAdapter.notifyDataSetChanged();
			lv_myactivity.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True only while the shop tab (type 4) is selected.
	 */
	public boolean isShopTab() {
		return mState == STATE_SHOP;
	}
}
