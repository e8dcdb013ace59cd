/*
 * Shows a shop account's coupons in three tabs (states 0, 1 and 2), with pull-to-refresh paging
 * and a title-bar popup menu that either scans a QR code or logs the shop out. onCreate runs
 * initData, getViews, setViewsValue and setListeners in that order, then loads page 1 of the first
 * tab. Tab clicks, refreshes and the scanner result all feed the shared fields mState, paramPage,
 * isPullDown and mDatas. loadingMyShopData posts those values to the server, and a successful
 * reply goes to showMyShopCouponData, which replaces the rows on page 1 and appends them on later
 * pages.
 */
package com.selverel.app.aeon.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mining.app.zxing.MipcaActivityCapture;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.shop.adapter.ShopManagerAdatpter;
import com.selverel.app.aeon.shop.bean.BeanRespMyShopCoupon;
import com.selverel.app.aeon.shop.view.MenuView;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.base.BaseActivity;
import com.selverel.core.log.SLog;
import com.selverel.core.util.DialogHelper;
import com.selverel.core.util.Dip2PxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 *操作：商户辉宝兑换券码的信息
 */
public class Act_ShopManager extends BaseActivity implements View.OnClickListener {
	private View vTitle;					// 标题view
	private Button btn_title_back;			// 返回
	private Button btn_title_other;			// 操作按钮
	private TextView tv_title;				// 标题文字
	private LinearLayout ad_indicator = null;
	private LinearLayout ad_fake_indicator = null;
	private ImageView iv_indicator = null;
	/**
	 * X offset where the tab underline last stopped. Each new animation starts here so the bar
	 * slides from its current tab.
	 */
	private int curLeft = 0;
	private TextView tv_unbegin;
	private TextView tv_begin;
	private TextView tv_finish;
	private RelativeLayout loading_view;
	private PullToRefreshListView lv_myactivity;

	/**
	 * Links the scanner started from the menu to the branch in onActivityResult that handles its
	 * result.
	 */
	private static final int REQUEST_CODE_SCAN = 0x12;
	private PopupWindow pop;							// 弹出view
	private MenuView menuView;							// 菜单view
	private ArrayList<HashMap<String, String>> menuDataList;
	private int displayWidth;
	private int displayHeight;

	/**
	 * These values are sent as the "status" request parameter and also double as the tab index
	 * used to place the underline.
	 */
	private static final int STATE_UNBEGIN = 0;
	private static final int STATE_BEGIN = 1;
	private static final int STATE_FINISH = 2;
	/**
	 * Number of tabs; screen and container widths are divided by this to size and position the
	 * underline.
	 */
	private static final int MOUDLE_COUNT = 3;
	private int mState = STATE_UNBEGIN;				// 状态
	
	private List<BeanRespMyShopCoupon> mDatas = null;
	private ShopManagerAdatpter mAdapter = null;
	/**
	 * Set only when loading the next page. It tells the response handlers to keep existing rows,
	 * and the error handler to roll back paramPage.
	 */
	private boolean isPullDown = false;
	/**
	 * 1-based page number; 1 means the reply replaces the list, and anything higher means it is
	 * appended.
	 */
	private int paramPage = 1;
	private String paramUserType = "";
	
	// 菜单栏信息
	private String strMenuNames[] = { "验证", "注销" };
	/**
	 * Paired by index with strMenuNames, so both arrays must stay the same length.
	 */
	private String strMenuIds[] = { "1", "2" };
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myshopmanager);
		
		// initData must run first: it creates mAdapter, which setViewsValue attaches to the list.
		initData();
		getViews();
		setViewsValue();
		setListeners();
		
		// 获取优惠券信息
		loading_view.setVisibility(View.VISIBLE);
		loadingMyShopData(mState, paramPage, paramUserType);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		VolleyLog.d("requestCode:%d %% resultCode:%d", requestCode, resultCode);
		
		// Cancelled scans and results for other request codes are passed straight to super.
		if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
			String code = data.getExtras().getString("result");
			SLog.Console(code);
			// Only a non-blank code starting with "aeon:" opens Act_Validate, which receives the
			// code and the stored shop id; anything else just shows a toast.
			if (StringUtils.isNotBlank(code) && StringUtils.startsWith(code, "aeon:")) {
				Intent tempIntent = new Intent(this, Act_Validate.class);
				tempIntent.putExtra("code", code);
				tempIntent.putExtra("id", SpfsUtil.getShopId() + "");
				startActivity(tempIntent);
			} else {
				ToastUtil.show("无效的二维码！");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void initData() {
		// The popup is a fixed 500 px wide and as tall as the display.
		displayWidth = 500;
		displayHeight = getWindowManager().getDefaultDisplay().getHeight();
		mState = STATE_UNBEGIN;
		paramUserType = SpfsUtil.getShopUserType();
		
		// 初始化Adapter
		mDatas = new ArrayList<>();
		mAdapter = new ShopManagerAdatpter(this, mDatas);
		
		menuDataList = new ArrayList<HashMap<String, String>>();
		menuDataList.clear();
		// Builds one map per menu entry with "id" and "name" keys for MenuView.
		for (int i = 0; i < strMenuNames.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", strMenuIds[i]);
			map.put("name", strMenuNames[i]);
			menuDataList.add(map);
		}
		// The menu view and popup are created only if they do not already exist.
		if (menuView == null) {
			menuView = new MenuView(this, menuDataList);
		}
		if (pop == null) {
			pop = new PopupWindow(menuView, displayWidth, displayHeight);
			pop.setAnimationStyle(R.style.PopupWindowAnimation);
			pop.setFocusable(false);
			pop.setOutsideTouchable(true);
		}
		menuView.setOnSelectListener(new MenuView.OnSelectListener() {
			public void getValue(String id, String showText) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				// With ids "1" and "2", endsWith selects the scan entry here and the logout entry
				// below.
				if (id.endsWith("1")) {
					// 跳转到验证页面
					// 启动扫描二维码
					Intent intent = new Intent();
					intent.setClass(Act_ShopManager.this, MipcaActivityCapture.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The scanned text comes back through onActivityResult with REQUEST_CODE_SCAN.
					startActivityForResult(intent, REQUEST_CODE_SCAN);
				} else if (id.endsWith("2")) {
					ToastUtil.show("商户退出登录");
					// Logging out clears the stored login flag and shop user id, then closes this
					// screen.
					SpfsUtil.setShopLogin(false);
					SpfsUtil.setShopUserId(0);
					finish();
				}
			}
		});
	}

	@Override
	protected void getViews() {
		vTitle = findViewById(R.id.inc_title);
		btn_title_back = (Button) findViewById(R.id.btn_title_back);
		btn_title_other = (Button) findViewById(R.id.btn_title_other);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ad_indicator = (LinearLayout) findViewById(R.id.ad_indicator);
		ad_fake_indicator = (LinearLayout) findViewById(R.id.ad_fake_indicator);
		iv_indicator = (ImageView) findViewById(R.id.iv_indicator);
		tv_unbegin = (TextView) findViewById(R.id.tv_unbegin);
		tv_begin = (TextView) findViewById(R.id.tv_begin);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		
		lv_myactivity = (PullToRefreshListView) findViewById(R.id.lv_myactivity);
		lv_myactivity.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the end loads the next page and marks it as a load-more. Any other
				// mode reloads page 1 and leaves isPullDown unchanged.
				switch (refreshView.getCurrentMode()) {
					case PULL_FROM_END://上拉刷新
					case MANUAL_REFRESH_ONLY://按钮刷新
						paramPage++;
						isPullDown = true;
						loadingMyShopData(mState, paramPage, paramUserType);
						break;
					
					default://下拉刷新
						paramPage = 1;
						loadingMyShopData(mState, paramPage, paramUserType);
						break;
				}
			}
		});
	}

	@Override
	protected void setViewsValue() {
		tv_title.setText("店铺信息管理");
		btn_title_other.setText("操作");
		btn_title_other.setVisibility(View.VISIBLE);
		
		lv_myactivity.setAdapter(mAdapter);
		
		// 设置下划线长度
		int width = getWindowManager().getDefaultDisplay().getWidth() / MOUDLE_COUNT;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				Dip2PxUtil.dip2px(this, 3));
		iv_indicator.setLayoutParams(lp);
	}

	@Override
	protected void setListeners() {
		btn_title_back.setOnClickListener(this);
		btn_title_other.setOnClickListener(this);
		tv_unbegin.setOnClickListener(this);
		tv_begin.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.tv_unbegin:
				// 切换未开始
				if (mState != STATE_UNBEGIN) {
					mState = STATE_UNBEGIN;
					initItems(mState);
					
					// 下面是移动条
					TranslateAnimation animation = new TranslateAnimation(curLeft, ad_indicator.getWidth() / MOUDLE_COUNT * 0, 0, 0);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					iv_indicator.startAnimation(animation);
					curLeft = ad_indicator.getWidth() / MOUDLE_COUNT * 0;
					
					// 请求数据
					loading_view.setVisibility(View.VISIBLE);
					// Resetting to page 1 makes the reply replace the previous tab's rows.
					paramPage = 1;
					loadingMyShopData(mState, paramPage, paramUserType);
				}
				break;
			case R.id.tv_begin:
				// 切换进行中的
				if (mState != STATE_BEGIN) {
					mState = STATE_BEGIN;
					initItems(mState);
					
					// 下面是移动条
					TranslateAnimation animation = new TranslateAnimation(curLeft, ad_indicator.getWidth() / MOUDLE_COUNT * 1, 0, 0);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					iv_indicator.startAnimation(animation);
					curLeft = ad_indicator.getWidth() / MOUDLE_COUNT * 1;
					
					// 请求数据
					loading_view.setVisibility(View.VISIBLE);
					paramPage = 1;
					loadingMyShopData(mState, paramPage, paramUserType);
				}
				break;
			case R.id.tv_finish:
				// 切换已结束的
				if (mState != STATE_FINISH) {
					mState = STATE_FINISH;
					initItems(mState);
					
					// 下面是移动条
					TranslateAnimation animation = new TranslateAnimation(curLeft, ad_indicator.getWidth() / MOUDLE_COUNT * 2, 0, 0);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					iv_indicator.startAnimation(animation);
					curLeft = ad_indicator.getWidth() / MOUDLE_COUNT * 2;
					
					// 请求数据
					loading_view.setVisibility(View.VISIBLE);
					paramPage = 1;
					loadingMyShopData(mState, paramPage, paramUserType);
				}
				break;
			case R.id.btn_title_back:
				finish();
				break;
			case R.id.btn_title_other:
				// 展示菜单栏
				if (pop != null && !pop.isShowing()) {
					pop.showAsDropDown(btn_title_other);
				} else {
					pop.dismiss();
				}
				break;
		}
	}
	
	/**
	 * 初始化头部状态
	 * 
	 * @param state
	 */
	private void initItems(int state) {
		tv_unbegin.setTextColor(getResources().getColor(R.color.black));
		tv_begin.setTextColor(getResources().getColor(R.color.black));
		tv_finish.setTextColor(getResources().getColor(R.color.black));
		if (state == STATE_UNBEGIN) {
			tv_unbegin.setTextColor(Color.parseColor("#ad0074"));
		} else if (state == STATE_BEGIN) {
			tv_begin.setTextColor(Color.parseColor("#ad0074"));
		} else if (state == STATE_FINISH) {
			tv_finish.setTextColor(Color.parseColor("#ad0074"));
		}
	}


	/**
	 * The paramPage parameter shadows the field; the handlers and showMyShopCouponData read the
	 * field, which every caller passes anyway.
	 */
	private void loadingMyShopData(int status, int paramPage,
			String userType) {
		// 封装参数
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("status", status + "");
		map.put("shopid", SpfsUtil.getShopId() + "");
		map.put("currPageNum", paramPage + "");
		map.put("userType", userType);
		// The request body is a JSON object with status, shopid, currPageNum and userType, all
		// sent as strings.
		JSONObject params = new JSONObject(map);
		
		String url = "https://app.mall-service.example:8080/mallapi/searchShopCoupons?";
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Both handlers stop the refresh spinner and hide the loading view first,
						// so the UI does not stay busy whatever the outcome.
						lv_myactivity.onRefreshComplete();
						loading_view.setVisibility(View.GONE);
						if (response == null) {
							ToastUtil.show(getResources().getString(R.string.net_work_error));
						} else {
							String result = response.optString("result");
							// Success is a "result" of "1"; "msg" then carries a JSON array that
							// fastjson maps to BeanRespMyShopCoupon objects.
							if (StringUtils.isNotBlank(result) 
									&& "1".equalsIgnoreCase(result)) {
								// 查询到数据
								isPullDown = false;
								String msg = response.optString("msg");
								if (StringUtils.isBlank(msg)) {
									ToastUtil.show(getResources().getString(R.string.net_work_error));
								} else {
									List<BeanRespMyShopCoupon> respDiscount = JSON.parseArray(msg,
											BeanRespMyShopCoupon.class);
									
									showMyShopCouponData(respDiscount);
								}
							} else {
								// On a failed load-more only the flag is cleared and existing rows
								// stay. On a first-page failure the data is cleared, the list
								// hidden and the server's msg shown.
								if (isPullDown) {
									// 是上拉刷新
									isPullDown = false;
								} else {
									// 下拉刷新
									loading_view.setVisibility(View.GONE);
									if (mDatas != null) {
										mDatas.clear();
									}
									lv_myactivity.setVisibility(View.GONE);
									String msg = response.optString("msg");
									DialogHelper.showToastShort(Act_ShopManager.this, msg);
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lv_myactivity.onRefreshComplete();
						ToastUtil.show(getResources().getString(R.string.net_work_error));
						loading_view.setVisibility(View.GONE);
						if (isPullDown) {
							// 上拉加载失败，保留已有数据
							isPullDown = false;
							// Undoes the increment made in onRefresh so the next pull asks for the
							// same page again; for example, a failed page 2 sets the counter back
							// to 1.
							Act_ShopManager.this.paramPage--;
						} else {
							if (mDatas != null) {
								mDatas.clear();
							}
							lv_myactivity.setVisibility(View.GONE);
						}
					}
				});
		// Adds the request to the shared queue and starts it.
		mRequestQueue.add(req);
		mRequestQueue.start();
	}
	
	
	private void showMyShopCouponData(List<BeanRespMyShopCoupon> datas) {
		loading_view.setVisibility(View.GONE);
		// Page 1 clears mDatas, refills it and attaches a new adapter over the same list. Later
		// pages append to mDatas and only notify the existing adapter. A null list adds nothing in
		// either case.
		if (paramPage == 1) {
			mDatas.clear();
			if (datas != null) {
				mDatas.addAll(datas);
			}
			mAdapter = new ShopManagerAdatpter(Act_ShopManager.this, mDatas);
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
}
