/*
 * Shows the coupons of the user whose id SpfsUtil returns, in three tabs (unused, used and
 * expired), as a paged pull-to-refresh list. onCreate runs initData, getViews, setViewsValue and
 * setListeners in that order, then loads page 1 of the default unused tab. The order matters
 * because later steps use the adapter and views that earlier ones create. Tab taps,
 * pull-from-start and pull-from-end all go through loadingDiacountData, which sends a GET through
 * the shared Volley queue. Its callbacks share mState, paramPage, isPullDown and mDatas with the
 * rest of the class to decide whether to drop, replace, append or clear the list.
 */
package com.selverel.app.aeon.mydis;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.mydis.adapter.MyDiscountAdatpter;
import com.selverel.app.aeon.mydis.bean.BeanRespMyDisCount;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.base.BaseActivity;
import com.selverel.core.util.DialogHelper;
import com.selverel.core.util.Dip2PxUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class Act_MyDiscount extends BaseActivity implements View.OnClickListener {

	/**
	 * Tab states; the value is sent as the status query parameter and copied into each loaded
	 * coupon's isUsed.
	 */
	public static final int STATE_UNUSE = 0;
	public static final int STATE_USE = 1;
	public static final int STATE_OUTDATE = 2;

	/**
	 * Number of tabs. The indicator is one third of the screen wide, and each tab's offset is a
	 * multiple of a third of the indicator bar.
	 */
	private static final int MOUDLE_COUNT = 3;

	private PullToRefreshListView lv_myactivity;

	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();

	private Button btn_title_back;
	private TextView tv_title;

	private LinearLayout ad_indicator = null;
	private LinearLayout ad_fake_indicator = null;
	private ImageView iv_indicator = null;
	/**
	 * Current x offset of the indicator in pixels, used as the start point of the next slide
	 * animation.
	 */
	private int curLeft = 0;
	private TextView tv_unuse, tv_use, tv_outdate;
	private int mState = STATE_UNUSE;// default state
	private RelativeLayout loading_view;

	private List<BeanRespMyDisCount> mDatas = null;
	private MyDiscountAdatpter mAdapter = null;
	/**
	 * True while a load-more (pull-from-end) request is pending; it tells the callbacks to keep
	 * the list on failure.
	 */
	private boolean isPullDown = false;
	/**
	 * Page last requested; 1 means the next success replaces the list, while higher pages append
	 * to it.
	 */
	private int paramPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mydiscount);
		initData();
		getViews();
		setViewsValue();
		setListeners();
		// init
		loading_view.setVisibility(View.VISIBLE);
		loadingDiacountData(mState, paramPage);
	}

	@Override
	protected void initData() {
		this.mState = STATE_UNUSE;
		this.mDatas = new ArrayList<BeanRespMyDisCount>();
		this.mAdapter = new MyDiscountAdatpter(Act_MyDiscount.this, mDatas);
	}

	@Override
	protected void getViews() {
		this.btn_title_back = (Button) findViewById(R.id.btn_title_back);
		this.tv_title = (TextView) findViewById(R.id.tv_title);
		this.ad_indicator = (LinearLayout) findViewById(R.id.ad_indicator);
		this.ad_fake_indicator = (LinearLayout) findViewById(R.id.ad_fake_indicator);
		this.iv_indicator = (ImageView) findViewById(R.id.iv_indicator);
		this.tv_unuse = (TextView) findViewById(R.id.tv_unuse);
		this.tv_use = (TextView) findViewById(R.id.tv_use);
		this.tv_outdate = (TextView) findViewById(R.id.tv_outdate);

		this.loading_view = (RelativeLayout) findViewById(R.id.loading_view);

		this.lv_myactivity = (PullToRefreshListView) findViewById(R.id.lv_myactivity);
		lv_myactivity
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull from start reloads page 1. Pull from end or a manual refresh asks
						// for the next page, for example from page 2 to 3, and marks the request
						// as load-more.
						switch (refreshView.getCurrentMode()) {
						default:
							paramPage = 1;
							loadingDiacountData(mState, paramPage);
							break;
						case PULL_FROM_END:
						case MANUAL_REFRESH_ONLY:
							paramPage++;
							isPullDown = true;
							loadingDiacountData(mState, paramPage);
							break;
						}
					}
				});
	}

	@Override
	protected void setViewsValue() {
		tv_title.setText("我的优惠");
		lv_myactivity.setAdapter(mAdapter);
		// 设置 iv_indicator 宽度为屏幕的1/3
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The indicator is a third of the screen wide: a 1080 px screen gives 360 px, with a
		// height of 3 dp converted to pixels.
		int width = display.getWidth() / MOUDLE_COUNT;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				Dip2PxUtil.dip2px(this, 3));
		iv_indicator.setLayoutParams(lp);
	}

	@Override
	protected void setListeners() {
		this.btn_title_back.setOnClickListener(this);
		this.tv_unuse.setOnClickListener(this);
		this.tv_use.setOnClickListener(this);
		this.tv_outdate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		TranslateAnimation animation = null;
		switch (v.getId()) {
		case R.id.tv_unuse:
			// Tapping the tab that is already active does nothing. Otherwise the tab is
			// highlighted, the indicator slides, and page 1 of the new state is loaded.
			if (mState != STATE_UNUSE) {
				mState = STATE_UNUSE;
				// init all items and set selected item width color
				initItems(mState);
				// Slides from curLeft to slot 0. fillAfter keeps the indicator at its end
				// position, and curLeft records that position for the next slide.
				animation = new TranslateAnimation(curLeft, ad_indicator
						.getWidth()
						/ MOUDLE_COUNT * 0, 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(100);
				animation.setFillAfter(true);
				iv_indicator.startAnimation(animation);
				curLeft = ad_indicator.getWidth() / MOUDLE_COUNT * 0;
				loading_view.setVisibility(View.VISIBLE);
				paramPage = 1;
				loadingDiacountData(mState, paramPage);
			}
			break;
		case R.id.tv_use:
			if (mState != STATE_USE) {
				mState = STATE_USE;
				// init all items and set selected item width color
				initItems(mState);
				// The slot 1 offset is a third of the bar: with a 1080 px bar, 1080 / 3 * 1 = 360,
				// so the slide runs from curLeft to 360.
				animation = new TranslateAnimation(curLeft, ad_indicator
						.getWidth()
						/ MOUDLE_COUNT * 1, 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(100);
				animation.setFillAfter(true);
				iv_indicator.startAnimation(animation);
				curLeft = ad_indicator.getWidth() / MOUDLE_COUNT * 1;
				loading_view.setVisibility(View.VISIBLE);
				paramPage = 1;
				loadingDiacountData(mState, paramPage);
			}
			break;
		case R.id.tv_outdate:
			if (mState != STATE_OUTDATE) {
				mState = STATE_OUTDATE;
				// init all items and set selected item width color
				initItems(mState);
				// Slot 2: with a 1080 px bar, 1080 / 3 * 2 = 720.
				animation = new TranslateAnimation(curLeft, ad_indicator
						.getWidth()
						/ MOUDLE_COUNT * 2, 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(100);
				animation.setFillAfter(true);
				iv_indicator.startAnimation(animation);
				curLeft = ad_indicator.getWidth() / MOUDLE_COUNT * 2;
				loading_view.setVisibility(View.VISIBLE);
				paramPage = 1;
				loadingDiacountData(mState, paramPage);
			}
			break;
		case R.id.btn_title_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Resets all three labels to black, then colours only the label for the given state; an
	 * unknown state leaves all three black.
	 */
	private void initItems(int state) {
		this.tv_unuse.setTextColor(getResources().getColor(R.color.black));
		this.tv_use.setTextColor(getResources().getColor(R.color.black));
		this.tv_outdate.setTextColor(getResources().getColor(R.color.black));
		if (state == STATE_UNUSE) {
			this.tv_unuse.setTextColor(Color.parseColor("#ad0074"));
		} else if (state == STATE_USE) {
			this.tv_use.setTextColor(Color.parseColor("#ad0074"));
		} else if (state == STATE_OUTDATE) {
			this.tv_outdate.setTextColor(Color.parseColor("#ad0074"));
		}
	}

	/**
	 * 加载优惠券数据
	 * 
	 * @param status
	 * @param paramPage
	 */
	private void loadingDiacountData(int status, int paramPage) {
		// The parameter paramPage shadows the field. The query carries status, the stored user id
		// and the page, for example status=1&userId=42&currPageNum=2.
		String url = "https://api.coupon-hub.example:8080/couponapi/searchMyCoupon?";
		url += "status=" + status;
		url += "&userId=" + SpfsUtil.getUserId();
		url += "&currPageNum=" + paramPage;
		JsonObjectRequest req = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Drops a response whose tab is no longer active, such as an unused-tab
						// reply that arrives after the user switched to used, so it cannot
						// overwrite the new tab's list.
						if (status != mState) {
							return;
						}
						lv_myactivity.onRefreshComplete();
						loading_view.setVisibility(View.GONE);
						if (response == null) {
							ToastUtil.show(getResources().getString(
									R.string.net_work_error));
						} else {
							String result = response.optString("result");
							if (StringUtils.isNotBlank(result)
									&& "1".equalsIgnoreCase(result)) {
								// 成功
								isPullDown = false;
								String msg = response.optString("msg");
								// A success with a blank msg carries no list, so it is reported as
								// a network error and the list is left as it is.
								if (StringUtils.isBlank(msg)) {
									ToastUtil.show(getResources().getString(
											R.string.net_work_error));
								} else {
									// msg holds the coupons as a JSON array string parsed by
									// fastjson. Each coupon's isUsed is set to the requested
									// status, since the list is fetched per tab.
									List<BeanRespMyDisCount> respDiscount = JSON
											.parseArray(
													msg,
													BeanRespMyDisCount.class);
									if (respDiscount != null
											&& respDiscount.size() > 0) {
										for (int i = 0; i < respDiscount.size(); i++) {
											BeanRespMyDisCount item = respDiscount
													.get(i);
											// 保存该优惠券的显示状态
											item.setIsUsed(status);
										}
									}
									showMyDiscountData(respDiscount);
								}
							} else {
								// A failed load-more keeps the current list. Any other failure
								// empties mDatas, hides the list and shows the server's msg.
								if (isPullDown) {
									isPullDown = false;
								} else {
									loading_view.setVisibility(View.GONE);
									if (mDatas != null) {
										mDatas.clear();
									}
									lv_myactivity.setVisibility(View.GONE);
									String msg = response.optString("msg");
									DialogHelper.showToastShort(
											Act_MyDiscount.this, msg);
								}

							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						lv_myactivity.onRefreshComplete();
						ToastUtil.show(getResources().getString(
								R.string.net_work_error));
						loading_view.setVisibility(View.GONE);
						if (isPullDown) {
							isPullDown = false;
							// Qualified with the outer instance because the method parameter of
							// the same name shadows the field. It undoes the increment made for
							// the failed page, so the next pull asks for that page again.
							Act_MyDiscount.this.paramPage--;
						} else {
							if (mDatas != null) {
								mDatas.clear();
							}
							lv_myactivity.setVisibility(View.GONE);
						}
					}
				});
		mRequestQueue.add(req);
		mRequestQueue.start();
	}

	/**
	 * 展示数据
	 * 
	 * @param datas
	 */
	private void showMyDiscountData(List<BeanRespMyDisCount> datas) {
		loading_view.setVisibility(View.GONE);
		// Reads the field, not the requested page. Page 1 replaces the contents and binds a fresh
		// adapter to the same list; later pages append and refresh the existing adapter.
		if (paramPage == 1) {
			mDatas.clear();
			if (datas != null) {
				mDatas.addAll(datas);
			}
			mAdapter = new MyDiscountAdatpter(Act_MyDiscount.this, mDatas);
			lv_myactivity.setAdapter(mAdapter);
			lv_myactivity.setVisibility(View.VISIBLE);
		} else {
			if (datas != null) {
				mDatas.addAll(datas);
			}
			mAdapter.notifyDataSetChanged();
			lv_myactivity.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * True only on the unused tab.
	 */
	public boolean isShowVerCode() {
		return mState == STATE_UNUSE;
	}

}
