/*
 * Shows one shop's detail screen: a header (logo, name, floor, door number) loaded by a GET
 * request, and a paged, pull-to-refresh list of either promotions or coupons loaded by POST. Two
 * tabs switch the list type and slide an underline beneath them. onCreate reads the shop id,
 * builds the list and adapter, binds the views, then fires both requests. The tab state, type
 * string and page counter are shared by the click handlers, the refresh listener and the response
 * callbacks. Every response counts as success only when "result" is "1", and the payload is JSON
 * text in "msg"; the favourite button works only after the header has been parsed.
 */
package com.selverel.app.aeon.detail.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bean.BeanRespHomeRecomme;
import com.selverel.app.aeon.db.CollectionRecord;
import com.selverel.app.aeon.detail.adapter.ShopAdatpter;
import com.selverel.app.aeon.detail.bean.BeanRespShopDetail;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.model.CollectionRecordBean;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.base.BaseActivity;
import com.selverel.core.log.SLog;
import com.selverel.core.util.DialogHelper;
import com.selverel.core.util.Dip2PxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class Act_Shop_Detail extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	private Button btn_title_back;// 标题栏返回按钮
	private TextView tv_title;
	private ImageView iv_mall_logo; // 店铺Logo
	private TextView tv_quan_name; // 店铺名称
	private TextView tv_floor; // 楼层
	private TextView tv_pai; // 门牌号

	/**
	 * ad_indicator's measured width sets the underline's slide distance, and iv_indicator is the
	 * underline that moves.
	 */
	private LinearLayout ad_indicator = null;
	private LinearLayout ad_fake_indicator = null;
	private ImageView iv_indicator = null;

	/**
	 * Pixel offset where the underline now sits; each tab animation starts from here.
	 */
	private int curLeft = 0;
	private TextView tv_discount; // 促销点
	private TextView tv_coupon; // 优惠券

	private RelativeLayout loading_view; // 加载试图

	private Button btnCollection; // 收藏按钮

	private PullToRefreshListView lv_shop;

	/**
	 * Number of tabs; the underline is one tab wide and each tab's offset is a multiple of width /
	 * MOUDLE_COUNT.
	 */
	private static final int MOUDLE_COUNT = 2;
	private static final int STATE_DISCOUNT = 1; // 促销点
	private static final int STATE_COUPON = 2; // 优惠券

	/**
	 * Stays 0 until initData sets it to STATE_DISCOUNT; the click handlers compare against it so
	 * that tapping the current tab does not reload.
	 */
	private int mState = 0;

	/**
	 * Backs the adapter: page 1 clears and refills it, and later pages append to it.
	 */
	private List<BeanRespHomeRecomme> mDatas = null;
	private ShopAdatpter mAdapter = null;
	// 异步加载图片
	private ImageLoader mImageLoader;

	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	/**
	 * True while a next-page request is pending; on failure it decides whether to keep the list
	 * and roll back the page or hide the list.
	 */
	private boolean isPullDown = false;

	/**
	 * One-based page number sent as currPageNum.
	 */
	private int paramPage = 1;
	private String paramShopId = "";
	// type //event--促销活动； coupon--优惠券
	private String paramType = "";
	public final static String EVENT = "event";
	public final static String COUPON = "coupon";

	/**
	 * Parsed header data; null until loadShopDetail succeeds, and the favourite button does
	 * nothing while it is null.
	 */
	private BeanRespShopDetail mResponse;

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
		paramShopId = getIntent().getStringExtra("shopid");
		setContentView(R.layout.act_shop_detail);
		// The order matters: initData creates mAdapter before setViewsValue attaches it, the views
		// must exist before values and listeners are set, and the loads come last because their
		// callbacks touch loading_view and lv_shop.
		initData();
		getViews();
		setViewsValue();
		setListeners();
		// The header and list requests run independently, so either callback may arrive first.
		loadShopDetail(paramShopId);
		loadingShopData(paramType, paramPage, paramShopId);
	}

	@Override
	protected void initData() {
		mImageLoader = new ImageLoader(this);
		mState = STATE_DISCOUNT;
		paramType = EVENT;
		mDatas = new ArrayList<BeanRespHomeRecomme>();
		mAdapter = new ShopAdatpter(Act_Shop_Detail.this, mDatas);
	}

	@Override
	protected void getViews() {
		btn_title_back = (Button) findViewById(R.id.btn_title_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_mall_logo = (ImageView) findViewById(R.id.iv_mall_logo);
		tv_quan_name = (TextView) findViewById(R.id.tv_quan_name);
		tv_floor = (TextView) findViewById(R.id.tv_floor);
		tv_pai = (TextView) findViewById(R.id.tv_pai);
		ad_indicator = (LinearLayout) findViewById(R.id.ad_indicator);
		ad_fake_indicator = (LinearLayout) findViewById(R.id.ad_fake_indicator);
		iv_indicator = (ImageView) findViewById(R.id.iv_indicator);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		btnCollection = (Button) findViewById(R.id.btn_title_fav);
		btnCollection.setVisibility(View.VISIBLE);
		btnCollection.setOnClickListener(this);
		loading_view = (RelativeLayout) findViewById(R.id.loading_view);

		lv_shop = (PullToRefreshListView) this.findViewById(R.id.lv_shop);
		lv_shop.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the end loads the next page, for example page 2 becomes page 3; any
				// other mode, such as pulling from the start, reloads page 1 and replaces the
				// list.
				switch (refreshView.getCurrentMode()) {
				case PULL_FROM_END:
				case MANUAL_REFRESH_ONLY:
					paramPage = paramPage + 1;
					isPullDown = true;
					loadingShopData(paramType, paramPage, paramShopId);
					break;
				default:
					paramPage = 1;
					loadingShopData(paramType, paramPage, paramShopId);
					break;
				}
			}
		});

	}

	@Override
	protected void setViewsValue() {
		tv_title.setText("店铺介绍");
		lv_shop.setAdapter(mAdapter);
		// The underline is half the screen wide and 2 dp tall; a 1080 px screen gives a 540 px
		// underline.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width
				/ MOUDLE_COUNT, Dip2PxUtil.dip2px(this, 2));
		iv_indicator.setLayoutParams(lp);
	}

	@Override
	protected void setListeners() {
		btn_title_back.setOnClickListener(this);
		tv_discount.setOnClickListener(this);
		tv_coupon.setOnClickListener(this);
	}

	private void loadShopDetail(String shopid) {
		loading_view.setVisibility(View.VISIBLE);
		String url = "https://app.shop-service.example:8080/shopapi/searchShopDetail?shopId="
				+ shopid;
		JsonObjectRequest req = new JsonObjectRequest(Method.GET, url, null,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loading_view.setVisibility(View.GONE);
						if (null == response) {
							ToastUtil.show(Act_Shop_Detail.this.getResources()
									.getString(R.string.net_work_error));
						} else {
							SLog.Console(response.toString());
							String result = response.optString("result");
							// On success "msg" holds the shop detail as JSON object text.
							if (StringUtils.isNotBlank(result)
									&& "1".equalsIgnoreCase(result)) {
								String msg = response.optString("msg");
								if (StringUtils.isBlank(msg)) {
									ToastUtil.show(Act_Shop_Detail.this
											.getResources().getString(
													R.string.net_work_error));
								} else {
									mResponse = JSON.parseObject(msg,
											BeanRespShopDetail.class);
									showShopDetail(mResponse);
								}
							} else {// 失败
								// On failure "msg" is treated as a readable error and shown as a
								// toast.
								String msg = response.optString("msg");
								DialogHelper.showToastShort(
										Act_Shop_Detail.this, msg);
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading_view.setVisibility(View.GONE);
						error.printStackTrace();
						ToastUtil.show(Act_Shop_Detail.this.getResources()
								.getString(R.string.net_work_error));
					}
				});
		mRequestQueue.add(req);
		mRequestQueue.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_discount:
			// The handler acts only when switching tabs, so a second tap on the active tab does
			// nothing.
			if (mState != STATE_DISCOUNT) {
				mState = STATE_DISCOUNT;
				paramType = EVENT;
				initItems(mState);
				// The target offset is half of ad_indicator's width times (mState - 1): 0 for
				// promotions and 540 for coupons when the width is 1080. setFillAfter keeps the
				// underline at the end point, and curLeft is updated so the next slide starts
				// there.
				TranslateAnimation animation = new TranslateAnimation(curLeft,
						ad_indicator.getWidth() / MOUDLE_COUNT * (mState - 1),
						0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(100);
				animation.setFillAfter(true);
				iv_indicator.startAnimation(animation);
				curLeft = ad_indicator.getWidth() / MOUDLE_COUNT
						* (mState - 1);
				loading_view.setVisibility(View.VISIBLE);
				// Resetting to page 1 makes showShopData replace the old tab's items instead of
				// appending to them.
				paramPage = 1;
				loadingShopData(paramType, paramPage, paramShopId);
			}
			break;
		case R.id.tv_coupon:
			if (mState != STATE_COUPON) {
				mState = STATE_COUPON;
				paramType = COUPON;
				initItems(mState);
				TranslateAnimation animation = new TranslateAnimation(curLeft,
						ad_indicator.getWidth() / MOUDLE_COUNT * (mState - 1),
						0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(100);
				animation.setFillAfter(true);
				iv_indicator.startAnimation(animation);
				curLeft = ad_indicator.getWidth() / MOUDLE_COUNT
						* (mState - 1);
				loading_view.setVisibility(View.VISIBLE);
				paramPage = 1;
				loadingShopData(paramType, paramPage, paramShopId);
			}
			break;
		case R.id.btn_title_back:
			this.finish();
			break;
		case R.id.btn_title_fav:
			if (null != mResponse) {
				// A blank stored user id means the user is not logged in, so the login screen
				// opens instead of sending the request.
				if (StringUtils.isBlank(SpfsUtil.getUserId())) {
					ToastUtil.show("您还没有登录，请登录后再申请！");
					startActivity(new Intent(this, Act_Login.class));
				} else {
					// Sends the shop id from the parsed header with activity type "4".
					doFavReq(mResponse.getShopid(),"4");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 *设置 tab标签样式
	 */
	private void initItems(int state) {
		// Both tabs are reset to black first, so only the selected tab ends up highlighted.
		tv_discount.setTextColor(this.getResources().getColor(R.color.black));
		tv_coupon.setTextColor(this.getResources().getColor(R.color.black));

		if (state == STATE_DISCOUNT) {
			tv_discount.setTextColor(Color.parseColor("#ad0074"));
		} else if (state == STATE_COUPON) {
			tv_coupon.setTextColor(Color.parseColor("#ad0074"));
		}
	}

	private void showShopDetail(BeanRespShopDetail detail) {
		// A null detail leaves the header as it was.
		if (null != detail) {
			mImageLoader.DisplayImage(detail.getIcon(),
					iv_mall_logo);
			tv_quan_name.setText(detail.getName());
			tv_floor.setText("楼层：" + detail.getFloor());
			tv_pai.setText("门牌号：" + detail.getAddress());
		}
	}

	private void showShopData(List<BeanRespHomeRecomme> datas) {
		loading_view.setVisibility(View.GONE);
		// Reads the field paramPage. Page 1 swaps in a new adapter over the cleared list, so an
		// empty first page empties the display; later pages append and notify the existing
		// adapter.
		if (paramPage == 1) {
			mDatas.clear();
			mDatas.addAll(datas);
			mAdapter = new ShopAdatpter(Act_Shop_Detail.this, mDatas);
			lv_shop.setAdapter(mAdapter);
			lv_shop.setVisibility(View.VISIBLE);
		} else {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			lv_shop.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The parameters shadow the fields with the same names; callers pass the fields themselves, so
	 * the two agree.
	 */
	private void loadingShopData(String paramType, int paramPage,
			String paramShopId) {
		
		Map<String, String> map = new HashMap<String, String>();
		// The mall id and user id come from stored preferences; the user id is sent even when
		// blank.
		map.put("mallid", SpfsUtil.getMallId());
		map.put("currPageNum", paramPage+"");
		map.put("shopid", paramShopId + "");
		map.put("type", paramType);
		map.put("userId", SpfsUtil.getUserId());

		JSONObject params = new JSONObject(map);
		JsonObjectRequest req = new JsonObjectRequest(Method.POST,
				"https://app.shop-service.example:8080/shopapi/searchEvents?", params,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Ends the pull-to-refresh spinner in every response path, and the error
						// listener does the same.
						lv_shop.onRefreshComplete();
						loading_view.setVisibility(View.GONE);
						if (null == response) {
							ToastUtil.show(Act_Shop_Detail.this.getResources()
									.getString(R.string.net_work_error));
						} else {
							SLog.Console(response.toString());
							String result = response.optString("result");
							if (StringUtils.isNotBlank(result)
									&& "1".equalsIgnoreCase(result)) {
								isPullDown = false;
								String msg = response.optString("msg");
								if (StringUtils.isBlank(msg)) {
									ToastUtil.show(Act_Shop_Detail.this
											.getResources().getString(
													R.string.net_work_error));
								} else {
									// For this request "msg" is a JSON array of list items.
									List<BeanRespHomeRecomme> respDatas = JSON.parseArray(msg,
											BeanRespHomeRecomme.class);
									showShopData(respDatas);
								}
							} else {
								String msg = response.optString("msg");
								DialogHelper.showToastShort(
										Act_Shop_Detail.this, msg);
								// A rejected next-page request keeps the items already shown,
								// while a rejected first load clears the data and hides the list.
								if (isPullDown) {
									isPullDown = false;
								} else {
									loading_view.setVisibility(View.GONE);
									if (null != mDatas) {
										mDatas.clear();
									}
									lv_shop.setVisibility(View.GONE);
								}
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(Act_Shop_Detail.this.getResources()
								.getString(R.string.net_work_error));
						lv_shop.onRefreshComplete();
						loading_view.setVisibility(View.GONE);
						error.printStackTrace();
						// When a next-page request fails on the network, the page is stepped back:
						// if page 3 fails, the counter returns to 2 and the next pull asks for 3
						// again. A failed first load hides the list instead.
						if (isPullDown) {
							isPullDown = false;
							// The qualifier is needed because the method parameter paramPage is in
							// scope here; it reaches the field, which showShopData and the next
							// request read.
							Act_Shop_Detail.this.paramPage--;
						} else {
							lv_shop.setVisibility(View.GONE);
						}
					}
				});
		mRequestQueue.add(req);
		mRequestQueue.start();
	}

	private void doFavReq(long id, String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("activityId", id + "");
		map.put("activityType", type);
		map.put("userId", SpfsUtil.getUserId());

		JSONObject params = new JSONObject(map);
		JsonObjectRequest req = new JsonObjectRequest(Method.POST,
				"https://app.shop-service.example:8080/shopapi/addCollection?", params,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loading_view.setVisibility(View.GONE);
						if (null == response) {
							ToastUtil.show(Act_Shop_Detail.this.getResources()
									.getString(R.string.net_work_error));
						} else {
							String result = response.optString("result");
							if (StringUtils.isNotBlank(result)
									&& "1".equalsIgnoreCase(result)) {
								DialogHelper.showToastShort(
										Act_Shop_Detail.this, "收藏成功");
								// 收藏记录同时存入本地表，供“店铺收藏”列表读取
								CollectionRecordBean record = new CollectionRecordBean();
								// Every field comes from mResponse, not from the id argument; the
								// shop's address is stored in the shopName slot and the flag is
								// set to "0".
								record.setId(mResponse.getShopid() + "");
								record.setIcon(mResponse.getIcon());
								record.setTitle(mResponse.getName());
								record.setShopName(mResponse.getAddress());
								record.setFavFlag("0");
								new CollectionRecord(Act_Shop_Detail.this).save(record);
							} else {// 失败
								loading_view.setVisibility(View.GONE);
								// On rejection the server's "msg" text is shown as is.
								String msg = response.optString("msg");
								DialogHelper.showToastShort(
										Act_Shop_Detail.this, msg);
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading_view.setVisibility(View.GONE);
						error.printStackTrace();
						ToastUtil.show(Act_Shop_Detail.this.getResources()
								.getString(R.string.net_work_error));
					}
				});
		mRequestQueue.add(req);
		mRequestQueue.start();
	}

}
